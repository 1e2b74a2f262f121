/*
 * Shows one stretching routine as a single-column list of four exercises, under a header with a
 * muscle label, an exercise count, an image, a toolbar title and a bottom ad banner. onCreate
 * builds the views, attaches an AdapterEstiramientos to wordsList and then fills that list in
 * prepareWordsList. A tap reaches itemClicked, which writes the chosen exercise's fields to the
 * "spWords" preferences and then starts DetailRutinasActivity to read them. The options menu
 * offers sharing, two store pages and back navigation, and the banner follows the activity's
 * resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo6.Rutinas;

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

public class R3M6Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    /**
     * Exercises in display order; the positions that itemClicked receives index straight into this
     * list.
     */
    private List<Word> wordsList;

    /**
     * Passed to addTestDevice in setUpBottomBanner; being public and static, other classes can
     * read it too.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count shown to the user; it matches the four entries added in
        // prepareWordsList and has to be changed together with them.
        t_nEjercicios.setText("4");

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call because setUpBottomBanner dereferences
        // it straight away.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // calls must stay below it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);

        // Mode 0 is Context.MODE_PRIVATE; this file name is the channel to DetailRutinasActivity,
        // so renaming it here breaks what that screen reads.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // A grid with a span count of 1 lays the items out as a single vertical column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is attached while wordsList is still empty; prepareWordsList fills the same
        // list object afterwards, still inside onCreate.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //calling method to prepare word list
        prepareWordsList();
    }


    //Método (ClickListener) que obtiene datos y los almacena en el Shared preferences al hacer click en un item
    //para que los lea la actividad DetailRutinasActivity
    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter; with four entries, anything outside 0 to 3 would throw
        // IndexOutOfBoundsException here.
        Word p = wordsList.get(position);
        int titulo = p.getTitulo();
        int cantidad = p.getCantidad();
        int series = p.getSeries();
        String cantidad_a = p.getCantidad_a();
        String series_a = p.getSeries_a();
        String gif = p.getGif();
        String video = p.getVideo();
        int texto = p.getTexto();

        // All eight values go into one edit, so a tap overwrites every key left by the previous
        // selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit writes synchronously, unlike apply, so the values are stored before
        // DetailRutinasActivity is started below.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    //method to prepare words list
    private void prepareWordsList() {

        Word word;

        // Each Word takes a video identifier, a title and a description string resource, a GIF
        // asset name, then two hint resources each followed by a value string; every entry in this
        // routine uses "12" after hint_secs and "3" after hint_series.
        word = new Word("jNmo8GlcSVI",R.string.est_32,R.string.Desc_est_32, "est_32.gif",R.string.hint_secs,"12",R.string.hint_series,"3");
        wordsList.add(word);

        word = new Word("gNMPV1MlQ-o",R.string.est_39,R.string.Desc_est_39,"est_39.gif",R.string.hint_secs,"12",R.string.hint_series,"3");
        wordsList.add(word);

        word = new Word("THWOmmaZbug",R.string.est_45,R.string.Desc_est_45,"est_45.gif",R.string.hint_secs,"12",R.string.hint_series,"3");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0",R.string.est_46,R.string.Desc_est_46,"est_46.gif",R.string.hint_secs,"12",R.string.hint_series,"3");
        wordsList.add(word);

    }



    //Creating Options menu (right side)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu_share items visible.
        return true;
    }


    //Overriding onOptionItemSelected menu (right side)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        int id = item.getItemId();
        // Share sends plain text through a chooser titled "Share with" and consumes the event by
        // returning true.
        if (id == R.id.action_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // This branch and the next open a store page in whatever app handles ACTION_VIEW for that
        // URI, then go on to the home check and the call to super without returning here.
        if (id == R.id.action_versiongold) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate reports android.R.id.home; finishing returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atr\u00e1s!");

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * AdMob
     */

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events trigger no action in this activity.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume, pause and destroy are forwarded to the banner so that it follows this activity's
        // lifecycle.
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
            mBottomBanner.destroy();
        }
    }
}
