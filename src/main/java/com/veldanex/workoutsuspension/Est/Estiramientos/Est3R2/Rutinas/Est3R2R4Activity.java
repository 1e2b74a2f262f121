/*
 * Shows a stretching routine of five exercises in a single-column list, under a header, a toolbar
 * and a bottom ad banner. onCreate sets up the views, registers this activity as the adapter's
 * click listener and then fills wordsList through prepareWordsList. A tap on a row makes
 * itemClicked store that Word's fields in the "spWords" preferences and start
 * DetailRutinasActivity, whose Intent carries no extras, so the preferences are the only carrier
 * of the selection. The menu offers sharing, store pages and up-navigation, and the activity
 * lifecycle is passed on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R2.Rutinas;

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

public class Est3R2R4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    //todo START SharedPreferences
    private SharedPreferences mSharedPreferences;
    /**
     * Obtained again on each tap in itemClicked; that is the only method that uses it.
     */
    private SharedPreferences.Editor mEditor;
    //todo END SharedPreferences

    private Context mContext;
    //-------------START RecyclerView-----------
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Shared with the adapter and indexed by itemClicked; it is filled once in onCreate and left
     * unchanged afterwards.
     */
    private List<Word> wordsList;
    //-------------END RecyclerView-----------
    private Toolbar mToolBar;
    //-----------------START AdMob-----------------------
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Looked up in onCreate and then kept in step with the activity by the resume, pause and
     * destroy overrides.
     */
    private AdView mBottomBanner;
    //-----------------END AdMob-----------------------

    TextView t_level,t_nEjercicios;
    /**
     * Order matters: setContentView before any findViewById, setSupportActionBar before
     * getSupportActionBar, and the preferences handle before any tap can reach itemClicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_2);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text matching the five entries from prepareWordsList; adding or removing an
        // exercise means updating this by hand.
        t_nEjercicios.setText("5");
        ImageView i_background = findViewById(R.id.image);
        i_background.setImageResource(R.drawable.est3_rutina_2);


        //-------------START AdMob-----------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the ad right away, before the toolbar and list are ready.
        setUpBottomBanner();
        //-------------END AdMob-----------------

        //-------------START ToolBar----------------
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Enables the back arrow, which reaches onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos4);
        //-------------END ToolBar----------------


        //--------------START SharedPreferences------------
        mSharedPreferences = this.getSharedPreferences(
                "spWords", Context.MODE_PRIVATE);
        //--------------END SharedPreferences------------

        //---------------START Recyclerview-----------------
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);

        // The same list instance goes to the adapter, and setListener routes row taps back to
        // itemClicked here.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        // The RecyclerView's own size does not depend on its items, so it need not re-measure
        // itself when they change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Called after setAdapter with no notify call; this still happens within onCreate, before
        // the first layout.
        prepareWordsList();
        //---------------END Recyclerview-----------------
    }

    /**
     * The position comes from the adapter and is used as a direct index into wordsList; anything
     * outside 0 to 4 throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View v, int position) {

        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The eight keys below are overwritten on every tap, so only the latest selection survives
        // in "spWords".
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);//SharedPreferences
        mEditor.putInt("cantidad", cantidad);//SharedPreferences
        mEditor.putInt("series", series);//SharedPreferences
        mEditor.putString("cantidad_a", cantidad_a);//SharedPreferences
        mEditor.putString("series_a", series_a);//SharedPreferences
        mEditor.putString("gif", gif);//SharedPreferences
        mEditor.putString("video", video);//SharedPreferences
        mEditor.putInt("texto", texto);//SharedPreferences
        // A synchronous write whose result is ignored; it finishes before startActivity runs.
        mEditor.commit();

        // No extras are attached; DetailRutinasActivity receives the exercise only through the
        // preferences written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);


    }

    /**
     * Adds the five exercises in display order; each has its own id string, title and .gif name,
     * and all share the muscle resource, the seconds hint with "20" and the series hint with "2".
     */
    private void prepareWordsList() {

        Word word = new Word("iM2L31xZQzk",R.string.est_23,R.string.musculo_12,"est_23.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("lVppBtRRcnA",R.string.est_24,R.string.musculo_12,"est_24.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("wuLLSJ11SNY",R.string.est_25,R.string.musculo_12,"est_25.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("sp28oU5Iiac",R.string.est_41,R.string.musculo_12,"est_41.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU",R.string.est_42,R.string.musculo_12,"est_42.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share wraps the store link in an ACTION_SEND chooser and returns true; the other two
        // cases open store pages with ACTION_VIEW and then continue to the checks below.
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;
            case R.id.action_versiongold:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(intent);
                break;
            case R.id.otrasapps:
                Intent otrasapps = new Intent(Intent.ACTION_VIEW);
                otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                startActivity(otrasapps);
        }

        // The toolbar's up arrow closes this activity and returns to the screen underneath.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");

            finish();
            return true;
        }



        // Items not handled above fall to the default AppCompatActivity behaviour.
        return super.onOptionsItemSelected(item);

    }


    //-----------------START AdMob-----------------------

    /**
     Loads AdRequest for the Bottom Banner.
     */
    private void setUpBottomBanner() {
        // [START bottom_banner]
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request marks DEVICE_ID as a test device, so that device gets test ads instead of
        // live ones.
        mBottomBanner.loadAd(adRequest);
        // [END bottom_banner]

        mBottomBanner.setAdListener(new AdListener() {
            // Left empty: ad load and close events cause no app-side action.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    protected void onResume() {
        // Resume the AdView.
        super.onResume();
        // Guards the forwarding call in case the banner field was never set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Runs after the superclass; the banner must not be used once it is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //-----------------END AdMob-----------------------

}
