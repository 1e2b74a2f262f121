/*
 * Presents one workout routine as a single-column list of seven exercises with a header, a toolbar
 * and an ad banner at the bottom. onCreate sets the header texts, loads the banner, installs the
 * toolbar, and wires a RecyclerView adapter to wordsList before prepareWordsList fills it. When a
 * row is tapped, itemClicked stores that exercise's Word values in the shared "spWords"
 * preferences and starts DetailRutinasActivity. The detail screen receives the exercise only
 * through those preferences. The menu handles sharing, two store links and up navigation, while
 * onResume, onPause and onDestroy keep the banner in step with the screen.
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
 * onCreate passes this activity to the adapter through setListener, so row taps arrive in
 * itemClicked with the tapped position.
 */
public class Rutina5R1Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Shared with the adapter; its index order is both the display order and the lookup order used
     * by itemClicked.
     */
    private List<Word> wordsList;


    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private AdView mBottomBanner;
    /**
     * Supplied to every ad request that setUpBottomBanner builds, marking that device as a test
     * device.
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
        // The count is typed in by hand and agrees with the seven entries in prepareWordsList; the
        // two are not linked.
        t_nEjercicios.setText("7");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Here the banner is set up before the image is set, unlike Rutina5R10Activity; neither
        // step depends on the other.
        setUpBottomBanner();

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_5);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title uses the minutos_8 resource, while Rutina5R10Activity uses minutos_25.
        getSupportActionBar().setTitle(R.string.minutos_8);


        // Every routine screen here opens "spWords" privately, so a tap in any of them overwrites
        // the same stored exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        this.wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets this list object while it is still empty; the entries are appended at
        // the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), this.wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid behave as a vertical single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Rutina5R1Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Prepare the word list
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0..6 for these seven entries; get throws if the adapter reports any
        // other index.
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
        // The same eight keys are rewritten on every tap, so the stored record always reflects the
        // last row chosen.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() blocks until the write is done, so the values are stored before the next
        // activity is launched.
        mEditor.commit();

        // No extras are attached; the preferences written above are the only channel for the
        // selection.
        Intent detailControlActivity = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(detailControlActivity);
    }

    //Esta lista se llena a manalo. Solo se hace una vez
    private void prepareWordsList(){

        // Seven entries that cycle through trx_02, trx_03 and trx_01, then repeat from trx_02,
        // each with "15" reps and "1" series. Repeated entries appear as separate rows, and each
        // keeps its own position.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("71elshiqis0",R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        this.wordsList.add(word);



    }

    /**
     * Método para crear menu overflow
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated share menu.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Método para acciones de los items de menu
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the share case returns from inside the switch. The store-link cases break, then
        // pass the home check, and finally return the superclass result.
        switch (id) {
            case R.id.action_share:
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is a store link, sent as text/plain through a system chooser.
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

        // The up arrow enabled in onCreate closes this activity and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        // Covers every id that is not handled above, including the two link cases after their
        // break.
        return super.onOptionsItemSelected(item);
    }

    /**
     * SetUp Bottom Banner AdView for all API Version.
     */
    private void setUpBottomBanner() {
        // A new request is built each time the activity is created, with the test-device entry
        // added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad load is started before the listener is set; both listener methods are empty, so
        // they change nothing.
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
        // The null check covers a layout that lacks the banner view, where findViewById would have
        // given null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; onResume restarts it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner once the activity is being destroyed; it is not used after this point.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
