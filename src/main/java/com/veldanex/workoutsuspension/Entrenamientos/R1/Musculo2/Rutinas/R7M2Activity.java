/*
 * Shows a routine of fourteen exercise entries, made of the same seven exercises listed twice in
 * the same order, and opens a detail screen for the one tapped. onCreate sets the header, loads
 * the bottom banner ad, installs the toolbar and attaches a one-column RecyclerView to wordsList
 * before prepareWordsList fills it. Tapping a row calls itemClicked, which stores that entry's
 * fields in the "spWords" preferences and only then starts DetailRutinasActivity, so the hand-off
 * depends on that order. The options menu handles sharing, two store links and back navigation,
 * while the lifecycle methods keep the banner paused, resumed and destroyed together with the
 * screen.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo2.Rutinas;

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
 * Acts as the adapter's click listener once setListener(this) runs in onCreate; rows report their
 * position back through itemClicked.
 */
public class R7M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Our lovely adView
     */
    private AdView mBottomBanner;

    /**
     * mContext is a context for this class
     */
    private Context mContext;

    /**
     * mRecyclerView is a RecyclerView to show our list
     */
    private RecyclerView mRecyclerView;

    /**
     * mToolBar is the toolbar
     */
    private Toolbar mToolBar;

    /**
     * mRecyclerAdapter is a adapter for mRecyclerView
     */
    AdapterRutina mRecyclerAdapter;

    /**
     * mEditor is a SharedPreferences.Editor for update data
     */
    private SharedPreferences.Editor mEditor;

    /**
     * list of words
     */
    private List<Word> wordsList;

    /**
     * DEVICE_ID For testing ads on your device
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Bound in onCreate to the private "spWords" preferences file, which itemClicked overwrites on
     * each tap.
     */
    private SharedPreferences mSharedPreferences;

    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // A fixed literal rather than wordsList.size(); it agrees with the fourteen add calls in
        // prepareWordsList and has to be edited together with them.
        t_nEjercicios.setText("14");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);

        //Load the bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Initialize the toolbar
        mToolBar = findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below so that the up arrow and the
        // rutinas7 title are applied to this toolbar.
        setSupportActionBar(mToolBar);

        //Adding the ActionBar in the activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        //Init the SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 turns the grid into a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Called after the adapter is set; the adapter was given this same wordsList, and
        // itemClicked reads its positions from this list.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions run from 0 to 13. Because the second half repeats the first, positions 0
        // and 7 hold equal values, so tapping either stores the same preferences.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        //Put the values in the sharedPreferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the write is done, so the stored values exist before the detail
        // activity is launched right after.
        mEditor.commit();

        //Start the DetailRutinasActivity
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the List of Word with the exercises of this routine
     */
    private void prepareWordsList() {

        // Each entry gives a string id, two string resources, a gif file name, then
        // R.string.hint_reps with "15" and R.string.hint_series with "1"; every entry here uses
        // those same two literals. Add order is both display order and the index used by
        // itemClicked.
        Word word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);


        // The second pass repeats the seven entries above unchanged and in the same order, which
        // is what brings the list to fourteen rows.
        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_share supplies the options items; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Shares a plain-text store link through a system chooser and returns true, ending
        // handling for this item.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // The store-link items start an ACTION_VIEW activity without returning, so execution
        // continues through the home check and on to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent versionPro = new Intent(Intent.ACTION_VIEW);
            versionPro.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(versionPro);
        }
        if (id == R.id.otrasapps) {
            Intent versionPro = new Intent(Intent.ACTION_VIEW);
            versionPro.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(versionPro);
        }
        // android.R.id.home is the up arrow turned on in onCreate; finish closes this screen and
        // goes back to the one that started it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device so that device is served test ads; the ad
        // starts loading immediately and the attached listener's empty callbacks ignore load and
        // close events.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        // Pauses the banner together with the activity; the null check skips this if the view was
        // not found in the layout.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        // Resumes the banner once the activity is back in the foreground, matching the pause in
        // onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed; the view must not be used after this
        // call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
