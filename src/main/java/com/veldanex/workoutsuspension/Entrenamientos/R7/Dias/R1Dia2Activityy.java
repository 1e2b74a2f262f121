/*
 * Shows one training day of routine 7 as a one-column list of five fixed exercises under a header,
 * with a bottom ad banner and an options menu. onCreate binds the views, gives wordsList to a new
 * AdapterRutina, registers this activity as its click listener and only then fills the list. A tap
 * in itemClicked writes the chosen Word's eight fields to the private "spWords" preferences with
 * commit() and then opens DetailRutinasActivity with an Intent that carries no extras. The
 * banner's resume, pause and destroy follow the activity's own lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R7.Dias;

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
 * Day 2 of R7. Its own exercises are not known: it lists those of its nearest sibling,
 * R1Dia5Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R1Dia2Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Given to addTestDevice when setUpBottomBanner builds the banner's AdRequest.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    AdapterRutina mRecyclerAdapter;
    /**
     * Row data in display order; itemClicked indexes it with the position the adapter reports, so
     * positions and list indices must agree.
     */
    private List<Word> wordsList;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a fresh edit() on every tap, so no pending changes carry over between taps.
     */
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below, since those lookups search this layout.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal, not wordsList.size(): prepareWordsList adds five rows, so the two must be
        // changed together.
        t_nEjercicios.setText("5");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned just above, because setUpBottomBanner calls loadAd on it
        // directly.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar wraps the toolbar only because setSupportActionBar ran first; the up
        // arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia2);

        // Same file name and mode as the other day screens here, so they all write into one shared
        // store.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Routes row taps to itemClicked below.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Fills the list object already handed to the adapter; no notify call follows, and this
        // still runs inside onCreate, before the first layout.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Position maps straight to list index: a tap on the third row gives 2 and the trx_18
        // entry; an index outside 0 to 4 would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gifString = word.getGif();
        String videoString = word.getVideo();
        int textoInt = word.getTexto();

        mEditor = mSharedPreferences.edit();
        // Every day screen writes these same eight keys, so each tap overwrites whatever exercise
        // was stored before.
        mEditor.putInt("titulo", titulo); // Guardar parametros por activity
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gifString);
        mEditor.putString("video", videoString);
        mEditor.putInt("texto", textoInt);
        // commit() writes synchronously before returning, so the values are stored when the next
        // screen starts; its boolean result is not checked.
        mEditor.commit();

        // No extras are attached, so the chosen exercise travels only through spWords.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Builds five Words in display order; all pair "15" with R.string.hint_reps and "4" with
     * R.string.hint_series, and each passes its own string resource twice.
     */
    private void prepareWordsList() {
        Word word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //Menu superior
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the store link as plain text through a chooser titled "Share with" and reports the
        // item as handled.
        if (item.getItemId() == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        // This branch and the next have no return, so after opening the store page control falls
        // through the remaining checks, which no longer match, to super.onOptionsItemSelected.
        if (item.getItemId() == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (item.getItemId() == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // The up arrow closes this screen, returning to the one below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // cause no action here.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * Resumes the banner paused in onPause once the screen is back in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner as the activity is destroyed; nothing uses it after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
