/*
 * Lists the eight stretches of one routine in a single-column RecyclerView, with a banner ad at
 * the bottom. The list is filled in code by prepareWordsList. A tap on a row copies that
 * exercise's fields into the "spWords" preferences and then starts DetailRutinasActivity. The
 * activity forwards its resume, pause and destroy lifecycle calls to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Receives row taps as the adapter's ClickListener through itemClicked, which setListener in
 * onCreate connects.
 */
public class Est2R5R3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Guarded by null checks in the lifecycle methods because those methods can run independently
     * of onCreate's lookup.
     */
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * The same list is given to the adapter and indexed by itemClicked, so a row's position is its
     * index in the order prepareWordsList adds entries.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Opened on the "spWords" file, the same store the routine screens use for their checkbox
     * keys, so the keys written in itemClicked share that namespace.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Basico
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        //Ejercicios
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Set to the literal "8", matching the eight entries prepareWordsList adds. Change both
        // together.
        t_nEjercicios.setText("8");

        //Imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);

        //bottom banner AÑADIDO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after the AdView lookup above, since it calls loadAd on mBottomBanner.
        setUpBottomBanner();

        // Setting ToolBar as ActionBar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Establecer titulo de pagina
        getSupportActionBar().setTitle(R.string.estiramientos3);


        //Initial Recycle View Data
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is built with the application context and the list instance, before the list
        // is filled.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills wordsList after the adapter is attached. Rows reflect these entries through the
        // shared list instance.
        prepareWordsList();
    }

    /**
     * Example: position 0 selects the first entry added in prepareWordsList, the est_14 stretch.
     */
    @Override
    public void itemClicked(View view, int position) {

        Word model = wordsList.get(position);
        int titulo          = model.getTitulo();
        int cantidad        = model.getCantidad();
        int series          = model.getSeries();
        String cantidad_a   = model.getCantidad_a();
        String series_a     = model.getSeries_a();
        String gif          = model.getGif();
        String video        = model.getVideo();
        int texto = model.getTexto();

        // Store Value in SharedPreferences for future
        mEditor = mSharedPreferences.edit();

        // The keys titulo, cantidad, series and texto hold ints, while cantidad_a, series_a, gif
        // and video hold strings. Each write replaces the values from the previous tap.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit writes synchronously, so the values are stored before the detail activity starts
        // on the next line.
        mEditor.commit();

        // Starts the detail screen from the application context with no extras. The chosen
        // exercise travels only through the preferences written above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Each entry pairs a video id, string resources, a GIF file name, a seconds hint with "20" and
     * a series hint with "1". Every stretch here therefore uses one 20-second series.
     */
    private void prepareWordsList(){

        Word w;
        // Entries appear in this order on screen, so reordering them changes which exercise a
        // given position opens.
        w = new Word("xW8eKwn_tbY",R.string.est_14,R.string.est_14,"est_14.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("l_7_rmnNufQ",R.string.est_20,R.string.est_20,"est_20.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("nUxyg0ewsiE",R.string.est_21,R.string.est_21,"est_21.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);


        w = new Word("iM2L31xZQzk",R.string.est_23,R.string.est_23,"est_23.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("LtVAGRJB0F8",R.string.est_37,R.string.est_37,"est_37.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("gNMPV1MlQ-o",R.string.est_39,R.string.est_39,"est_39.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("gN1D94Ef8ME",R.string.est_43,R.string.est_43,"est_43.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);

        w = new Word("-5gda_AtYeU",R.string.est_42,R.string.est_42,"est_42.gif",R.string.hint_secs,"20", R.string.hint_series,"1");
        wordsList.add(w);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        //handle click here
        final int itemId = item.getItemId();
        // Shares the store link as plain text through a chooser and returns true.
        if (itemId == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }
        // Opens a store page by ACTION_VIEW without returning, so control continues to the checks
        // below and the superclass call.
        if (itemId == R.id.action_versiongold) {

            Intent irPlayStore = new Intent(Intent.ACTION_VIEW);
            irPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irPlayStore);

        }
        if (itemId == R.id.otrasapps) {

            Intent irOtrasApps = new Intent(Intent.ACTION_VIEW);
            irOtrasApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(irOtrasApps);

        }
        // Handles the up arrow enabled in onCreate by logging and closing this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request with the test device registered and loads it into the banner. The
     * attached listener's callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Resumes the banner along with the activity. The banner is paused and destroyed in the two
     * methods below.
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

    /**
     * Destroying the banner here releases its resources when the activity goes away. The null
     * check covers a banner that was never looked up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
