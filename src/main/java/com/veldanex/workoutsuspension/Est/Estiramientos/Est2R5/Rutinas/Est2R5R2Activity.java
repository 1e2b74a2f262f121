/*
 * Lists a seven-exercise stretching routine in one column under a header with the routine name,
 * the exercise count and a picture, with a banner ad at the bottom. onCreate fills the header and
 * loads the ad, sets the toolbar title, opens the spWords preferences and attaches the adapter
 * before adding the entries. When a row is tapped, itemClicked copies that exercise's eight fields
 * into spWords and opens the detail screen without extras. The toolbar menu shares the app, opens
 * store pages or goes back, and the lifecycle overrides forward pause, resume and destroy to the
 * banner.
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
 * The adapter calls back into this activity through ClickListener, passing the index of the tapped
 * row.
 */
public class Est2R5R2Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Context mContext;
    /*---------------------------------- ADS ---------------------------------- */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Set once in onCreate; each lifecycle override null-checks it before calling it.
     */
    private AdView mBottomBanner;
    /*---------------------------------- TOOLBAR  ---------------------------------- */
    private Toolbar mToolBar;
    /*---------------------------------- SHAREDPREFS ---------------------------------- */
    private SharedPreferences mSharedPreferences;
    /**
     * Each tap takes a new editor from the preferences, and the editor is kept in this field only
     * until commit.
     */
    private SharedPreferences.Editor mEditor;
    /*---------------------------------- RECYCLER ---------------------------------- */
    private RecyclerView mRecyclerView;
    /**
     * Shares wordsList with the activity, so an index the adapter reports refers to the same
     * element in wordsList.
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
        // "7" is a literal that matches the seven entries in prepareWordsList. Adding or removing
        // an entry means updating this text by hand.
        t_nEjercicios.setText("7");

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);
        /*ADS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the ad immediately after the view lookup and before the toolbar is configured.
        setUpBottomBanner();
        /*TOOLBAR*/
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // This is safe only after setSupportActionBar, which installs the toolbar as the action
        // bar; before that call getSupportActionBar() could return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos2);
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
        // Span count 1 gives one full-width row per exercise.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R5R2Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Entries are added after the adapter is set, still within onCreate, so they exist before
        // the first layout pass.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Indexes run from 0 to 6; any other position throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // The editor is taken fresh on each tap, and all eight keys are overwritten, so nothing
        // from an earlier tap is left behind.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so the detail screen starts only after the write finishes; a
        // failed write is not detected because the result is ignored.
        mEditor.commit();

        // The intent carries no data; the values committed just above are the only trace of the
        // chosen exercise.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {

        // Arguments are, in order, a short id string, one string resource twice, a gif name, then
        // two hint-resource/text pairs. Every row in this routine uses 20 and 1 as its texts.
        Word word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif",  R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        // Rows 1 and 2 are the same exercise, as are rows 0 and 3, so tapping either row of a pair
        // writes identical values.
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif",  R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);
    }
    /*---------------------------------- MENU TOOLBAR ---------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //cargamos la vista del menú en este activity
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true keeps the inflated menu visible in the toolbar.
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
            // The chooser lets the user pick the receiving app each time, offering every app that
            // handles plain text.
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // Like the next branch, this one starts its activity without returning, so control reaches
        // the home check and then super.onOptionsItemSelected.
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
        // The up arrow enabled in onCreate is reported with this id; handling it here finishes the
        // activity and returns true.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /*---------------------------------- ADS ---------------------------------- */
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device, so test ads are shown on that device
        // only.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after the load request, and both overrides are empty.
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
        // The banner resumes after the activity does, mirroring the pause in onPause.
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
        // The activity tears down first, and then the banner is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
