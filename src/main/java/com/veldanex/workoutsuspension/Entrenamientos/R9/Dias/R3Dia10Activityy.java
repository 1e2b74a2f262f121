/*
 * Shows the Day 10 screen of routine 9: a header with the rutina9 text, a count and an image, a
 * one-column list of four fixed exercises, and a bottom ad banner. onCreate builds the views,
 * registers this activity as the adapter's click listener and then fills wordsList. itemClicked
 * reads the tapped Word from that same list, copies its eight fields into the "spWords"
 * preferences and opens DetailRutinasActivity with no extras, so the preferences are the only data
 * handed over. The options menu shares a text or opens Google Play pages, the Up arrow closes the
 * screen, and the lifecycle callbacks pass pause, resume and destroy on to the banner.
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
 * Day 10 of R9. Its own exercises are not known: it lists those of its nearest sibling,
 * R3Dia7Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R3Dia10Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Receives wordsList in onCreate and reports taps back to this activity through itemClicked.
     */
    AdapterRutina mRecyclerAdapter;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so a device matching it is
     * served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Taken fresh from mSharedPreferences on each tap and used only until the commit in
     * itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private RecyclerView mRecyclerView;
    /**
     * Backs the list. The adapter receives it, prepareWordsList fills it and itemClicked indexes
     * it by adapter position, so all three see the same order.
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
        // The count is a literal, not wordsList.size(). It matches the four entries added in
        // prepareWordsList and has to be changed by hand if that list changes.
        t_nEjercicios.setText("4");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_9);

        // The banner must be found before setUpBottomBanner, which calls loadAd on this field.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

// Obtener la ActionBar y establecerla a esta activity
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar has to come first; without it getSupportActionBar returns null and
        // setDisplayHomeAsUpEnabled throws.
        setSupportActionBar(mToolBar);
// Obtener el soporte de ActionBar
        ActionBar actionBar = getSupportActionBar();
// Colocar el botón Atrás en el ActionBar
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title resource is what names the day; the header text and image above belong to the
        // routine.
        actionBar.setTitle(R.string.dia10);

        //Obtenemos el Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords",0);
        // Mode 0 above is MODE_PRIVATE, and every tap rewrites the same "spWords" file.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the application context, while the layout manager below gets the
        // activity.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Declares that the RecyclerView's own size does not depend on its items, so item changes
        // do not resize the view itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter, and no change notification follows the four adds.
        prepareWordsList();

    }

    /**
     * Called by AdapterRutina with the tapped row's position, which indexes wordsList directly; a
     * position outside 0 to 3 throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        Word palabra = wordsList.get(position);
        int titulo = palabra.getTitulo();
        int cantidad = palabra.getCantidad();
        int series = palabra.getSeries();
        String cantidad_a = palabra.getCantidad_a();
        String series_a = palabra.getSeries_a();
        String gif=palabra.getGif();
        String video=palabra.getVideo();
        int texto=palabra.getTexto();


        // Each tap writes the same eight keys, so the file holds only the exercise tapped last.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit writes synchronously before startActivity runs, so the keys already hold this
        // exercise when the detail screen starts.
        mEditor.commit();

        // The intent carries no extras, so the exercise reaches DetailRutinasActivity only through
        // the preferences written above.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Adds four Word entries in display order: position 0 is the trx_19 entry and position 3 is
     * the trx_25 entry. They differ only in the first string, the trx resource passed twice and
     * the gif name, and all share hint_reps with "15" and hint_series with "4".
     */
    private void prepareWordsList() {
        Word word = new Word("IOi_UpRf5a4",R.string.trx_19,R.string.trx_19, "trx_19.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("WNcOTAtM6n4",R.string.trx_21,R.string.trx_21, "trx_21.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("jgL64QfouPQ",R.string.trx_23,R.string.trx_23, "trx_23.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("UH_BNBmGvnc",R.string.trx_25,R.string.trx_25, "trx_25.gif",R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(word);
    }

    //implementacion with the menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated share menu visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Compares the id with each action in turn. Only share and Up return true here; the two store
     * links start their activity and then reach the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String urlGooglePlay = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
            i.putExtra(Intent.EXTRA_TEXT, urlGooglePlay);
            // createChooser makes the system show the app picker every time instead of a saved
            // default.
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }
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
            // finish closes this screen and returns to whatever started it, rather than navigating
            // to a declared parent.
            finish();
            return true;
        }

        // Items not handled above, including the two store links, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one ad request and loads it into the banner. It runs once from onCreate, after
     * mBottomBanner has been found.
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
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner after the activity resumes, undoing the pause from onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner along with the activity so its resources are released; nothing uses it
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


}
