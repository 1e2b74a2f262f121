/*
 * Shows a second muscle group's exercises as a two-column grid and passes the tapped one to
 * WordActivity through the "spWords" shared preferences. onCreate sets up the bottom banner, the
 * first interstitial and a 90-second timer before the toolbar and adapter, then fills wordsList,
 * whose order fixes the positions itemClicked receives. A tap commits the entry's five fields
 * under fixed keys, starts WordActivity and shows the current interstitial. The timer keeps
 * replacing mInterstitialAd on the UI thread until onDestroy shuts it down.
 */
package com.veldanex.workoutsuspension.EjercicioNoEquipment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Ejercicio.adapter.RecyclerAdapter;
import com.veldanex.workoutsuspension.Ejercicio.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Ejercicio2Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {
    /**
     * Backs the grid; itemClicked indexes it with the adapter position.
     */
    private List<Word> wordsList;

    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();

    /**
     * Opened as "spWords" in private mode (0); each tap overwrites the stored selection.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;

    RecyclerAdapter adapter;

    private RecyclerView recyclerView;

    private Context mContext;
    /**
     * Reassigned on every prepareAd call, so a tap shows the newest instance.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Used as the test device in the banner request and in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    private ScheduledExecutorService scheduler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        // Looked up before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Ensures mInterstitialAd exists before the first tap, since the timer's first run comes
        // 90 seconds later.
        prepareAd();

        // This scheduler is shut down in onDestroy; until then it posts prepareAd calls every
        // 90 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Reload the interstitial every 90 seconds
        scheduler.scheduleAtFixedRate(new Runnable() {
            // Executes on the scheduler thread; the InterstitialAd is created and loaded only
            // inside the posted UI-thread block.
            public void run() {
                Log.i("hello", "world") ;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only logs; prepareAd replaces the interstitial whether or not it had
                        // loaded.
                        if (!mInterstitialAd.isLoaded()) {
                            Log.d("TAG", " Interstitial not loaded");
                        }
                        prepareAd();

                    }
                });
            }
        }, 90, 90, TimeUnit.SECONDS);

        sp = getSharedPreferences("spWords",0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_2);

        wordsList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);

        adapter = new RecyclerAdapter(getApplicationContext(),wordsList);

        recyclerView.setHasFixedSize(true);
        // Routes grid taps to itemClicked.
        adapter.setListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns: the 7 entries fill 4 rows, the last holding one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(adapter);

        // Filled after attachment; add order becomes grid position.
        prepareWordsList();

    }
    /**
     * Creates a new InterstitialAd for this activity and loads it twice: first with a plain
     * request, then with the test-device request from requestNewInterstitial.
     */
    public void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        requestNewInterstitial();

    }
    /**
     * Acts on the current mInterstitialAd, so it depends on prepareAd having just assigned it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public void itemClicked(View view, int position) {
        // For example, position 0 is the z18 entry and position 6 the z101 entry.
        Word word = wordsList.get(position);

        int e = word.getWord();
        int i = word.getPartOfSpeech();
        String g = word.getGif();
        int t = word.getTexto();
        String n = word.getVideo();

        // Writes the keys word, pos, gif, texto and video that WordActivity is started after.
        editor = sp.edit();
        editor.putInt("word",e);
        editor.putInt("pos",i);
        editor.putString("gif",g);
        editor.putInt("texto",t);
        editor.putString("video",n);

        // commit finishes the write synchronously before startActivity runs.
        editor.commit();
        Intent i1 = new Intent(getApplication(), WordActivity.class);
        startActivity(i1);
        mInterstitialAd.show();
    }

    /**
     * Adds 7 exercises tagged with R.string.musculo_2; the z18, z34, z56 and z59 entries reuse the
     * same strings and resources as in Ejercicio1Activity.
     */
    private void prepareWordsList(){

        Word word = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_2, "z18.gif", R.string.Desc_z18);
        wordsList.add(word);

        Word word1 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_2, "z34.gif", R.string.Desc_z34);
        wordsList.add(word1);

        Word word2 = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_2, "z56.gif", R.string.Desc_z56);
        wordsList.add(word2);

        Word word3 = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_2, "z59.gif", R.string.Desc_z59);
        wordsList.add(word3);

        Word word4 = new Word("ZcEpO65_OdU", R.string.z86, R.string.musculo_2, "z86.gif", R.string.Desc_z86);
        wordsList.add(word4);

        Word word5 = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_2, "z100.gif", R.string.Desc_z100);
        wordsList.add(word5);

        Word word6 = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_2, "z101.gif", R.string.Desc_z101);
        wordsList.add(word6);
    }


    /**
     * Mirrors onPause; the null check covers a missing banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Requests a banner ad with the test device; the empty listener callbacks leave load and close
     * events without effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The null check keeps shutdownNow from running when scheduler was never assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Event Handling for Individual menu item selected
     * Identify single menu item by it's id
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_share returns true here; action_versiongold and otrasapps launch their view
        // intent and then fall through to the home check and finally super.onOptionsItemSelected.
        switch (item.getItemId()) {

            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Sends this app's store listing address as plain text through a chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;

            case R.id.action_versiongold:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(intent);
        }

        switch (item.getItemId()) {

            case R.id.otrasapps:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));

                startActivity(intent1);

        }
        // The up arrow closes this activity with finish rather than starting another one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
