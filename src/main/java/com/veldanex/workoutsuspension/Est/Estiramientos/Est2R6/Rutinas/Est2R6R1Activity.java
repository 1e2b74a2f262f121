/*
 * Lists a four-exercise stretching routine in one column under a header image, level label and
 * count, with an ad banner at the bottom and a share/links menu. onCreate sets up the layout,
 * toolbar, banner and RecyclerView, hands an empty list to the adapter and then fills it in
 * prepareWordsList. A tap on a row reaches itemClicked, which writes the chosen exercise's fields
 * into the "spWords" preferences and then opens DetailRutinasActivity. The banner's resume, pause
 * and destroy calls follow the activity lifecycle.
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
 * Receives row taps from AdapterEstiramientos through the ClickListener callback.
 */
public class Est2R6R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Same list instance the adapter displays; its order defines the row positions passed to
     * itemClicked.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    TextView t_level, t_nEjercicios;

    private Toolbar mToolBar;
    private Context mContext;

    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    /**
     * The "spWords" file is the only channel to the detail screen; one fixed key set holds the
     * last tapped exercise.
     */
    private SharedPreferences mSharedPreferences;

    private AdView mBottomBanner;
    /**
     * Marks this device as a test device in the ad request so it gets test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which all search it.
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hand-written count matching the four exercises in prepareWordsList; change both
        // together.
        t_nEjercicios.setText("4");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded here, before the toolbar and list are built; the order relative to
        // them does not affect the list.
        setUpBottomBanner();
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est2_rutina_6);

        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after this call, so the two lines below
        // depend on it.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
        getSupportActionBar().setTitle(R.string.estiramientos1);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter keeps the list passed here, so entries added later by prepareWordsList are
        // the rows it shows.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Filling the list is the final step, after every adapter, listener and layout manager
        // setting is done.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int posicion) {
        // Llamo al objeto en la posicion seleccionada
        Word word = wordsList.get(posicion);
        // Reads every field of the selected Word to copy it unchanged into preferences.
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
        // Each key is overwritten on every tap, so only the most recent choice survives in the
        // file.
        mEditor.putInt("titulo", con1);
        mEditor.putInt("cantidad", con2);
        mEditor.putInt("series", con3);
        mEditor.putString("cantidad_a", con4);
        mEditor.putString("series_a", con5);
        mEditor.putString("gif", con6);
        mEditor.putString("video", con7);
        mEditor.putInt("texto", con8);
        // Synchronous commit guarantees the values are saved before the detail activity is started
        // on the next line.
        mEditor.commit();
        // Started without extras; the exercise data travels only through the preferences written
        // above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // All four exercises use 20 with R.string.hint_secs and 2 with R.string.hint_series, and
        // pass one string resource twice.
        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    // Placing the Action button in the ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu holding the share, upgrade, other-apps entries.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    // Responding to Action button events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share action offers the app's store link as plain text through the system chooser.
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

        // The toolbar's up arrow, enabled in onCreate, comes in as android.R.id.home and finishes
        // the activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a test-device ad request, begins loading the banner and sets a listener with empty
     * callbacks.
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

        // Guards against a missing banner view; otherwise forwards the resume to the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the banner each time the activity leaves the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner at the end of the activity; it must not be touched afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
