/*
 * Shows a second fixed stretching routine as a one-column list and hands the tapped exercise to a
 * detail screen by way of shared preferences. It uses the same layout, header text and image as
 * Rutina4R3Activity and differs in its action bar title and its ten-entry exercise list. onCreate
 * loads a banner ad, configures the toolbar and RecyclerView, and fills the list that was given to
 * the adapter. A tap writes the entry's fields to "spWords" and then starts DetailRutinasActivity,
 * while the menu and lifecycle callbacks handle sharing, store pages and the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R4.Rutinas;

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
import com.veldanex.workoutsuspension.Est.Estiramientos.AdapterEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the adapter's click listener in onCreate, so row taps are delivered to
 * itemClicked.
 */
public class Rutina4R4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    /**
     * Test device identifier passed to addTestDevice so that device receives test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3"; //AdMob

    /**
     * Its order is the order shown on screen; itemClicked reads from it by the position the
     * adapter reports.
     */
    private List<Word> wordsList;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level); t_level.setText(R.string.est1_rutina_4);
        // The count "10" is typed in by hand and must stay equal to the number of entries
        // prepareWordsList adds.
        t_nEjercicios = findViewById(R.id.t_nEjercicios); t_nEjercicios.setText("10");
        ImageView imageView = findViewById(R.id.image); imageView.setImageResource(R.drawable.est1_rutina_4);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called right after the banner view is found, because it loads an ad into that view at
        // once.
        setUpBottomBanner();

        //Activa el toolbar personalizado
        mToolBar = findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which then returns the bar backed by this toolbar
        // for the up arrow and title.
        setSupportActionBar(mToolBar);

        //Activa el icono atras en el ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Cambiar titulo del ActionBar
        getSupportActionBar().setTitle(R.string.rutinas4);

        //Instancia SharedPreferences para poder guardar los String
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //Creamos una lista dinamica de tipo Word
        wordsList = new ArrayList<>();

        //Crea el reciclador en la vista y su referencia
        mRecyclerView = findViewById(R.id.reciclador);

        //Crea un adaptador y referenciamos que contiene el contexto de la App
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        //Agregamos un tamaño fijo
        mRecyclerView.setHasFixedSize(true);

        //Listener poder saber que posicion se presiono
        mRecyclerAdapter.setListener(this);

        //Agregamos una animacion por defecto
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Agregamos un administrador de layout una para elegir una vista *Lista*
        mRecyclerView.setLayoutManager( new GridLayoutManager(this,1) );

        //Asignamos el adaptador con el reciclador
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached but still inside onCreate, and it adds to the list
        // instance the adapter was built with, so the entries are ready for the first draw.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // An out-of-range position would throw here, so the adapter must report indexes within
        // wordsList.
        Word wctualWord = wordsList.get(position);
        final int titulo = wctualWord.getTitulo();
        final int cantidad = wctualWord.getCantidad();
        final int series = wctualWord.getSeries();
        final String cantidad_a = wctualWord.getCantidad_a();
        final String series_a = wctualWord.getSeries_a();
        final String gif = wctualWord.getGif();
        final String video = wctualWord.getVideo();
        final int texto = wctualWord.getTexto();

        //SharedPreferences: Palabra que selecciono
        mEditor = mSharedPreferences.edit();
        // Overwrites the previous selection under the same keys. For example, tapping position 3
        // stores est_51 with series "1", and position 0 stores est_14 with series "2".
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Uses synchronous commit, so the selection is stored before the detail screen is
        // launched.
        mEditor.commit();

        //Siguiente Activity
        Intent detailWord = new Intent(getApplication(), DetailRutinasActivity.class);
        // No extras are attached; the detail screen's only source for the tapped exercise is the
        // preferences written above.
        startActivity(detailWord);
    }

    /**
     * All ten exercises are distinct. Each Word takes a string key, the exercise string twice, its
     * gif name, a seconds hint with "15", and a series hint with a count; the counts run 2, 2, 2,
     * 1, 1, 1, 2, 2, 2, 2.
     */
    private void prepareWordsList() {
        //Ejercicios de la rutina, en orden
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("3HSs4HsqyOk", R.string.est_38, R.string.est_38, "est_38.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("qov1p-z9yMs", R.string.est_10, R.string.est_10, "est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    //MENU APP
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu whose item IDs are checked in onOptionsItemSelected; returning
        // true shows it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id==R.id.action_share) {
            // Opens a chooser for sending the store link as plain text and consumes the event.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        // The two store-page branches start a view intent without returning, so they fall through
        // to the home check and end in the superclass call.
        if (id==R.id.action_versiongold) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo")));
        }
        if (id==R.id.otrasapps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
        }
        // The up arrow closes this screen with finish and logs the action.
        if ( item.getItemId () == android.R.id.home ) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Loads the ad before setting a listener whose two callbacks do nothing.
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the AdView with the activity, matching the pause in onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the AdView whenever the activity goes to the background.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the AdView so it does not outlive the activity.
            mBottomBanner.destroy();
        }
    }
}
