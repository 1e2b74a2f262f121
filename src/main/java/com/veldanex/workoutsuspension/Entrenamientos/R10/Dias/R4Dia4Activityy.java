/*
 * Shows the same five exercises as a one-column list under a header with the routine name, its
 * image and a count, with a bottom banner ad and an options menu. onCreate sets up the header, the
 * banner, the toolbar titled with the day-four string, and the adapter, and then fills wordsList.
 * A tap on a row makes itemClicked store that exercise's fields in "spWords" and start
 * DetailRutinasActivity, which receives nothing through its intent. The banner follows the
 * activity's resume, pause and destroy calls.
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
 * Day 4 of R10. Its own exercises are not known: it lists those of its nearest sibling,
 * R4Dia3Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4Dia4Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Filled once in onCreate: one view shows the routine name, the other the hard-coded exercise
     * count.
     */
    TextView t_level, t_nEjercicios;

        private Context mContext;

        private RecyclerView mRecyclerView;

        private Toolbar mToolBar;
        private AdView mBottomBanner;

        /**
         * The adapter and itemClicked share wordsList by position, so reordering the list changes
         * what each row opens.
         */
        AdapterRutina mRecyclerAdapter;
        private List<Word> wordsList;

        /**
         * Opened in onCreate; mEditor is replaced by a new editor on each tap.
         */
        private SharedPreferences mSharedPreferences;
        private SharedPreferences.Editor mEditor;

        public static final String DEVICE_ID = "94ED9667D91F4BD78A5091877B01FA1E";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id in this layout makes findViewById return null, and the call right after it
        // then throws.
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // "5" mirrors the five entries in prepareWordsList and must be kept in step with it by
        // hand.
        t_nEjercicios.setText("5");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_10);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view has to be assigned before this call, which loads an ad into it.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // This works only after setSupportActionBar; the Up arrow shows up in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.entrenamientos_dia4);

        // It must be ready before the first tap, since itemClicked writes to it; MODE_PRIVATE
        // limits the file to this app.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);
        RecyclerView.LayoutManager mLayoutManager;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column of rows.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);



        // The entries are added after setAdapter but still within onCreate, before the rows are
        // first laid out.
        prepareWordsList();
    }




    @Override
    public void itemClicked(View view, int position) {

        //SETUP ITEM CLICK
        Word word = wordsList.get(position);

        // Values are copied from the Word at this index, which must fall within wordsList's
        // bounds.
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // The same eight keys are rewritten on every tap, so only the most recent exercise
        // survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit stores the values synchronously before the next activity is launched; its result
        // is not checked.
        mEditor.commit();

        // No extras are attached; the preferences above are the only hand-off.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true lets the menu appear.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Share posts the store link as plain text through a chooser and consumes the click.
        if (id == R.id.action_share) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;

        }
        // Neither store branch returns, so after opening the page, control passes the home check
        // and reaches super.
        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);

        }
        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }

        //Para que el botón atrás me lleve donde tiene que ir
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and goes back to whichever one opened it.
            Log.i("ActionBar", "Atrás!");

            finish();
            return true;
        }

        // Any other id gets the default handling.
        return super.onOptionsItemSelected(item);
    }

        private void prepareWordsList() {


            // Arguments are a video ID, the name resource twice, a GIF file name, and the reps and
            // series hint labels, each beside a value string. Every exercise here is 15 reps, with
            // 4, 3, 3, 4 and 3 series.
            Word word = new Word("bbwHnc35guY", R.string.trx_17,R.string.trx_17,"trx_17.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
            wordsList.add(word);


            word = new Word("IOi_UpRf5a4", R.string.trx_19,R.string.trx_19,"trx_19.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
            wordsList.add(word);


            word = new Word("WNcOTAtM6n4", R.string.trx_21,R.string.trx_21,"trx_21.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
            wordsList.add(word);


            word = new Word("jgL64QfouPQ", R.string.trx_23,R.string.trx_23,"trx_23.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
            wordsList.add(word);


            word = new Word("UH_BNBmGvnc", R.string.trx_25,R.string.trx_25,"trx_25.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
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
        // The two callbacks have empty bodies, so ad events have no effect.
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
        // The null check skips the call if the banner was never assigned.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused whenever the activity is.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed after super.onDestroy, together with the activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
