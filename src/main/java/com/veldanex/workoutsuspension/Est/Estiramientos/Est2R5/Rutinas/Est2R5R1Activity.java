/*
 * Presents a four-exercise stretching routine as a single-column list. Above the list is a header
 * with the routine name, the exercise count and a picture, and a banner ad sits at the bottom.
 * onCreate sets up the banner, toolbar, preferences and list in that order, then fills the list. A
 * tap runs itemClicked, which saves that exercise's fields to the spWords preferences file and
 * starts the detail screen. Menu items share the app, open two store pages or go back, and the
 * lifecycle methods pause, resume and destroy the banner together with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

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
 * Implementing the adapter's ClickListener lets row taps come back here as itemClicked calls.
 */
public class Est2R5R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Context mContext;
    /*---------------------------------- ADS ---------------------------------- */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Found in onCreate and then driven by the lifecycle overrides at the end of the class.
     */
    private AdView mBottomBanner;
    /*---------------------------------- TOOLBAR  ---------------------------------- */
    private Toolbar mToolBar;
    /*---------------------------------- SHAREDPREFS ---------------------------------- */
    private SharedPreferences mSharedPreferences;
    /**
     * Created fresh on each tap from mSharedPreferences rather than once in onCreate.
     */
    private SharedPreferences.Editor mEditor;
    /*---------------------------------- RECYCLER ---------------------------------- */
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built over wordsList, and this activity is set as its listener before it is
     * attached to the RecyclerView.
     */
    AdapterEstiramientos mRecyclerAdapter;
    /*---------------------------------- LISTAS ---------------------------------- */
    private List<Word> wordsList;
    /*---------------------------------- TEXTOS XML ---------------------------------- */
    TextView t_nEjercicios, t_level;
    /*---------------------------------- METODOS  ---------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The text "4" is typed in by hand and is not derived from the list. It matches the four
        // entries in prepareWordsList and must change if that list does.
        t_nEjercicios.setText("4");
        /*ADS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Here the banner is loaded before the header image is set, unlike in the other routine
        // screens.
        setUpBottomBanner();
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);
        /*TOOLBAR*/
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar on the previous line is what makes getSupportActionBar() return the
        // toolbar here instead of null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos1);
        /*SharedPreferences*/
        mSharedPreferences =
                getSharedPreferences("spWords",
                        MODE_PRIVATE);
        /*LISTAS*/
        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single span makes the grid one column wide, so each exercise takes a full row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R5R1Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled last, after the adapter and layout manager are in place.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // A position that is not between 0 and 3 throws IndexOutOfBoundsException from
        // ArrayList.get.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // All eight keys are rewritten on every tap, so they always hold the fields of the
        // exercise tapped last.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the values are written, which guarantees they are stored before
        // startActivity runs; the success flag it returns is not checked.
        mEditor.commit();

        // No extras are put on the intent; the detail screen is opened only after the preferences
        // are saved.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {

        // Each row passes a short id string, one string resource used twice, a gif name, and two
        // hint-resource/text pairs whose texts are 20 and 2. No exercise repeats in this routine.
        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }
    /*---------------------------------- MENU TOOLBAR ---------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //cargamos la vista del menú en este activity
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true keeps the menu shown; returning false would hide it.
        return true;
    }

    //Método para las acciones a realizar al pulsar los items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Obtenemos el id del item sobre el que se pulsa
        int id = item.getItemId();
        //Si se presiona sobre el item compartir a otras app
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // The chooser lists every app that accepts plain text and asks the user each time.
            startActivity(Intent.createChooser(intent, "Share with"));
            // Only the share and home branches return true. The two store-page branches fall
            // through to the home check and then to the superclass.
            return true;
        }
        if (id == R.id.action_versiongold) {
            Intent versiongold = new Intent(Intent.ACTION_VIEW);
            versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(versiongold);
        }
        if (id == R.id.otrasapps) {
            Intent apps = new Intent(Intent.ACTION_VIEW);
            apps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(apps);
        }
        // item.getItemId() is read again here instead of reusing id, and gives the same value.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // finish closes this screen, returning to the screen that started it.
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /*---------------------------------- ADS ---------------------------------- */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both overridden callbacks have empty bodies, so this listener currently has no effect on
        // load or close.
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
        // The null check skips the call if the banner lookup in onCreate found no view.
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
        if (mBottomBanner != null) {
            // destroy runs after super.onDestroy and releases the banner's resources.
            mBottomBanner.destroy();
        }
    }

}
