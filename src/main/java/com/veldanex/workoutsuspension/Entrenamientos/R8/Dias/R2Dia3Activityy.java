/*
 * Shows one training day as a single-column list of four exercises, under a header, a banner ad
 * and a toolbar menu. onCreate builds the views, registers this activity as the AdapterRutina
 * click listener and then fills wordsList. itemClicked copies the tapped Word's fields into the
 * "spWords" preferences and opens DetailRutinasActivity. The intent it starts carries no extras,
 * so the chosen exercise is passed only through those stored keys. The activity lifecycle
 * callbacks pass pause, resume and destroy on to the banner.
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
 * Day 3 of R8. Its own exercises are not known: it lists those of its nearest sibling,
 * R2Dia5Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R2Dia3Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Used only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Created empty in onCreate and handed to the adapter, then filled by prepareWordsList;
     * itemClicked indexes it directly by the tapped row's position.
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
        // A fixed text, not wordsList.size(): it matches the four entries added in
        // prepareWordsList, so changing the exercises means changing this count too.
        t_nEjercicios.setText("4");

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_8);

        //Creamos la referencia al ADView desde nuestro XML
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first, or getSupportActionBar has no toolbar-backed bar to
        // return; the up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia3);


        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        //get the reference of the recyclerView
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; the same list object is filled
        // at the end of onCreate. setListener routes row taps to itemClicked.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        //call the setListener method from the adapter class
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    //click method from the ClickListener ...coming from interface
    @Override
    public void itemClicked(View view, int position) {

        // position is used unchecked as an index, so it must be 0 to 3 for the four entries.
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

        mEditor.putInt("titulo", select_titulo);
        mEditor.putInt("cantidad", sel_cantidad);
        mEditor.putInt("series", sel_series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", select_gif);
        mEditor.putString("video", select_video);
        mEditor.putInt("texto", sel_texto);

        // commit writes synchronously and its result is ignored; all eight keys are saved before
        // DetailRutinasActivity starts, and each tap overwrites the previous values.
        mEditor.commit();

        Intent mIntent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(mIntent);
    }

    private void prepareWordsList() {

        // Every entry shares these: two label resource ids plus the texts "15" and "4", so all
        // four exercises show the same amount and series.
        int cantidad = R.string.hint_reps;
        String cantidad_a = "15";
        int series = R.string.hint_series;
        String series_a = "4";



        // Add order is display order and click index: trx_07 is position 0 and trx_20 position 3.
        // Both string-resource slots get the same id.
        Word word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", cantidad, cantidad_a, series, series_a);
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", cantidad, cantidad_a, series, series_a);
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

        // These two cases start a browser without returning, so control falls through to the home
        // check, which fails, and ends in super.onOptionsItemSelected.
        if(id == R.id.action_versiongold){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(browserIntent);
        }

        if(id == R.id.otrasapps){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(browserIntent);
        }

        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*---------------------------------------------->>>> Pubs Banner<<<<<--------------------------------------------------*/
    private void setUpBottomBanner() {
        // The request is built once per onCreate; both listener callbacks below are empty, so
        // loading or closing the ad changes nothing on screen.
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

        // Pausing, resuming and destroying the banner with the activity keeps the AdView in step
        // with the screen's lifecycle.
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
            mBottomBanner.destroy();
        }
    }

}
