/*
 * Shows one stretching routine as a single-column list of six exercises, with a header image, a
 * level label, an exercise count, a bottom ad banner and a share/links menu. onCreate builds the
 * views, registers this activity as the adapter's click listener and then fills the list through
 * prepareWordsList. Tapping a row makes itemClicked copy that exercise's fields into the "spWords"
 * preferences and start DetailRutinasActivity, so the preferences file, not the Intent, carries
 * the selection. The banner is loaded once in onCreate and then paused, resumed and destroyed
 * along with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R6.Rutinas;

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
 * Acts as the adapter's click listener; the adapter reports a row position, which is used directly
 * as an index into wordsList.
 */
public class Est2R6R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Rows in display order; this same instance is handed to the adapter, so a position reported
     * to itemClicked maps one-to-one onto this list.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    TextView t_level, t_nEjercicios;

    private Toolbar mToolBar;
    private Context mContext;

    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    /**
     * Opened in onCreate and used as the handoff to the detail screen; the keys are fixed, so each
     * tap overwrites the values stored by the previous one.
     */
    private SharedPreferences mSharedPreferences;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request so that this device is served test ads rather than live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, since every view below is looked up inside this
        // layout.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is typed by hand; it matches the six entries added in prepareWordsList and has
        // to be edited together with them.
        t_nEjercicios.setText("6");
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est2_rutina_6);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // The toolbar must be installed first, or getSupportActionBar on the next two lines would
        // have no bar to return.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
        getSupportActionBar().setTitle(R.string.estiramientos10);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as one column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs last, so the list is filled only after the adapter, listener and layout manager are
        // all attached.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int posicion) {
        // Llamo al objeto en la posicion seleccionada
        Word word = wordsList.get(posicion);
        // All eight fields of the tapped Word are read; this method only relays them and gives
        // them no meaning of its own.
        int con1 = word.getTitulo();
        int con2 = word.getCantidad();
        int con3 = word.getSeries();
        String con4 = word.getCantidad_a();
        String con5 = word.getSeries_a();
        String con6 = word.getGif();
        String con7 = word.getVideo();
        int con8 = word.getTexto();

        // Envío los datos del objeto a la siguiente activity
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", con1);
        mEditor.putInt("cantidad", con2);
        mEditor.putInt("series", con3);
        mEditor.putString("cantidad_a", con4);
        mEditor.putString("series_a", con5);
        mEditor.putString("gif", con6);
        mEditor.putString("video", con7);
        mEditor.putInt("texto", con8);
        // commit writes synchronously, so the values are stored before startActivity below; the
        // asynchronous apply would give no such ordering.
        mEditor.commit();
        // No extras are attached; the detail screen receives the exercise only through the
        // preference keys written above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Each row passes the same string resource in the second and third positions and pairs
        // R.string.hint_secs with "20" and R.string.hint_series with "2".
        Word word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        // The first two rows are the same exercise, so the routine lists it twice and the count of
        // six includes both.
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    // Placing the Action button in the ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    // Responding to Action button events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the app's store page as plain text through a system chooser, letting the user pick
        // the receiving app.
        if (id == R.id.action_share ) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold ) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps ) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request tagged with the test device, starts the load and then attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listeners
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers a layout without the banner view; otherwise the activity's resume
        // is forwarded to the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: the banner is paused whenever the activity leaves the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity ends; the view must not be used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
