/*
 * Shows one routine's fixed list of exercises and hands the tapped exercise to a detail screen.
 * onCreate fills the header texts and image, starts the bottom banner ad, installs the toolbar as
 * the action bar, then builds a one-column RecyclerView over wordsList and fills that list.
 * itemClicked copies the chosen Word's fields into shared preferences before starting
 * DetailRutinasActivity, with no Intent extras. The options menu offers sharing, store pages and
 * back navigation, and the lifecycle callbacks forward pause, resume and destroy to the ad view.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo4.Rutinas;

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
 * Routine 10 of Musculo4. Its own exercises are not known: it lists those of its nearest sibling,
 * R8M4Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R10M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;

    //Actualizar valores
    TextView t_level, t_nEjercicios;

    // Toolbar
    private Toolbar mToolBar;

    // AdView
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this
     * identifier are marked as test requests.
     */
    public static final String DEVICE_ID ="946BFE33D8DB70B5DC913567BC2473F3";

    // Now Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every tap in itemClicked; no editor stays open between taps.
     */
    private SharedPreferences.Editor mEditor;

    // Recycler View
    private RecyclerView mRecyclerView;

    // Adapter for RecyclerView
    AdapterRutina mRecyclerAdapter;

    // Words List
    private List<Word> wordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views inside this layout.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Actualizar valores
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count shown in the header; it matches the two entries added in
        // prepareWordsList and has to be changed by hand when that list changes.
        t_nEjercicios.setText("2");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.rutina_7);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar is what makes the following getSupportActionBar
        // calls return it rather than null.
        setSupportActionBar(mToolBar);

        //esto llama a la activity de volver Atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // The same file and mode that itemClicked writes into; Android creates the file on first
        // use.
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        // The adapter receives this same list instance while it is still empty; prepareWordsList
        // fills it at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        // Tells RecyclerView that changes to adapter content don't change its own size, so it can
        // skip a full relayout on item changes.
        mRecyclerView.setHasFixedSize(true);


        mRecyclerAdapter.setListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // for vertical Scrolling

        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));

        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs inside onCreate, before the first layout pass, so no notify call follows; items
        // added after the list is on screen would need one on the adapter to appear.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position is used directly as an index into wordsList, so a value outside 0 to size minus
        // 1 throws IndexOutOfBoundsException.
        Word wordObject = wordsList.get(position);
        int titulo = wordObject.getTitulo();
        int cantidad = wordObject.getCantidad();
        int series = wordObject.getSeries();
        String cantidad_a = wordObject.getCantidad_a();
        String series_a = wordObject.getSeries_a();
        String gif_a = wordObject.getGif();
        String video = wordObject.getVideo();
        int texto = wordObject.getTexto();
        // Each tap overwrites the same eight keys, so only the most recently tapped exercise is
        // stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif_a);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are stored before DetailRutinasActivity is
        // started on the next line.
        mEditor.commit();
        Intent nextActivity = new Intent(getApplication(),DetailRutinasActivity.class);
        startActivity(nextActivity);
    }

    /**
     * Adds the entries in display order; both share the rep string "15" and the series string "5".
     */
    private void prepareWordsList() {
        // TRX 1
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        // TRX 2
        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids from menu_share are matched in onOptionsItemSelected; returning true makes the
        // menu show.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Navegamos a compartir
        if (item.getItemId() == R.id.action_share){
            // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
            // accepts shared text.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String EnviarTexto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            i.putExtra(Intent.EXTRA_TEXT, EnviarTexto);
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        // Navegmaos a version gold
        if (item.getItemId() == R.id.action_versiongold){
            // This branch and the next one don't return, so after the view intent starts, control
            // continues through the remaining id checks and ends at super.onOptionsItemSelected.
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irApp);
        }

        // Navegamos a mas aplicaciones
        if (item.getItemId() == R.id.otrasapps){
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(irApp);
        }

        //Navegacion atras
        if (item.getItemId() == android.R.id.home){
            // The Up arrow enabled in onCreate arrives here as android.R.id.home; finish closes
            // this screen and returns to the one below it.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty overrides, so setting this listener adds no behaviour.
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
     * Called when leaving the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // mBottomBanner is assigned in onCreate; the check only matters if that lookup found no
        // view with that id.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }
}
