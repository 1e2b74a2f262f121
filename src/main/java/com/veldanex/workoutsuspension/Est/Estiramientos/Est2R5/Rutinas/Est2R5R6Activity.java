/*
 * Presents a fixed nine-exercise stretching routine as a one-column list and opens a detail screen
 * for the tapped exercise. onCreate fills the level label, count and image, requests a bottom
 * banner ad, installs the toolbar as action bar with an Up arrow, and wires the adapter, click
 * listener and layout before prepareWordsList adds the nine entries. itemClicked reads the tapped
 * Word by position, stores its eight fields under fixed keys in the private "spWords" preferences,
 * commits, and starts DetailRutinasActivity, so those preferences are how the chosen exercise
 * reaches the next screen. The menu offers sharing and store links, and the lifecycle callbacks
 * pause, resume and destroy the banner.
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

public class Est2R5R6Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Shared by the adapter, which receives it in onCreate, and by itemClicked, which indexes it
     * with the tapped adapter position.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level, t_nEjercicios;

    // Publicidad
    private AdView mBottomBanner;
    /**
     * Used only in setUpBottomBanner, where addTestDevice registers this device as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Not derived from wordsList: prepareWordsList adds nine entries, so "9" must be edited by
        // hand whenever that list changes.
        t_nEjercicios.setText("9");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);

        // Referenciar Banner Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner without a null check, so it has to run after the
        // assignment above.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // Must come before getSupportActionBar below, which returns null until a support action
        // bar has been set.
        setSupportActionBar(mToolBar);

        // Obtener un objeto ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Mostrar la flecha atrás
        getSupportActionBar().setTitle(R.string.estiramientos6);

        // This SharedPreference will hold the data of the selected exercise
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // List with the exercises of the routine
        wordsList = new ArrayList<>();

        // ui configuration
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Establish the adapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // The adapter content does not change the RecyclerView's own size, so layout can skip
        // resizing it when items change.
        mRecyclerView.setHasFixedSize(true);

        // Clicking one exercise saves it and opens its detail screen
        mRecyclerAdapter.setListener(this);
        // The following options are useful to keep the recyclerview organized
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Setting it to 1 column so it looks more like a list than a grid
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Passes the adapter to the recyclerview
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Prepare the list with the exercises
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Obtiene el objeto completo mediante su posición
        Word ejercicios = wordsList.get(position);
        int titulo = ejercicios.getTitulo();
        int cantidad = ejercicios.getCantidad();
        int series= ejercicios.getSeries();
        String cantidad_a = ejercicios.getCantidad_a();
        String series_a = ejercicios.getSeries_a();
        String gif = ejercicios.getGif();
        String video = ejercicios.getVideo();
        int texto = ejercicios.getTexto();

        // Guarda los datos del entrenamiento en SharedPreferences
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, which keeps the stored fields in place before the detail activity
        // is launched on the next lines.
        mEditor.commit();

        // Avanza a la DetailRutinasActivity
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        // The Intent is built from the application context but started from this activity, so the
        // new screen goes on this task's back stack.
        startActivity(i);
    }

    private void prepareWordsList() {

        // Each entry uses its exercise resource twice, a gif named after it, and the fixed values
        // "20" with hint_secs and "2" with hint_series; only the first argument and the exercise
        // resource change from one entry to the next.
        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        // The same first argument and exercise resource also appear in the five-exercise routine
        // screen, so that exercise is shared between the two routines.
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

    }

    // Menu en la ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los clicks sobre los elementos de la ActionBar (incluido el
        // botón Home/Up).

        int id = item.getItemId();

        // Shares the store link as plain text through a chooser and returns true, so the remaining
        // checks are skipped.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next have no return, so after the view intent is started control
        // goes on to the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent sitio = new Intent(Intent.ACTION_VIEW);
            sitio.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(sitio);
        }

        if (id == R.id.otrasapps) {
            Intent sitio = new Intent(Intent.ACTION_VIEW);
            sitio.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(sitio);
        }

        // The Up arrow enabled in onCreate arrives as android.R.id.home; finish closes this screen
        // and true marks the item as handled.
        if(item.getItemId()==android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Configura el anuncio de banner.
    private void setUpBottomBanner() {
        // Se carga el anuncio del banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd is called and both callbacks are empty, so ad events
        // cause no change here.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Publicidad
    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover a layout that has no banner view, although onCreate would already
        // have thrown in that case.
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Se destruye el banner.
        if (mBottomBanner != null ) {
            // Called after the superclass teardown to release the ad view; nothing touches the
            // banner after this.
            mBottomBanner.destroy();
        }
    }
}
