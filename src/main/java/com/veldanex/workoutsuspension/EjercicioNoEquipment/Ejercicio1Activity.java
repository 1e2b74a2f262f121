/*
 * Shows one muscle group's exercises as a two-column grid and hands the tapped exercise to
 * WordActivity through shared preferences. onCreate wires the bottom banner, the first
 * interstitial, a background timer, the toolbar and the adapter, then fills wordsList, whose order
 * fixes the positions itemClicked receives. On a tap the entry's five fields are committed to the
 * "spWords" preferences under fixed keys, WordActivity is started and the current interstitial is
 * shown. The timer posts prepareAd to the UI thread every 90 seconds, replacing mInterstitialAd,
 * while the banner is paused, resumed and destroyed along with the activity lifecycle.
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

public class Ejercicio1Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {
    /**
     * Backs the grid; the adapter position passed to itemClicked is used directly as an index into
     * this list.
     */
    private List<Word> wordsList;

    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();

    /**
     * Opened as "spWords" in private mode (0) in onCreate; itemClicked writes the selected
     * exercise here.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;

   RecyclerAdapter adapter;

    private RecyclerView recyclerView;

    private Context mContext;
    /**
     * Replaced by a new instance on every prepareAd call, so itemClicked shows the most recently
     * created one.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both the banner request and the second interstitial request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    /**
     * Created in onCreate and shut down in onDestroy; its single thread only posts work to the UI
     * thread.
     */
    private ScheduledExecutorService scheduler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);
        // Must be found before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Creates the first interstitial now, so mInterstitialAd is set before any tap can reach
        // show in itemClicked; the timer only starts replacing it after 90 seconds.
        prepareAd();

        // The executor is held in a field so that it can be shut down in onDestroy.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Reload the interstitial every 90 seconds
        scheduler.scheduleAtFixedRate(new Runnable() {
            // Runs on the scheduler thread with a 90-second initial delay and period, e.g. at 90,
            // 180 and 270 seconds after onCreate; the ad object is only touched inside the
            // runOnUiThread block.
            public void run() {
                Log.i("hello", "world") ;

                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        // The load check only logs; prepareAd runs either way, so a loaded
                        // interstitial is replaced as well.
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
        // getSupportActionBar returns the toolbar installed on the previous line; the up arrow
        // enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_1);


        wordsList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);

        adapter = new RecyclerAdapter(getApplicationContext(),wordsList);

        recyclerView.setHasFixedSize(true);
      // Registers this activity so taps on grid cells reach itemClicked.
      adapter.setListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns: the 19 entries from prepareWordsList fill 10 rows, the last holding a
        // single cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached; the order of the adds becomes the grid positions.
        prepareWordsList();


    }
    /**
     * Builds a fresh InterstitialAd bound to this activity and issues two load requests on it: a
     * plain one here, then one with DEVICE_ID as test device through requestNewInterstitial.
     */
    public void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        requestNewInterstitial();

    }
    /**
     * Loads into whatever mInterstitialAd currently holds, so it must run after prepareAd has
     * assigned it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public void itemClicked(View view, int position) {
        // For example, position 0 is the z11 entry and position 18 the z105 entry.
        Word word = wordsList.get(position);

        int e = word.getWord();
        int i = word.getPartOfSpeech();
        String g = word.getGif();
        int t = word.getTexto();
        String n = word.getVideo();

        // The five values go under the keys word, pos, gif, texto and video, overwriting the
        // previous selection.
        editor = sp.edit();
        editor.putInt("word",e);
        editor.putInt("pos",i);
        editor.putString("gif",g);
        editor.putInt("texto",t);
        editor.putString("video",n);

        // commit writes synchronously, so the values are stored before WordActivity is started on
        // the next lines.
        editor.commit();
        Intent i1 = new Intent(getApplication(), WordActivity.class);
        startActivity(i1);
        mInterstitialAd.show();
    }
    /**
     * Adds 19 exercises in fixed order, each built from a string, a z-numbered name resource,
     * R.string.musculo_1, a gif file name with the same z-number and the matching Desc_ resource.
     */
    private void prepareWordsList(){

        Word word = new Word("FgA3zq0ygXE", R.string.z11, R.string.musculo_1, "z11.gif", R.string.Desc_z11);
        wordsList.add(word);

        Word word1 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_1, "z15.gif", R.string.Desc_z15);
        wordsList.add(word1);

        Word word2 = new Word("mDIeogZ8SYQ", R.string.z17, R.string.musculo_1, "z17.gif", R.string.Desc_z17);
        wordsList.add(word2);

        Word word3 = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_1, "z18.gif", R.string.Desc_z18);
        wordsList.add(word3);

        Word word4 = new Word("MXCiTkb6AOU", R.string.z21, R.string.musculo_1, "z21.gif", R.string.Desc_z21);
        wordsList.add(word4);

        Word word5 = new Word("hovRGLJPQtU", R.string.z23, R.string.musculo_1, "z23.gif", R.string.Desc_z23);
        wordsList.add(word5);


        Word word6 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_1, "z34.gif", R.string.Desc_z34);
        wordsList.add(word6);

        Word word7 = new Word("rOmAC7jScvU", R.string.z37, R.string.musculo_1, "z37.gif", R.string.Desc_z37);
        wordsList.add(word7);

        Word word8 = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_1, "z40.gif", R.string.Desc_z40);
        wordsList.add(word8);

        Word word9 = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_1, "z50.gif", R.string.Desc_z50);
        wordsList.add(word9);

        Word word10 = new Word("yadSyxuu0DA", R.string.z55, R.string.musculo_1, "z55.gif", R.string.Desc_z55);
        wordsList.add(word10);

        Word word11 = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_1, "z56.gif", R.string.Desc_z56);
        wordsList.add(word11);

        Word word12 = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_1, "z59.gif", R.string.Desc_z59);
        wordsList.add(word12);

        Word word13 = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_1, "z75.gif", R.string.Desc_z75);
        wordsList.add(word13);

        Word word14 = new Word("ua4CCDebjy0", R.string.z80, R.string.musculo_1, "z80.gif", R.string.Desc_z80);
        wordsList.add(word14);

        Word word15 = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_1, "z88.gif", R.string.Desc_z88);
        wordsList.add(word15);

        Word word16 = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_1, "z89.gif", R.string.Desc_z89);
        wordsList.add(word16);

        Word word17 = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_1, "z91.gif", R.string.Desc_z91);
        wordsList.add(word17);

        Word word18 = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_1, "z105.gif", R.string.Desc_z105);
        wordsList.add(word18);
    }


    /**
     * Resumes the banner paused in onPause; the null check covers a layout without
     * av_bottom_banner.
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
     * Loads the banner with a test-device request; both listener callbacks are empty, so load and
     * close events change nothing.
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
     * shutdownNow stops the 90-second ticks; the call relies on onCreate having assigned
     * scheduler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    /**
     * Event Handling for Individual menu item selected
     * Identify single menu item by it's id
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_share and the home case return true directly; action_versiongold and
        // otrasapps start their view intent and then continue past both switches, ending with the
        // result of super.onOptionsItemSelected.
        switch (item.getItemId()) {

            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is this app's store listing address, offered through a chooser.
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
         // The toolbar's up arrow finishes this activity instead of starting a parent screen.
         if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
