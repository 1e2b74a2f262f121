/*
 * Lists six fixed exercises in one column under a header taken from the rutina9 string and
 * rutina_9 drawable, and adds a bottom banner ad and a toolbar menu. onCreate sets up the views
 * and the "spWords" preferences. It attaches AdapterRutina and only then fills wordsList. Taps
 * come back through itemClicked, which stores the chosen Word in the preferences and then starts
 * the detail activity. The banner follows the activity through resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R9.Dias;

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
 * Day 21 of R9. Its own exercises are not known: it lists those of its nearest sibling,
 * R3Dia27Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R3Dia21Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;

    private Context mContext;

    /**
     * Marks the matching device as a test device in setUpBottomBanner's ad request, so that device
     * gets test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level,t_nEjercicios;

    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private Toolbar mToolBar;
    AdapterRutina mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Must agree with the number of adds in prepareWordsList, which is six. The count is typed
        // in, not computed from the list.
        t_nEjercicios.setText("6");

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.rutina_9);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the only header value here that differs from the other day screens; the
        // level text and image use the same resources.
        getSupportActionBar().setTitle(R.string.dia21);


        // Private mode keeps the file to this app. itemClicked writes to this file, and only the
        // file named here.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span turns the grid into a single full-width column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled after the adapter is attached; wordsList must already exist here, or the adds
        // would throw a NullPointerException.
        prepareWordsList();
    }


    /**
     * Gets the tapped Word by the adapter's position and writes its eight fields under fixed keys,
     * replacing whatever the last tap stored. For example, the first row (position 0) stores the
     * Word built from R.string.trx_11 and "trx_11.gif". Then it starts DetailRutinasActivity with
     * an intent that carries no extras.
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

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() blocks until the values are written, so they are stored before startActivity
        // runs.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    /**
     * Six entries, added in list order. Each names one trx_ string resource twice and uses the
     * same "15" and "3" values, paired with the hint_reps and hint_series resources.
     */
    private void prepareWordsList(){
        Word word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Sends the store link as plain text through a chooser, so the user picks the receiving
        // app; returns true without reaching the later checks.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.trainingapp");

            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trainingapppro"));
            startActivity(intent);

        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);

        }

        // Matches the Up arrow that setDisplayHomeAsUpEnabled(true) turned on in onCreate.
        if (item.getItemId() == android.R.id.home) {   // Este es el id del botón Atrás.
            Log.i("ActionBar", "Atrás!");
            finish();    // Este método sirve para volver al activity lanzador.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The request adds DEVICE_ID as a test device before loadAd. The listener set afterwards
     * overrides onAdClosed and onAdLoaded with empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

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

    /**
     * Frees the banner once the activity is destroyed; the null check covers a banner that was
     * never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
