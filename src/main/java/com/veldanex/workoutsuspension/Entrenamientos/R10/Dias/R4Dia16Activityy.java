/*
 * Presents one day of a routine as a one-column list of six exercises, with a header, a count, a
 * background image and a bottom banner ad. onCreate looks up the views, sets the toolbar title,
 * builds AdapterRutina around the empty wordsList and then fills that list in prepareWordsList. A
 * tap runs itemClicked, which stores the chosen exercise's eight fields in the "spWords"
 * preferences and opens DetailRutinasActivity without extras. The menu shares a text link, opens
 * two store pages or goes back. The banner is paused, resumed and destroyed alongside the
 * activity.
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
 * Day 16 of R10. Its own exercises are not known: it lists those of its nearest sibling,
 * R4Dia15Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4Dia16Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {


    private Context mContext;

    private AdView mBottomBanner;

    private RecyclerView mRecyclerView;

    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;

    /**
     * Display order of the exercises; adapter positions index straight into it.
     */
    private List<Word> wordsList;

    /**
     * Holds this activity as its click listener, set in onCreate.
     */
    AdapterRutina mRecyclerAdapter;

    TextView t_level, t_nEjercicios;


    private Toolbar mToolBar;


    /**
     * Registered as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level= findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios=findViewById(R.id.t_nEjercicios);
        // Fixed at "6" to match the six entries in prepareWordsList; the two must be kept in step.
        t_nEjercicios.setText("6");

        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.rutina_10);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner, which is assigned on the line above, because setUpBottomBanner
        // calls loadAd on it.
        setUpBottomBanner();
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only after setSupportActionBar on the previous line; the enabled up arrow arrives
        // as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia16);

        // Mode 0 means MODE_PRIVATE; the day 12 and day 18 screens share this file, so the last
        // tap on any of them sets the values the detail screen finds.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter starts with the empty list, which prepareWordsList fills in place at the end
        // of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Filling happens last; six entries give positions 0 to 5.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // A position outside 0 to 5 would throw IndexOutOfBoundsException here.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor per tap writes every key again, replacing what the previous tap stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);

        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes before the next activity is started.
        mEditor.commit();

        // The Intent has no extras; the selected exercise travels only through the preferences
        // saved above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // Consecutive exercises trx_21 to trx_26, each with its string resource twice, the
        // matching gif file, "15" after hint_reps and "3" after hint_series; trx_24 also appears
        // in the day 12 list.
        Word word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21,  "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22,  "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("jgL64QfouPQ", R.string.trx_23, R.string.trx_23,  "trx_23.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24,  "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.trx_25,  "trx_25.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26,  "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement

        int id = item.getItemId();

        // Share is the only menu branch here that returns true on its own.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            String message="Share with";
            startActivity(Intent.createChooser(sendIntent, message));
            return true;

        }

        // This branch does not return, so after opening the page control goes on through the
        // remaining checks to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);

        }


        // Like the branch above, this one falls through to the superclass call at the end.
        if(id == R.id.otrasapps) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // The toolbar's up arrow closes this screen and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set after loadAd has started; both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The null check keeps the lifecycle forwarding from touching an unassigned banner.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner once the activity ends; mBottomBanner is not used after this.
            mBottomBanner.destroy();
        }
    }


}
