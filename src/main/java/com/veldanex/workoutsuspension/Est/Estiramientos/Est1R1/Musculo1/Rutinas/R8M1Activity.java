/*
 * Shows a fixed routine of four stretching exercises in a single-column list under a toolbar, with
 * an ad banner at the bottom. onCreate wires the views, opens the "spWords" preferences and fills
 * wordsList last. Tapping a row calls itemClicked, which saves that Word's fields in the
 * preferences and then starts DetailRutinasActivity to show it. Menu actions share a link, open
 * store pages or finish the screen, and the lifecycle overrides pass pause, resume and destroy on
 * to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas;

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

import androidx.appcompat.app.ActionBar;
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

public class R8M1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Context mContext;
    private Toolbar mToolBar;

    /**
     * Handed to the ad request builder to flag that device as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Display order of the exercises; itemClicked treats the adapter position as an index here.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    /**
     * Its listener is this activity, so row taps reach itemClicked.
     */
    AdapterEstiramientos mRecyclerAdapter;

    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;

    /* Para guardar en SharedPreferences */
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned with a fresh editor on every click.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Typed in to match the four entries in prepareWordsList; changing that list means
        // updating this text.
        t_nEjercicios.setText("4");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        // Looked up before setUpBottomBanner, which uses the banner without a null check.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //** Se instancia el toolbar, se asocia a la activity y se le agrega nombre **/
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // get Actionbar
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is only non-null here because setSupportActionBar ran first; the up
        // arrow enabled here is handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.rutinas8);

        /* SharedPreferences */
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE); // Se crea el archivo "spwords" con sus propiedades

        // Empty when given to the adapter; filled by prepareWordsList at the end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Single column, because the span count is 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // A position past the end of the list would throw; the adapter draws positions from this
        // list.
        Word w = wordsList.get(position);
        int titulo = w.getTitulo();
        int cantidad = w.getCantidad();
        int series = w.getSeries();
        String cantidad_a = w.getCantidad_a();
        String series_a = w.getSeries_a();
        String gif = w.getGif();
        String video = w.getVideo();
        int texto = w.getTexto();

        //Abre shared preferences y añade la palabra que obtuvo el click

        mEditor = mSharedPreferences.edit();
        // Every click rewrites these same keys, so the preferences hold one exercise at a time.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit finishes writing before startActivity, so the detail screen sees this exercise.
        mEditor.commit();

        //Se abre Activity Detail, que lee la palabra clickeada de SharedPreferences
        startActivity(new Intent(this.getApplication(), DetailRutinasActivity.class));
    }



    private void prepareWordsList() {

        // Arguments are the video identifier, title and description resources, gif name, seconds
        // hint and value, series hint and value; the first three entries are 12 seconds for 2
        // series.
        Word word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.Desc_est_51, "est_51.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("DtLXSt0iyjA", R.string.est_50, R.string.Desc_est_50, "est_50.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        // The last entry drops to 1 series while keeping 12 seconds, so series counts differ
        // within this routine.
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "12", R.string.hint_series, "1");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only share and home return true; the store-page branches continue on and reach
        // super.onOptionsItemSelected.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            Intent intent7 = new Intent(Intent.ACTION_VIEW);
            intent7.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent7);
        }
        if (id == R.id.otrasapps) {
            Intent intent3 = new Intent(Intent.ACTION_VIEW);
            intent3.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent3);
        }
        // The up arrow finishes this activity, going back to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Builds a request with the DEVICE_ID test flag and loads it into the banner straight
        // away.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both overrides are empty, so the listener changes nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // callback when the banner is loaded and ready to be displayed
            }

            @Override
            public void onAdClosed() {
                // callback when user closes the ad
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null check around the banner; onCreate assigns it before any resume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Stops banner activity while this screen is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner after the superclass has handled destruction.
            mBottomBanner.destroy();
        }
    }
}
