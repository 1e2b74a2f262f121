/*
 * Shows a workout routine screen. onCreate fills a fixed header (level text, exercise count,
 * image, toolbar title), loads a bottom banner ad and binds a one-column RecyclerView to
 * wordsList, and prepareWordsList then fills that list with eight hard-coded Word entries.
 * itemClicked writes the tapped row's fields under fixed keys and then starts
 * DetailRutinasActivity with an Intent that has no extras. The menu callbacks handle share, store
 * links and Up navigation, and the lifecycle callbacks pass pause, resume and destroy on to the
 * banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R5.Rutinas;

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
 * Routine 6 of R5. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina5R9Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina5R6Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    private Context mContext;
    private Toolbar mToolBar;
    /**
     * Header views, looked up and filled once in onCreate.
     */
    TextView t_level, t_nEjercicios;

    // Ads
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so requests from the
     * matching device are marked as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    //Shared Preferences
    private SharedPreferences.Editor mEditor;
    /**
     * Opened in onCreate before any row can be tapped; itemClicked writes every tap through it.
     */
    private android.content.SharedPreferences mSharedPreferences;

    // UI
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    /**
     * Built in onCreate over wordsList; this activity registers itself as its click listener.
     */
    AdapterRutina mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before every findViewById below, which would otherwise find no views.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the eight entries prepareWordsList adds; change both
        // together.
        t_nEjercicios.setText("8");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Relies on mBottomBanner, so it must stay after the lookup above.
        setUpBottomBanner();

        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which only returns this toolbar once it is
        // installed.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.minutos_25);

        //Obtener el sharedpreferences para obtener las palabras
        mSharedPreferences = this.getSharedPreferences("spWords", MODE_PRIVATE);

        //Creamos una lista de palabras vacía
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Tells RecyclerView that its own size does not depend on the adapter's contents, so it
        // can skip re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true); // Los elementos mantienen siempre el mismo tamaño
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // Animación por defecto

        // grid layout manager con 1 columna.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(Rutina5R6Activity.this, 1);
        // A span count of 1 lays the rows out as a single vertical column.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //Método que insertará los elementos
        prepareWordsList();
    }

    /**
     * Reads the Word at position in wordsList, which throws IndexOutOfBoundsException if the
     * position is outside 0..size-1. Its eight fields go into the same eight keys on every tap, so
     * only the last tapped exercise stays stored. For example, tapping row 0 stores the fields of
     * the first Word added in prepareWordsList.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);

        int aTitulo = word.getTitulo();
        int aCantidad = word.getCantidad();
        int aSeries = word.getSeries();
        String aCantidad_a = word.getCantidad_a();
        String aSeries_a = word.getSeries_a();
        String aGif = word.getGif();
        String aVideo = word.getVideo();
        int aTexto = word.getTexto();

        // A fresh editor per tap; the puts below are only staged until commit.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", aTitulo);
        mEditor.putInt("cantidad", aCantidad);
        mEditor.putInt("series", aSeries);
        mEditor.putString("cantidad_a", aCantidad_a);
        mEditor.putString("series_a", aSeries_a);
        mEditor.putString("gif", aGif);
        mEditor.putString("video", aVideo);
        mEditor.putInt("texto", aTexto);
        // commit writes synchronously, so the values are stored before the next screen is started.
        mEditor.commit();

        // The Intent carries no extras; the exercise data is only in the preferences written
        // above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    //Método para insertar elementos a la lista desde el código
    private void prepareWordsList(){

        // Entries are added in display order, so row positions 0 to 7 match this sequence. Each
        // one gets the strings "15" and "2", paired with the hint_reps and hint_series resources.
        Word w = new Word ("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "WNcOTAtM6n4", R.string.trx_21, R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);

        w = new Word( "llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(w);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Agrega los items a la barra de acción si está presente
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los clicks en los items de la barra de acción aquí.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            // Consumes the click so no later check runs.
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            // No return here, so execution falls through the remaining checks to the superclass
            // call.
            startActivity(browse);
        }

        if (id == R.id.otrasapps){
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(browse);
        }

        // The Up arrow enabled in onCreate arrives with this id; finish closes the screen and
        // returns to the one beneath it.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an ad request that includes the test device, starts loading it into the banner, and
     * then attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the banner if the layout has no av_bottom_banner view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null){
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
