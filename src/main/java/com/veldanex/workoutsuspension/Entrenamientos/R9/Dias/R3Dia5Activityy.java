/*
 * Shows one fixed day of a workout routine: a header with a text, a count and an image, a bottom
 * ad banner, and a one-column RecyclerView of five exercise entries built in prepareWordsList.
 * onCreate must create wordsList and wire the adapter before prepareWordsList fills it, and the
 * adapter's row positions index straight into that list. A tap calls itemClicked, which copies the
 * chosen Word's fields into the private spWords preferences and then opens DetailRutinasActivity.
 * The options menu offers sharing, two store pages and up navigation, and the lifecycle overrides
 * pass resume, pause and destroy on to the banner.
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
import com.veldanex.workoutsuspension.Entrenamientos.R7.AdapterRutina;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing AdapterRutina.ClickListener lets the adapter report row taps back through
 * itemClicked once setListener(this) has run in onCreate.
 */
public class R3Dia5Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    AdapterRutina mRecyclerAdapter;
    /**
     * Used only by setUpBottomBanner, where it marks one device as a test device in the ad
     * request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private RecyclerView mRecyclerView;
    /**
     * Shared by the adapter and itemClicked: a tap's position is used as an index into this list,
     * so both must see the same entries in the same order.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private Context mContext;
    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // This count is a literal, not derived from wordsList, so it has to be kept equal to the
        // number of entries prepareWordsList adds, here 5.
        t_nEjercicios.setText("5");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_9);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner dereferences mBottomBanner, so it must run after the findViewById
        // above.
        setUpBottomBanner();

// Obtener la ActionBar y establecerla a esta activity
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
// Obtener el soporte de ActionBar
        ActionBar actionBar = getSupportActionBar();
// Colocar el botón Atrás en el ActionBar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.dia5);

        //Obtenemos el Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords",0);
        // The preferences opened just above (mode 0, private to the app) are the ones itemClicked
        // later writes the selected exercise into.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Without this listener, taps on rows would never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter; the entries go into wordsList, the same list itemClicked reads by
        // position.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // The position comes from the adapter; get throws IndexOutOfBoundsException for anything
        // outside 0 to 4 here.
        Word palabra = wordsList.get(position);
        int titulo = palabra.getTitulo();
        int cantidad = palabra.getCantidad();
        int series = palabra.getSeries();
        String cantidad_a = palabra.getCantidad_a();
        String series_a = palabra.getSeries_a();
        String gif=palabra.getGif();
        String video=palabra.getVideo();
        int texto=palabra.getTexto();


        // Each tap overwrites the same eight keys in spWords, so only the latest selection is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit writes synchronously, so the values are stored before startActivity runs, unlike
        // apply, which writes in the background; its boolean result is ignored.
        mEditor.commit();

        // The Intent carries no extras; the only record of the chosen exercise is the set of
        // spWords keys written above.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * The order of the adds fixes the row order, so position 0 is the trx_09 entry and position 4
     * the trx_17 one. Each Word gets the same string resource as its second and third arguments,
     * and the quoted counts follow the hint_reps and hint_series resources.
     */
    private void prepareWordsList() {
        Word word = new Word("YzOvnvRDBLQ",R.string.trx_09,R.string.trx_09, "trx_09.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("Fk57kheTfgQ",R.string.trx_11,R.string.trx_11, "trx_11.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13, "trx_13.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo",R.string.trx_15,R.string.trx_15, "trx_15.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("bbwHnc35guY",R.string.trx_17,R.string.trx_17, "trx_17.gif",R.string.hint_reps,"15",R.string.hint_series,"3");
        wordsList.add(word);


    }

    //implementacion with the menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu_share items visible; their selections arrive in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Returning true consumes the share choice, so the later checks are skipped.
        if (id == R.id.action_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String urlGooglePlay = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
            i.putExtra(Intent.EXTRA_TEXT, urlGooglePlay);
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }
        // This branch and the next have no return, so after starting the view Intent control falls
        // to the home check, fails it and returns the result of super.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(i);
        }
        //Una vez que se hace click sobre la flecha para atrás se realiza el control con ID 16908332
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar","Atrás!");
            finish();
            return true;
        }

        // Reached for any id not consumed above, including the two store-page branches.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one banner ad each time onCreate runs; the listener is attached after loadAd has been
     * called.
     */
    private void setUpBottomBanner() {
        // Request a new ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner with the ad request.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecycle events.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events leave the screen unchanged.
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

        // onResume and onPause forward to the banner so that its work pauses and restarts along
        // with the screen.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null){
            // Releases the banner when the activity ends; this runs after super.onDestroy.
            mBottomBanner.destroy();
        }
    }


}
