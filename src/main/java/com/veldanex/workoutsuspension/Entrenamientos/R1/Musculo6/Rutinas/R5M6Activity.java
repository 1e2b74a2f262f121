/*
 * Shows a longer routine: a single-column list of nine exercises under a header, with a bottom
 * banner ad and a toolbar menu. onCreate sets the header, attaches an AdapterRutina over
 * wordsList, and then fills the list in prepareWordsList. A tap reaches itemClicked, which copies
 * that Word's eight fields into the "spWords" preferences before starting DetailRutinasActivity.
 * The banner is loaded in onCreate and then follows the activity through resume, pause and
 * destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo6.Rutinas;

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
 * Routine 5 of Musculo6. Its own exercises are not known: it lists those of its nearest sibling,
 * R4M6Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R5M6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;

    /**
     * Created in onCreate over wordsList, with this activity registered as its click listener.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    TextView t_level,t_nEjercicios;

    /**
     * Holds the nine entries in display order; itemClicked indexes it by the tapped position.
     */
    private List<Word> wordsList;

    /**
     * Bound to the private "spWords" file in onCreate and written to on each tap.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken per tap, so each commit carries only that tap's values.
     */
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Set to "9", the number of entries prepareWordsList adds; it is not computed from the
        // list and has to be edited if entries change.
        t_nEjercicios.setText("9");

        ImageView logo;
        logo=(ImageView)findViewById(R.id.image);
        logo.setImageResource(R.drawable.rutina_5);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner calls loadAd on mBottomBanner immediately, so the banner must be found
        // first.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar on the next lines relies on this toolbar having been installed.
        setSupportActionBar(mToolBar);
        // The up arrow enabled here is handled as android.R.id.home, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas5);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the same list object that is filled at the end of onCreate, together
        // with the application context.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Declares that item changes never resize the RecyclerView itself, so it can skip
        // re-measuring on updates.
        mRecyclerView.setHasFixedSize(true);
        // Without this, taps would not reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 stacks all nine items in one vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called inside onCreate, so all nine entries are present before the RecyclerView's first
        // layout pass.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0..8. For example, position 5 picks the sixth entry, built from
        // trx_17, and anything outside that range throws IndexOutOfBoundsException.
        Word vocabulary = wordsList.get(position);

        int titulo = vocabulary.getTitulo();
        // getCantidad's value is held as subTitulo but stored under the "cantidad" key.
        int subTitulo = vocabulary.getCantidad();
        int series = vocabulary.getSeries();
        String cantidad_a = vocabulary.getCantidad_a();
        String series_a = vocabulary.getSeries_a();
        String gif = vocabulary.getGif();
        String video = vocabulary.getVideo();
        int texto = vocabulary.getTexto();

        // The detail screen reads the selected exercise from these preferences
        mEditor = mSharedPreferences.edit();

        // Each tap overwrites the same eight keys, so only the most recent choice is kept.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", subTitulo);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() writes synchronously, so the values are stored before the next line starts the
        // detail screen.
        mEditor.commit();

        // The intent carries no extras; the detail data goes only through the preferences.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Every entry passes "18" after hint_reps. The value after hint_series alternates between
        // "1" and "2": in list order it reads 1, 2, 1, 1, 1, 2, 1, 2, 1.
        Word vocabulary = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);

        vocabulary = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "18", R.string.hint_series, "2");
        wordsList.add(vocabulary);

        vocabulary = new Word("q9oUsnOHtME", R.string.trx_13 , R.string.trx_13 , "trx_13.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);

        vocabulary = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);

        // The last five entries reuse the same id strings, resources and gif names as other
        // three-exercise routines in this package.
        vocabulary = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);

        vocabulary = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "18", R.string.hint_series, "2");
        wordsList.add(vocabulary);

        vocabulary = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);

        vocabulary = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "18", R.string.hint_series, "2");
        wordsList.add(vocabulary);

        vocabulary = new Word("PpHk_idgmws", R.string.trx_24 , R.string.trx_24 , "trx_24.gif", R.string.hint_reps, "18", R.string.hint_series, "1");
        wordsList.add(vocabulary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // A text/plain ACTION_SEND wrapped in a chooser lists every app that accepts plain
            // text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            // Share and home return true directly. The two store branches below start their
            // activity and then reach the super call.
            return true;
        }
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW opens this URI in whatever app handles the link.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // This is the up arrow enabled in onCreate; finish() closes the screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Items not matched above get the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the banner, then
     * attaches a listener.
     */
    private void setUpBottomBanner () {
        // Crear la solicitud de anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Iniciar la carga del banner.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events change nothing here.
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
    protected void onResume(){
        super.onResume();

        // The banner is resumed and paused together with the activity; the null check skips the
        // call when no banner view exists.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner once the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
