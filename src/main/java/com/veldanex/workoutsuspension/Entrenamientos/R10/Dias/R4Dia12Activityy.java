/*
 * Shows one fixed day of a routine as a single-column list of six exercises. Above the list sit a
 * header with the routine's level text, an exercise count and a background image, and a banner ad
 * runs at the bottom. onCreate wires the views and adapter, then prepareWordsList fills wordsList,
 * the same list the adapter was built with. Tapping a row makes itemClicked copy that exercise's
 * fields into the "spWords" preferences and open DetailRutinasActivity with an Intent that carries
 * no extras. The options menu offers sharing, two store pages and back navigation, and the ad view
 * follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R10.Dias;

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
 * Day 12 of R10. Its own exercises are not known: it lists those of its nearest sibling,
 * R4Dia11Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4Dia12Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Holds the exercises in display order; itemClicked indexes it with the adapter position, so
     * row n maps to wordsList.get(n).
     */
    private List<Word> wordsList;
    /**
     * Built in onCreate around wordsList, with this activity registered as its click listener.
     */
    AdapterRutina mRecyclerAdapter;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the six entries prepareWordsList adds, so it has to change
        // whenever that list does.
        t_nEjercicios.setText("6");

        ImageView fondo = (ImageView)findViewById(R.id.image);
        fondo.setImageResource(R.drawable.rutina_10);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner dereferences mBottomBanner, so this call must come after the lookup
        // above.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it; the up arrow enabled here reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia12);

        // Mode 0 is Context.MODE_PRIVATE; the day 16 and day 18 screens open the same file name,
        // so each tap on any of them overwrites the same keys.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives the still-empty list; prepareWordsList fills that same list at the
        // end of onCreate, before the activity is first drawn.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Tells the RecyclerView that adapter content changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, once adapter and listener are in place; with six entries the valid positions
        // are 0 to 5.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from AdapterRutina; any value outside 0 to 5 would make get throw
        // IndexOutOfBoundsException.
        Word selectedWord = wordsList.get(position);

        int titulo = selectedWord.getTitulo();
        int cantidad = selectedWord.getCantidad();
        int series = selectedWord.getSeries();
        String cantidad_a = selectedWord.getCantidad_a();
        String series_a = selectedWord.getSeries_a();
        String gif = selectedWord.getGif();
        String video = selectedWord.getVideo();
        int texto = selectedWord.getTexto();


        // Each tap opens a fresh editor and writes all eight keys, so nothing from an earlier tap
        // survives under these keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are stored before startActivity below runs.
        mEditor.commit();

        // No extras are attached; the detail screen can only learn the chosen exercise from the
        // preferences written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        Word word;

        // Each entry repeats one exercise string resource twice, names the gif asset with the same
        // number and pairs hint_reps with "15" and hint_series with "3"; the entries step by four,
        // from trx_04 to trx_24.
        word = new Word("YydaGr2-88o", R.string.trx_04,  R.string.trx_04,  "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("puC1GZkIyxA", R.string.trx_08,  R.string.trx_08,  "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("0ClPx1LCoBg", R.string.trx_12,  R.string.trx_12,  "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16,  R.string.trx_16,  "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("66fminpAxmw", R.string.trx_20,  R.string.trx_20,  "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("PpHk_idgmws", R.string.trx_24,  R.string.trx_24,  "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true lets the action bar show the menu inflated above.
        return true;
    }
    /**
     * Two switches run in turn. Share returns true at once. The two store-page cases start an
     * ACTION_VIEW activity but do not return, so they leave the first switch, miss the home case
     * and reach super.onOptionsItemSelected. The up item finishes this activity and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_share:
                //Share app
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // createChooser always shows the picker titled "Share with", even when only one
                // app handles ACTION_SEND.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;
            case R.id.action_versiongold:
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(sendIntent);
                break;
            case R.id.otrasapps:
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                startActivity(sendIntent);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i("ActionBar", "Atrás!");
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device, starts loading, then attaches a
     * listener whose two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity's resume to the banner; the null check skips it when mBottomBanner
        // was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing stops the banner's extra processing while this screen is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the banner once the activity ends; nothing touches mBottomBanner
            // after this.
            mBottomBanner.destroy();
        }
    }

}
