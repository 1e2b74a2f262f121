/*
 * Presents one stretching routine as a one-column list of six entries under the rutinas2 title,
 * plus a banner ad and a share menu. onCreate sets up the header, the banner, the toolbar, the
 * "spWords" preferences and the adapter, and prepareWordsList fills the list last. A row tap
 * arrives at itemClicked through the adapter's listener; it stores the chosen Word's fields in the
 * preferences with commit, then starts DetailRutinasActivity. The banner follows the activity
 * through resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R3.Rutinas;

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
 * Shows one stretching routine as a one-column list; tapping an entry stores that exercise in
 * shared preferences and opens the detail screen, which reads it back from there. It lists
 * the exercises of its sibling Rutina3R3Activity under its own title.
 */
public class Rutina3R2Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;

    private SharedPreferences mSharedPreferences;
    /**
     * Set anew on each tap from mSharedPreferences.edit().
     */
    private SharedPreferences.Editor mEditor;

    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Shared by reference between the adapter and itemClicked; indexes are adapter positions.
     */
    private List<Word> wordsList;

    TextView t_level, t_nEjercicios;

    /**
     * AdMod test device ID
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    /**
     * Needed by setUpBottomBanner, so it is found before that call.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hand-written count that agrees with the six entries added below.
        t_nEjercicios.setText("6");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_3);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Initialize ads
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Gives the activity an action bar; getSupportActionBar on the next line depends on it.
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the title resource and this screen's class separate it from Rutina3R1Activity; both
        // lists hold the same six exercises.
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Same file and keys as the other routine screens, so all write into one place.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One column; the adapter is set after the layout manager and animator.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position){
        // Position must be 0 to 5; anything else throws IndexOutOfBoundsException.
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

        // Eight fixed keys: four ints and four strings taken from the Word; each tap overwrites
        // the last.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Writes synchronously so the values exist before startActivity runs; the Intent itself
        // carries no data.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // The first and third entries use "3" with hint_series, the others "2"; every entry uses
        // "15" with hint_secs.
        Word word = new Word("pkzm1ktbjrc", R.string.est_18, R.string.est_18, "est_18.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("uyuu4ur-XpY", R.string.est_08, R.string.est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        // Its GIF file name differs in pattern from the est_NN.gif names above.
        word = new Word("U01a8u2M8yw", R.string.est_35, R.string.est_35, "bosu35_.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_share; returning true displays it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Action Bar options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends a plain-text chooser with the app's store link and consumes the event.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Starts a store page viewer; without a return it continues to the home check and the
        // superclass.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // Back, leaving current activity
        if(item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize the bottom Ad
     */
    private void setUpBottomBanner() {
        //Device id for ads
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads with DEVICE_ID registered as a test device.
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so ad events change nothing here.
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
        // Null check protects against a banner that onCreate never reached.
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
            // Frees the banner after the activity's own teardown.
            mBottomBanner.destroy();
        }
    }
}
