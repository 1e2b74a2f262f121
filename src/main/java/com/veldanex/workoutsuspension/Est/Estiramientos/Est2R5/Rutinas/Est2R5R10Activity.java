/*
 * Shows one stretching routine as a single-column list of six exercises. Above the list is a
 * header with the routine name, the exercise count and a picture, and a banner ad sits at the
 * bottom. onCreate builds the views, registers this activity as the adapter's click listener and
 * then fills the list. A tap runs itemClicked, which writes the chosen exercise's fields into the
 * spWords preferences file and opens the detail screen. The toolbar menu offers sharing, two store
 * pages and back navigation, and the lifecycle callbacks keep the banner in step with the
 * activity.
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
 * The activity is its own row click listener, so the adapter calls itemClicked with the position
 * that was tapped.
 */
public class Est2R5R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Context mContext;
    /*---------------------------------- ADS ---------------------------------- */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Assigned once in onCreate; onResume, onPause and onDestroy forward to it.
     */
    private AdView mBottomBanner;
    /*---------------------------------- TOOLBAR  ---------------------------------- */
    private Toolbar mToolBar;
    /*---------------------------------- SHAREDPREFS ---------------------------------- */
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on every tap, so each click starts its own
     * batch of writes.
     */
    private SharedPreferences.Editor mEditor;
    /*---------------------------------- RECYCLER ---------------------------------- */
    private RecyclerView mRecyclerView;
    /**
     * This field is package-private, unlike the other views. It receives wordsList in onCreate and
     * reports clicks back to this activity.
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
        // Every id looked up below (header texts, image, banner, toolbar, list) must exist in this
        // layout, or the lookups return null.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a fixed literal, not wordsList.size(). It matches the six entries added in
        // prepareWordsList, so the two must be edited together.
        t_nEjercicios.setText("6");
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);
        /*ADS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The ad is requested as soon as the banner view is found, before the toolbar and the list
        // are set up.
        setUpBottomBanner();
        /*TOOLBAR*/
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before. The up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos10);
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
        // With a span count of 1 the grid places one row per line, so it behaves like a vertical
        // list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R5R10Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This runs after the adapter is attached but still inside onCreate, so the entries are in
        // place before the activity is first shown.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList directly. Any value outside 0..5
        // makes ArrayList.get throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the eight keys are saved before the detail screen
        // starts; its boolean result is ignored. Each tap overwrites all eight keys with the new
        // exercise's values.
        mEditor.commit();

        // The intent carries no extras, so the only record of the chosen exercise is the set of
        // values just committed to spWords.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {

        // Each Word takes, in order, a short id string, the same string resource twice, a gif file
        // name, then two pairs of a hint resource and a text value. In every row here those text
        // values are 20 and 2.
        Word word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif",  R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        // This repeats the first entry, so rows 0 and 1 display and store the same exercise.
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word);
    }
    /*---------------------------------- MENU TOOLBAR ---------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //cargamos la vista del menú en este activity
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated share menu appear in the toolbar.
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
            // createChooser shows the app picker on every share instead of going straight to a
            // default app.
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // Unlike the share branch, this branch and the next do not return. After the store page
        // starts, the id fails the home check and falls through to super.onOptionsItemSelected.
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
        // The toolbar's up arrow arrives as android.R.id.home. Finishing closes this screen and
        // returns to the one below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /*---------------------------------- ADS ---------------------------------- */
    private void setUpBottomBanner() {
        // addTestDevice makes the listed device receive test ads; all other devices receive normal
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events trigger nothing.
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
        // The banner is destroyed after the activity's own teardown, and nothing uses it
        // afterwards.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
