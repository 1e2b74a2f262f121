/*
 * Shows one stretching routine as a single-column list of four exercises under a header image, a
 * level text and an exercise count, with a share menu and a bottom ad banner. onCreate wires the
 * views, starts the banner load and fills the list. Tapping a row copies that exercise's fields
 * into the private "spWords" preferences and then opens DetailRutinasActivity with an intent that
 * carries no extras, so those preference keys are the only data handed to that screen. The banner
 * is resumed, paused and destroyed alongside the activity's own lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas;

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
 * Routine screen sharing layout, preference keys and detail target with the other Est3R4 screens;
 * it lists the exercises of its sibling Est3R4R2Activity under its own title.
 */
public class Est3R4R5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    // TEST
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Backing list for the adapter; itemClicked indexes it directly by adapter position, so its
     * order must match the rows on screen.
     */
    private List<Word> wordsList;
    /**
     * Opened with the name "spWords" and mode 0, which is private to the app; every row tap
     * overwrites the same eight keys in it.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on each tap, so this field holds no state between taps.
     */
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level,t_nEjercicios;

    /**
     * Looked up in onCreate; the lifecycle methods below check it for null before forwarding calls
     * to it.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is hard-coded rather than read from wordsList, so it must be changed by hand
        // if prepareWordsList adds or removes an exercise; it currently adds four.
        t_nEjercicios.setText("4");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_4);
        // BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs right after the banner view is found, so the ad request starts before the rest of
        // the screen is built; it needs mBottomBanner to be non-null.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar installed by the line above, so these calls
        // must stay after it; the up arrow sends android.R.id.home to onOptionsItemSelected. The
        // title uses estiramientos5 while the header above uses the est3_rutina_4 resources.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos5);

        // SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords",0);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);


        // The adapter is given the same list instance that prepareWordsList fills and itemClicked
        // reads.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // it can skip resizing itself when items change.
        mRecyclerView.setHasFixedSize(true);

        // LISTENER
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

    }
    @Override
    public void itemClicked(View view, int position){
        // position comes from the adapter's click callback; with four entries, an index outside 0
        // to 3 would throw IndexOutOfBoundsException here.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidadA = word.getCantidad_a();
        String seriesA = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int explanation = word.getTexto();

        // All eight values are staged in one editor and stored together, so the keys describe a
        // single exercise rather than a mix of this one and an earlier tap.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidadA);
        mEditor.putString("series_a", seriesA);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", explanation);
        // commit() writes synchronously and returns only once the values are stored, so they are
        // in place before the detail screen is started below.
        mEditor.commit();

        // No extras are attached; the detail screen gets the tapped exercise only through the
        // preferences just written.
        Intent intent2 = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent2);



    }
    /**
     * Adds the exercises in display order, so the first Word built here is row 0. Each Word is
     * built from string resources, a GIF file name and fixed text values; all four share the same
     * muscle resource and the values "20" and "2".
     */
    private void prepareWordsList() {

        Word word = new Word("7e3JrYVCCVI",R.string.est_13, R.string.musculo_12, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY",R.string.est_15, R.string.musculo_12, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0",R.string.est_16,R.string.musculo_12, "est_16.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("F1190s7XwEc",R.string.est_17, R.string.musculo_12, "est_17.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu_share items show in the toolbar.
        return true;
    }

    /**
     * Share and up return true at once; the other two branches open their page with ACTION_VIEW
     * and then go on to the final superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // A plain-text send intent holding the store link, wrapped in a chooser so the user
            // picks the target app each time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            Intent goldIntent = new Intent(Intent.ACTION_VIEW);
            goldIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goldIntent);
        }
        if (id == R.id.otrasapps) {
            Intent appsIntent = new Intent(Intent.ACTION_VIEW);
            appsIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(appsIntent);
        }
        // finish() closes this screen and returns to whatever activity started it.
        if (menuItem.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Metodo que se encarga de generar y cargar el bottom banner
     */
    private void setUpBottomBanner() {
        // Generamos una petcion de anuncion
        String testDeviceId = DEVICE_ID;
        // DEVICE_ID is registered as a test device, so ads served to that device are marked as
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();

        // Cargamos el banner con la peticion de anuncion
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on the screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Metodo nativo ciclo de vida del activity.
     * Se llama justo antes de que el usuario interactue con el activity.
     * Reanudamos bottom banner
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; resume restarts the banner after
        // a pause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Metodo nativo ciclo de vida del activity.
     * Este se llama cuando el activity se va a pausar.
     * Pausamos el bottom banner
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the banner from working while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Metodo nativo de ciclo de vida de activity.
     * Este se llama justo antes o durante de que el activity sea destruido.
     * Destruimos el bottom banner
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; once destroyed the banner must not be used again.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
