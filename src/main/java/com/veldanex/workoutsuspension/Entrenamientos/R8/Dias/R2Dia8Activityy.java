/*
 * Presents one day of a workout plan as a one-column list of four exercises, with a header,
 * toolbar menu and bottom banner ad. In onCreate the layout, banner and toolbar are set up, and
 * then the adapter is wired to wordsList with this activity as its click listener. wordsList is
 * filled last. A row tap writes that Word's fields to the "spWords" preferences before
 * DetailRutinasActivity is opened, so the exercise reaches it only through storage. Menu items
 * share a link, open links in a browser or close the screen.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R8.Dias;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.DetailRutinasActivity;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.Word;
import com.veldanex.workoutsuspension.Entrenamientos.R7.AdapterRutina;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Day 8 of R8. Its own exercises are not known: it lists those of its nearest sibling,
 * R2Dia7Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R2Dia8Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Registered as a test device when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Shared between prepareWordsList, which appends to it, and itemClicked, which reads it by
     * tapped position.
     */
    private List<Word> wordsList;

    private AdView mBottomBanner;
    TextView t_nEjercicios;
    TextView t_level;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count "4" must be kept equal to the number of entries added in prepareWordsList.
        t_nEjercicios.setText("4");

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_8);

        //Creamos la referencia al ADView desde nuestro XML
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the title differs from the sibling day screens; level text and image are the same
        // shared resources.
        getSupportActionBar().setTitle(R.string.dia8);


        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        //get the reference of the recyclerView
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter is created over the still-empty wordsList; prepareWordsList adds the four
        // entries to that same object at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        //call the setListener method from the adapter class
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs last in onCreate, after the adapter and layout manager are attached.
        prepareWordsList();
    }

    //click method from the ClickListener ...coming from interface
    @Override
    public void itemClicked(View view, int position) {

        Word word = wordsList.get(position);

        int select_titulo = word.getTitulo();
        int sel_cantidad = word.getCantidad();
        int sel_series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String select_gif = word.getGif();
        String select_video = word.getVideo();
        int sel_texto = word.getTexto();

        // A new editor per tap; the eight puts below all use fixed keys, so the latest tap
        // replaces earlier values.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", select_titulo);
        mEditor.putInt("cantidad", sel_cantidad);
        mEditor.putInt("series", sel_series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", select_gif);
        mEditor.putString("video", select_video);
        mEditor.putInt("texto", sel_texto);

        // commit is synchronous, so the values are stored before the detail activity is started on
        // the next lines.
        mEditor.commit();

        Intent mIntent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(mIntent);
    }

    private void prepareWordsList() {

        // The same label ids and the texts "15" and "4" are given to every entry, so all four
        // exercises show identical amount and series.
        int cantidad = R.string.hint_reps;
        String cantidad_a = "15";
        int series = R.string.hint_series;
        String series_a = "4";



        // Entries are trx_11, trx_12, trx_15 and trx_16, at positions 0 to 3 in that order; each
        // passes one string resource id in both text slots.
        Word word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if(id == R.id.action_share){

            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            String sourceApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            mIntent.putExtra(Intent.EXTRA_TEXT,sourceApp);
            startActivity(Intent.createChooser(mIntent, "Share with"));

            return true;
        }

        // No return in these two branches: after starting the browser, control runs on through the
        // home check to super.onOptionsItemSelected.
        if(id == R.id.action_versiongold){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(browserIntent);
        }

        if(id == R.id.otrasapps){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(browserIntent);
        }

        // The up arrow enabled in onCreate finishes this screen after logging the tap.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*---------------------------------------------->>>> Pubs Banner<<<<<--------------------------------------------------*/
    private void setUpBottomBanner() {
        final AdRequest adRequestFooter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestFooter);
        // Both callbacks are empty, so ad load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){}
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mBottomBanner != null) { mBottomBanner.resume(); }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner after the activity's own teardown; the null check skips it if the view
     * was never found.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruye Adview
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
