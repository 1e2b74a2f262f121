/*
 * Shows one day's exercise list for a routine screen. onCreate fills the header, starts the bottom
 * banner ad, installs the toolbar and a one-column RecyclerView, then fills wordsList with 26
 * hard-coded entries. When a row is tapped, AdapterRutina calls back into itemClicked, which
 * copies that entry's fields into the "spWords" preferences file and then opens
 * DetailRutinasActivity, so the preferences carry the selection between the two screens. The
 * options menu offers sharing, two store links and back navigation. The lifecycle callbacks
 * forward resume, pause and destroy to the banner.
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
 * Implements AdapterRutina.ClickListener so the adapter can report row taps through itemClicked;
 * this activity is registered as the listener in onCreate.
 */
public class R4Dia30Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level, t_nEjercicios;

        private Context mContext;

        private RecyclerView mRecyclerView;

        private Toolbar mToolBar;
        private AdView mBottomBanner;

        AdapterRutina mRecyclerAdapter;
        /**
         * Backing list for the exercise rows; itemClicked indexes it by adapter position, so the
         * order of the add calls in prepareWordsList decides which entry each row position
         * selects.
         */
        private List<Word> wordsList;

        /**
         * Opened in onCreate on the "spWords" file; itemClicked writes the tapped exercise's
         * fields here before opening the detail screen.
         */
        private SharedPreferences mSharedPreferences;
        /**
         * Reassigned with a fresh editor on every tap rather than kept open between taps.
         */
        private SharedPreferences.Editor mEditor;

        /**
         * Passed to addTestDevice in setUpBottomBanner so the registered device receives test ads.
         */
        public static final String DEVICE_ID = "94ED9667D91F4BD78A5091877B01FA1E";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal that must be kept equal by hand to the number of entries prepareWordsList
        // adds, which is 26 here; nothing computes it from wordsList.
        t_nEjercicios.setText("26");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_10);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner must be looked up before setUpBottomBanner runs, because that method calls
        // loadAd on mBottomBanner without checking it.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below returns this toolbar only because it has just been installed
        // as the action bar; the up arrow it enables arrives in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia30);

        // MODE_PRIVATE limits the file to this app, and every tap overwrites the same keys, so the
        // file holds only the latest selection.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; prepareWordsList fills it at the
        // end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);
        RecyclerView.LayoutManager mLayoutManager;
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so that row taps come back through itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 places one item per row, which gives a single
        // vertical column.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);



        prepareWordsList();
    }




    /**
     * The adapter passes the tapped row's position, and it is used directly as an index into
     * wordsList; for example, position 0 selects the first entry added in prepareWordsList.
     */
    @Override
    public void itemClicked(View view, int position) {

        //SETUP ITEM CLICK
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // Each tap starts a new edit that rewrites all eight keys, so no value from an earlier
        // selection survives.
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
        // in place before the detail activity is started below.
        mEditor.commit();

        // The intent carries no extras; the selection reaches the next screen only through the
        // preferences written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Sends the app's store link as plain text through the system chooser and consumes the
        // event.
        if (id == R.id.action_share) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;

        }
        if (id == R.id.action_versiongold) {

            // Opens a store page with whichever app handles the view intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);

        }
        if (id == R.id.otrasapps) {

            // Opens the developer's store page with whichever app handles the view intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }

        //Para que el botón atrás me lleve donde tiene que ir
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");

            // finish() closes this screen and returns to the activity beneath it on the back
            // stack; returning true marks the up-arrow click as handled.
            finish();
            return true;
        }

        // Any item not matched above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

        /**
         * Adds the 26 exercises in display order. Each entry passes the same name resource twice,
         * "15" after R.string.hint_reps and "1" after R.string.hint_series, so in this file only
         * the string id, resource and gif name change between entries.
         */
        private void prepareWordsList() {

            Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("YydaGr2-88o", R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("jgL64QfouPQ", R.string.trx_23, R.string.trx_23, "trx_23.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.trx_25, "trx_25.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);

            word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
            wordsList.add(word);
        }

    //ADMOB

    private void setUpBottomBanner() {

        // Create an ad request that also serves test ads on the registered test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the bottom banner in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events trigger nothing here; the listener is
        // attached after loadAd has already been called.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }


    //OnPause organiza llamadas de sistema de anuncios
    @Override
    protected void onResume() {
        super.onResume();
        // Lets the AdView resume its work with the screen; the null check skips this if the field
        // was never set.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the AdView while the screen is not in the foreground.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdView's resources once the activity is going away.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
