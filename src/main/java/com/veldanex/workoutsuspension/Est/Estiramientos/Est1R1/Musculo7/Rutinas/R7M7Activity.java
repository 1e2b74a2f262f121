/*
 * Lists a three-exercise stretching routine in one column, with a toolbar above and a banner ad
 * below. onCreate sets the header texts, starts loading the ad, makes this activity the adapter's
 * click listener and then fills wordsList. When a row is tapped, itemClicked reads the chosen Word
 * from that list, stores its fields under the "spWords" preferences and starts
 * DetailRutinasActivity. The menu handles sharing, two store links and Up navigation. The
 * lifecycle overrides forward pause, resume and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Rutinas;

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

public class R7M7Activity extends AppCompatActivity
        implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    /**
     * Shows the exercise count as a literal string, which must match the number of Words
     * prepareWordsList adds.
     */
    TextView t_nEjercicios;

    private Context mContext;
    private Toolbar mToolBar;

    private AdView mBottomBanner;
    /**
     * Attached to each ad request in setUpBottomBanner, so the device with this ID receives test
     * ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Holds the rows in display order; filled once by prepareWordsList and indexed by position in
     * itemClicked.
     */
    private List<Word> wordsList;

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // prepareWordsList adds three entries, so this text has to change whenever that count
        // changes.
        t_nEjercicios.setText("3");


        ImageView mImg_portada_rutina = (ImageView) findViewById(R.id.image);
        mImg_portada_rutina.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);

        // The action bar exists here because setSupportActionBar was just called; Up is handled in
        // onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        // Private "spWords" file; itemClicked overwrites the same keys on every tap, so it holds
        // only the most recently chosen exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Gets the application context and the same list that is filled at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A span count of 1 gives one item per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        // Called last, after the adapter and its click listener are in place, so the three Words
        // land in the list the adapter already holds.
        prepareWordsList();
    }

    /**
     * Valid positions are 0 to 2 for this routine; any other value makes wordsList.get throw
     * IndexOutOfBoundsException before anything is written.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word mWords = wordsList.get(position);

        int tit = mWords.getTitulo();
        int canti = mWords.getCantidad();
        int seri = mWords.getSeries();
        String canti_a = mWords.getCantidad_a();
        String seri_a = mWords.getSeries_a();
        String img = mWords.getGif();
        String vid = mWords.getVideo();
        int Desc = mWords.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", tit);
        mEditor.putInt("cantidad", canti);
        mEditor.putInt("series", seri);
        mEditor.putString("cantidad_a", canti_a);
        mEditor.putString("series_a", seri_a);
        mEditor.putString("gif", img);
        mEditor.putString("video", vid);
        mEditor.putInt("texto", Desc);
        // commit blocks until the eight values are written, so they are stored before the detail
        // activity starts; the Intent itself carries no extras.
        mEditor.commit();
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Adds the exercises in display order, each with a video identifier, title and description
     * resources, a gif name, "15" next to R.string.hint_secs and a series text next to
     * R.string.hint_series: "2", "1" and "2" for the three entries.
     */
    private void prepareWordsList() {


        Word mWord = new Word("l_7_rmnNufQ", R.string.est_20, R.string.Desc_est_20, "est_20.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(mWord);

        mWord = new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40,"est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(mWord);

        mWord = new Word("qov1p-z9yMs", R.string.est_10, R.string.Desc_est_10,"est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(mWord);
    }

    // menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the menu be displayed.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_share) {

            // Shares a plain-text link through a chooser and returns true so no later branch runs.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // Neither this branch nor the next returns, so after starting the view intent the method
        // continues to the home check and returns super's result.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent);
        }


        // finish closes this activity and returns the user to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts loading one request tagged with DEVICE_ID, then sets a listener whose two callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Keeps the banner ad in step with the activity lifecycle
    @Override
    protected void onResume() {
        super.onResume();


        // Skips the call if the layout had no banner and the field is null.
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
            // Frees the banner's resources; no AdView calls should follow.
            mBottomBanner.destroy();
        }
    }
}
