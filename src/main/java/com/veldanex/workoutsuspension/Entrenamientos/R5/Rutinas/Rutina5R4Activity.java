/*
 * Shows a fixed list of seven exercises for one routine and hands a tapped exercise to a detail
 * screen. onCreate sets up the header, the banner, the toolbar and a single-column RecyclerView
 * before prepareWordsList adds the entries. itemClicked takes the Word at the tapped position,
 * writes its eight fields to fixed preference keys and starts DetailRutinasActivity only once that
 * write has returned. The menu covers sharing, two store pages and Up, and the ad banner is
 * paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R5.Rutinas;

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
 * Routine 4 of R5. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina5R2Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina5R4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;
    /**
     * Set in onCreate; itemClicked depends on it, and clicks cannot arrive before onCreate has
     * finished.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * The adapter position in itemClicked indexes this list, so the order of the adds in
     * prepareWordsList decides which exercise each row stores.
     */
    private List<Word> wordsList;


    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private AdView mBottomBanner;
    /**
     * Used only by addTestDevice in setUpBottomBanner, which flags ad requests from that device as
     * test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This is a literal, not derived from wordsList.size(); it matches the seven adds in
        // prepareWordsList only as long as both are edited together.
        t_nEjercicios.setText("7");


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_5);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called before the toolbar and the list are set up; if the layout lacks av_bottom_banner,
        // mBottomBanner is null and loadAd throws.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // This works only after the setSupportActionBar call above; the Up arrow it enables is
        // delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.minutos_8);


        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        this.wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The list is empty at this point and is filled later in onCreate by prepareWordsList,
        // with no notify call made on the adapter.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), this.wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span, the grid lays out as a plain vertical list, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Rutina5R4Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Prepare the word list
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList directly; any value outside 0 to 6 throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        //Guardamos el ejercicio en sp
        mEditor = mSharedPreferences.edit();
        // The key set is fixed, so every tap replaces all eight values left by the previous tap.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so the values are stored before startActivity runs below.
        mEditor.commit();

        Intent detailControlActivity = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(detailControlActivity);
    }

    //Esta lista se llena a manalo. Solo se hace una vez
    private void prepareWordsList(){

        // Every entry pairs R.string.hint_reps with "15" and R.string.hint_series with "1"; only
        // the resource ids, the gif file and the first string vary.
        Word word = new Word("YydaGr2-88o",R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("Le_HtGd7_SU",R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        // Positions 3 and 4 repeat the arguments of position 0, so a tap on any of those three
        // rows writes the same values.
        word = new Word("YydaGr2-88o",R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("YydaGr2-88o",R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("Le_HtGd7_SU",R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);


    }

    /**
     * Método para crear menu overflow
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Método para acciones de los items de menu
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only share returns from inside the switch; both store-page cases break and go on to the
        // home check and the superclass call.
        switch (id) {
            case R.id.action_share:
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
                return true;
            case R.id.action_versiongold:
                Intent intentVersionGold = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(intentVersionGold);
                // For example, action_versiongold opens its page, fails the android.R.id.home test
                // and returns super.onOptionsItemSelected.
                break;
            case R.id.otrasapps:
                Intent otrasApps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(otrasApps);
                break;
        }

        // finish pops this screen and shows whatever activity is below it in the task.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * SetUp Bottom Banner AdView for all API Version.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        // Set an AdListener to be notified of important events.
        mBottomBanner.setAdListener(new AdListener() {
            // Both overrides are empty, so ad events arrive here without any effect.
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
        // Lets the banner start again after the pause issued in onPause.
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
