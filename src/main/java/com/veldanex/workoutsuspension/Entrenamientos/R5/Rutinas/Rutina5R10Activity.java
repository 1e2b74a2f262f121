/*
 * Shows one fixed workout routine as a one-column list of eight exercises, under a header, a
 * toolbar and a bottom ad banner. onCreate binds the shared routine layout, sets the header texts
 * and image, attaches the RecyclerView adapter to wordsList, and only then fills that list through
 * prepareWordsList. A tap on a row comes back through the AdapterRutina.ClickListener callback
 * itemClicked. That callback copies the tapped Word's values into the "spWords" preferences and
 * opens DetailRutinasActivity. The options menu offers sharing, two store pages and back
 * navigation, and the lifecycle callbacks pause, resume and destroy the banner.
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
 * Registered as the adapter's click listener in onCreate, so each row tap returns here with that
 * row's list position.
 */
public class Rutina5R10Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Backing list handed to mRecyclerAdapter; the positions passed to itemClicked index into it,
     * so its order is the order shown on screen.
     */
    private List<Word> wordsList;


    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private AdView mBottomBanner;
    /**
     * Read only by setUpBottomBanner, which adds it as a test device to each ad request built
     * there.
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
        // A literal string that matches the eight entries added in prepareWordsList; it does not
        // follow the list and must be edited by hand if the list changes.
        t_nEjercicios.setText("8");


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_5);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner field has to be assigned before this call, because setUpBottomBanner loads
        // the ad into it directly.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar installed on the line above; the up arrow
        // enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.minutos_25);

        // The preferences file is opened in private mode under the same name that the other
        // routine screens in this package use, so they all write the same keys.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        this.wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives this list object while it is still empty; prepareWordsList fills it
        // as the last step of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), this.wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Rutina5R10Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Prepare the word list
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter and is not range-checked, so it must fall in 0..7
        // for these eight entries.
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
        // Each tap overwrites the same eight keys, so only the most recently tapped exercise stays
        // stored.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously and finishes before startActivity below, so the stored
        // values are in place when the detail screen opens.
        mEditor.commit();

        // The intent carries no extras; the chosen exercise reaches DetailRutinasActivity only
        // through the preferences written above.
        Intent detailControlActivity = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(detailControlActivity);
    }

    //Esta lista se llena a manalo. Solo se hace una vez
    private void prepareWordsList(){

        // Eight entries, each passing the same string resource as its second and third arguments,
        // the reps hint with "15" and the series hint with "2". Their order here is the display
        // order, and their count matches the "8" set in onCreate.
        Word word = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("puC1GZkIyxA",R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("Fk57kheTfgQ",R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("1KuN8DEI60E",R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("bbwHnc35guY",R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

        word = new Word("66fminpAxmw",R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        this.wordsList.add(word);

    }

    /**
     * Método para crear menu overflow
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated share menu appear.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Método para acciones de los items de menu
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share returns true at once. The two store-link cases break instead, so control moves on
        // to the home check and then to the superclass result.
        switch (id) {
            case R.id.action_share:
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a store link as plain text, offered through the system chooser titled
                // "Share with".
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
                return true;
            case R.id.action_versiongold:
                Intent intentVersionGold = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(intentVersionGold);
                break;
            case R.id.otrasapps:
                Intent otrasApps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(otrasApps);
                break;

        }

        // The toolbar's up arrow, enabled in onCreate, only finishes this screen and returns to
        // whatever screen lies below it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        // Any id not handled above falls through to here, including the two link cases after their
        // break.
        return super.onOptionsItemSelected(item);
    }

    /**
     * SetUp Bottom Banner AdView for all API Version.
     */
    private void setUpBottomBanner() {
        // Built once each time the activity is created, carrying the test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice(DEVICE_ID)
                                    .build();
        // The listener is attached after loadAd has been called; both overrides are empty, so load
        // and close events have no effect.
        mBottomBanner.loadAd(adRequest);


        // Set an AdListener to be notified of important events.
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
        // The null check covers a layout without the banner view, where findViewById would have
        // returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the screen is hidden; resume above undoes this.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner after super.onDestroy; nothing in this class touches it afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
