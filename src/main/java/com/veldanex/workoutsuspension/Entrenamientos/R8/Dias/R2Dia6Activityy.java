/*
 * Lists the day-six exercises of routine eight in one column, under a header image, the level text
 * and an exercise count. onCreate wires up the views, starts the banner ad and binds AdapterRutina
 * to an empty list before prepareWordsList adds four entries to it. Tapping a row stores that
 * entry's fields in the "spWords" preferences and then opens DetailRutinasActivity without extras.
 * The menu shares a link, opens store pages or goes back, and the banner follows the activity's
 * resume, pause and destroy.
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

public class R2Dia6Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Given to addTestDevice when setUpBottomBanner builds the ad request; nothing else in this
     * class reads it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    /**
     * The list AdapterRutina displays; prepareWordsList fills it and itemClicked indexes it by row
     * position.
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
        // Must run before the findViewById lookups below, which otherwise return null.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Literal count kept equal to the four entries added in prepareWordsList; update it
        // whenever that list changes.
        t_nEjercicios.setText("4");

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_8);

        //Creamos la referencia al ADView desde nuestro XML
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to dereference only because the toolbar was installed as the action bar on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia6);


        // Must be opened before any row can be tapped, because itemClicked writes through it.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        //get the reference of the recyclerView
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        //call the setListener method from the adapter class
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span turns the grid manager into a plain single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Adds to the very list object the adapter received, while onCreate is still running and
        // before the first layout.
        prepareWordsList();
    }

    //click method from the ClickListener ...coming from interface
    @Override
    public void itemClicked(View view, int position) {

        // Adapter positions run 0..3 here; anything else throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int select_titulo = word.getTitulo();
        int sel_cantidad = word.getCantidad();
        int sel_series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String select_gif = word.getGif();
        String select_video = word.getVideo();
        int sel_texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        // Eight keys in all, overwritten on every tap, so only the latest selection is kept.
        mEditor.putInt("titulo", select_titulo);
        mEditor.putInt("cantidad", sel_cantidad);
        mEditor.putInt("series", sel_series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", select_gif);
        mEditor.putString("video", select_video);
        mEditor.putInt("texto", sel_texto);

        // Synchronous write, so the values are saved before the next screen is started.
        mEditor.commit();

        // The intent carries no data; the chosen exercise is passed only through the preferences.
        Intent mIntent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(mIntent);
    }

    private void prepareWordsList() {

        // The ints are string resource IDs used as labels; the actual amounts are "15" reps and
        // "4" series for every entry.
        int cantidad = R.string.hint_reps;
        String cantidad_a = "15";
        int series = R.string.hint_series;
        String series_a = "4";



        // The same title resource fills two arguments, and the gif name matches that resource's
        // trx_NN suffix.
        Word word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", cantidad, cantidad_a, series, series_a);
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


        // Sends the store link as plain text through a chooser and returns true to consume the
        // click.
        if(id == R.id.action_share){

            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            String sourceApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            mIntent.putExtra(Intent.EXTRA_TEXT,sourceApp);
            startActivity(Intent.createChooser(mIntent, "Share with"));

            return true;
        }

        // With no return here, execution continues through the home check and ends at the
        // superclass call.
        if(id == R.id.action_versiongold){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(browserIntent);
        }

        if(id == R.id.otrasapps){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(browserIntent);
        }

        // The up arrow enabled in onCreate finishes this activity.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*---------------------------------------------->>>> Pubs Banner<<<<<--------------------------------------------------*/
    private void setUpBottomBanner() {
        // Loads immediately with the test-device ID; both listener callbacks attached afterwards
        // are empty.
        final AdRequest adRequestFooter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestFooter);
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

        // Each lifecycle hook checks the banner for null before forwarding.
        if (mBottomBanner != null) { mBottomBanner.resume(); }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruye Adview
        if (mBottomBanner != null) {
            // Frees the banner's resources as the activity is torn down.
            mBottomBanner.destroy();
        }
    }

}
