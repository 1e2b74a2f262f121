/*
 * Shows one workout routine as a fixed list of fifteen exercise entries, with a header, a toolbar
 * menu and a bottom ad banner. onCreate builds the views, opens the "spWords" preferences and
 * fills wordsList, which the RecyclerView adapter shows in a single column. A tap comes back
 * through itemClicked, which copies the chosen Word's fields into those preferences and only then
 * opens DetailRutinasActivity, so the preferences are the hand-off between the two screens. The
 * banner follows the activity through onResume, onPause and onDestroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo1.Rutinas;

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
 * Routine 4 of Musculo1. Its own exercises are not known: it lists those of its nearest sibling,
 * R6M1Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4M1Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that one device are marked
     * as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Backing data for the adapter and the lookup table for itemClicked: a position the adapter
     * reports is used directly as an index into this list.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private AdView mBottomBanner;
    private Context mContext;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;

    /**
     * The "spWords" store, opened in onCreate; itemClicked writes the selected exercise into it
     * for the detail screen to read.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Obtained fresh from edit() on each tap, so it carries no state from one tap to the next.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below depend on this layout being set first; without it they
        // return null and the setText calls throw.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded rather than taken from wordsList.size(); it matches the 15 entries
        // prepareWordsList adds, so change both together.
        t_nEjercicios.setText("15");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);


        //enabling the ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the assignment above, because setUpBottomBanner uses mBottomBanner at
        // once.
        setUpBottomBanner();

        //preparing Toolbar
        mToolBar = findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar lets the getSupportActionBar calls below reach
        // it; the up arrow they enable arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolBar);
        // Show up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);

        // Mode 0 is Context.MODE_PRIVATE; this must be opened before any tap can reach
        // itemClicked.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        //creating RecyclerView and populate
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the list while it is still empty; prepareWordsList fills this same list
        // object at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //creating layout manager (vertical as default)
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter but still inside onCreate, before the first layout pass, so all
        // fifteen entries are in place when the list first draws; no notify call is made.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter and indexes wordsList directly, so it must lie
        // within 0 to 14 here.
        Word word = wordsList.get(position);

        int     titulo = word.getTitulo();
        int     cantidad = word.getCantidad();;
        int     series = word.getSeries();
        String  cantidad_a = word.getCantidad_a();;
        String  series_a = word.getSeries_a();
        String  gif = word.getGif();;
        String  video = word.getVideo();;
        int     texto = word.getTexto();;

        // All eight keys are overwritten on every tap, so the detail screen sees only the most
        // recently tapped entry.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously, so the values are stored before startActivity below opens
        // the screen that reads them.
        mEditor.commit();

        //moving to the detail activity
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        // No extras go on the Intent; the detail screen gets the exercise only through the
        // "spWords" preferences.
        startActivity(i);
    }


    private void prepareWordsList() {
        // Entries are added in display order: five exercises (trx_18, trx_17, trx_16, trx_03,
        // trx_13) repeat as three identical rounds, 5 × 3 = 15 rows, each with "15" beside the
        // reps hint and "1" beside the series hint.
        Word word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        // Second round: the same five entries again, in the same order.
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        // Third and last round, bringing the list to 15 entries.
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);
    }

    //Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // ACTION_SEND with text/plain shares the app's store link; the chooser asks the user
            // for a target app each time.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            // Opens a store page in whatever app handles the URL; after it starts, control goes on
            // through the later checks and ends in the super call.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(i);
        }
        // finish() closes this screen and returns to the one beneath it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Only the DEVICE_ID device is marked as a test device; other devices make normal
        // requests.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad starts loading here in onCreate; the listener attached next has empty callbacks.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed here, paused in onPause and destroyed in onDestroy, so its
            // work follows the activity's state.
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
            // Releases the banner with the activity; the null checks skip a banner that was never
            // assigned.
            mBottomBanner.destroy();
        }
    }

}
