/*
 * Shows one stretching routine as a single-column list of seven exercises, with a header image,
 * level text, toolbar and an ad banner at the bottom. onCreate builds the views and attaches
 * AdapterEstiramientos over wordsList, with this activity as its click listener, then fills that
 * list through prepareWordsList. A tap on an item copies that Word's fields into the "spWords"
 * preferences file and then starts DetailRutinasActivity. The banner is loaded once in onCreate
 * and follows the activity through resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R3.Rutinas;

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

public class Est3R3R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Adapter built over wordsList; taps on its items come back to itemClicked because onCreate
     * registers this activity with setListener.
     */
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Holds the exercises in display order; itemClicked indexes it by the adapter position, so its
     * order must match what the adapter shows.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    private Context mContext;
    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device id.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_3);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a fixed string; prepareWordsList adds seven entries, so the two must change
        // together.
        t_nEjercicios.setText("7");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_3);

        // create and load bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses the field without
        // a null check.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle (R.string.estiramientos9);

        //SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //Referenciamos el Vector
        wordsList = new ArrayList<>();
        //Referenciamos el Reciclador
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        //Creamos nuestro adaptador
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        // Para mejorar el desempeño
        mRecyclerView.setHasFixedSize(true);
        // set it as onCLickListener for the mRecyclerAdapter items
        mRecyclerAdapter.setListener(this);
        // Puedes animar tus ítems de acuerdo a tus necesidades. Por ejemplo, al eliminar insertar uno nuevo.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Crea un nuevo grid layout manager
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Asigna el adaptador al RecyclerView
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached; the entries go into the same list object the adapter
        // was constructed with.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The position comes from the adapter, and the Word at the same index in wordsList is
        // used.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        final String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // All eight keys are overwritten on every tap, so the file only ever holds the values of
        // the last tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously and returns only after the values are stored, so they are
        // saved before the next line starts the detail screen.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Builds the seven exercises in display order. Each Word gets a video id string, a title
     * string resource, a muscle string resource, a gif file name, and two hint resources each
     * followed by a value: "20" after hint_secs, and "1" or "2" after hint_series. The first four
     * entries use musculo_7 and the last three musculo_2.
     */
    private void prepareWordsList() {

       final Word word = new Word("jNmo8GlcSVI", R.string.est_32, R.string.musculo_7, "est_32.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        final Word word2 = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.musculo_7, "est_39.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);

        final Word word3 = new Word("THWOmmaZbug", R.string.est_45, R.string.musculo_7, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word3);

        final Word word4 = new Word("yuGOh58qSu0", R.string.est_46, R.string.musculo_7, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);

        final Word word5 = new Word("5TSZyxa5C6E", R.string.est_70, R.string.musculo_2, "est_70.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word5);

        final Word word6 = new Word("iGh0VLj7-vk", R.string.est_71, R.string.musculo_2, "est_71.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word6);

        final Word word7 = new Word("w6BsylXD_jA", R.string.est_72, R.string.musculo_2, "est_72.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word7);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu whose item ids are handled in onOptionsItemSelected; returning
        // true shows it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Plain-text share through a chooser, so the user picks the target app each time;
            // returning true marks the item handled.
            Intent intentCompartir = new Intent (Intent.ACTION_SEND);
            intentCompartir.setType("text/plain");
            intentCompartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
            startActivity(intentCompartir.createChooser(intentCompartir, "Share with"));
            return true;
        }

        // Unlike the share branch this one has no return, so after starting the store page control
        // runs through the remaining checks and ends with the superclass result.
        if (id == R.id.action_versiongold) {
            Intent intentGooglePlay = new Intent (Intent.ACTION_VIEW);
            intentGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutapppro"));
            startActivity (intentGooglePlay);
        }

        if (id == R.id.otrasapps) {
            Intent intentGooglePlay = new Intent (Intent.ACTION_VIEW);
            intentGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity (intentGooglePlay);
        }

        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Sets up the ad for the bottom banner.*/
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both callbacks are empty, so load and close events
        // trigger nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; the field is null only if no view with
        // that id was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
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
        // Releases the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
