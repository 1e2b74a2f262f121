/*
 * Lists eight exercises for one routine day in a single column, under a header image and labels,
 * with a toolbar menu and a bottom ad banner. onCreate sets up the views and the adapter first,
 * then fills the shared wordsList last through prepareWordsList. A tapped row reaches itemClicked,
 * which saves that exercise under fixed keys in the "spWords" preferences before starting
 * DetailRutinasActivity. The menu handles share, two store links and the up arrow, and the
 * lifecycle methods keep the banner's state aligned with the activity.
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
 * Day 23 of R10. Its own exercises are not known: it lists those of its nearest sibling,
 * R4Dia25Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4Dia23Activityy extends AppCompatActivity implements AdapterRutina.ClickListener  {

    /**
     * Shared with AdapterRutina by reference; click positions index into it.
     */
    private List<Word> wordsList;
    private Context mContext;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    /**
     * Given to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    /**
     * Written by itemClicked and read by nothing else in this class; it serves as the channel to
     * the detail screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    /**
     * The setup order matters: views are looked up after setContentView, the action bar is used
     * only after setSupportActionBar, and the adapter already holds the list when it is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // set up single row tv
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count; it has to stay equal to the eight entries prepareWordsList appends,
        // because nothing computes it.
        t_nEjercicios.setText("8");

        // header alone.
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_10);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Relies on the toolbar installed just above; the up arrow it turns on is handled in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia23);

        // The private preferences file has the same name as on the other day screens, so the most
        // recent tap on any of them wins.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1)); // main parameter. 1 or 2 numbers of columns.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Because the list is filled before onCreate returns, the first layout already sees every
        // entry, without a notify call.
        prepareWordsList();
    }

    /**
     * AdapterRutina passes the tapped row's position, which is used directly as an index; only 0
     * to 7 exist here, and other values throw IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor on each tap; since all eight keys are rewritten, the stored values always
        // describe the latest choice.
        mEditor = mSharedPreferences.edit();
        /*
        putString(String key, String value)
        Set a String value in the preferences editor, to be written back once commit() or apply() are called.
        */
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit() blocks until the write finishes, so the data is in place before the detail
        // screen starts.
        mEditor.commit(); // mEditor.apply() should be smoother.

        // Nothing is attached to this intent; the detail screen gets this exercise only through
        // the preferences just written.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Appends eight exercises in display order, each built from a string key, one string resource
     * passed twice, a gif name, and the texts "15" and "2", each after a hint resource.
     */
    private void prepareWordsList(){
        Word word = new Word("zo6UENcKIsg",R.string.trx_01, R.string.trx_01,"trx_01.gif",R.string.hint_reps, "15",R.string.hint_series,"2");
        wordsList.add(word);

        Word word1 = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.trx_02,"trx_02.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word1);

        Word word2 = new Word("71elshiqis0",R.string.trx_03, R.string.trx_03,"trx_03.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word2);

        Word word3 = new Word("YydaGr2-88o",R.string.trx_04, R.string.trx_04,"trx_04.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word3);

        Word word4 = new Word("Le_HtGd7_SU",R.string.trx_05, R.string.trx_05,"trx_05.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word4);

        Word word5 = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.trx_06,"trx_06.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word5);

        Word word6 = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.trx_07,"trx_07.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word6);

        Word word7 = new Word("puC1GZkIyxA",R.string.trx_08, R.string.trx_08,"trx_08.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word7);
    }

    @Override //Share with other apps.
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Handles one id per branch in turn. Share and up return true, while the two store-link
     * branches open their page and then continue on to super.onOptionsItemSelected(item).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Listener to get full version //
        if (id == R.id.action_versiongold) {
            // An ACTION_VIEW intent with a web address lets the system pick the handling app.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        // Listener to get another apps //
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907")); //google play otras aplicaciones
            startActivity(intent);
        }
        // back support
        if (item.getItemId() == android.R.id.home) {
            // After logging the up press, finish() closes this screen and reveals whatever
            // activity launched it.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers DEVICE_ID for test ads and loads the banner. Its listener callbacks have empty
     * bodies, so ad events trigger nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Resumes the AdView with the activity; onPause and onDestroy pause and destroy it in the same
     * way.
     */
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
