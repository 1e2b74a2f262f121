/*
 * Shows a two-column grid of exercises for one muscle group, with a bottom banner ad and an
 * interstitial ad from the Mobile Ads library. onCreate loads the banner, builds the first
 * interstitial, starts a scheduler that rebuilds the interstitial every 90 seconds, sets up the
 * toolbar and the grid, and then fills the list behind the grid. Tapping a cell writes that
 * exercise's fields to the spWords preferences, opens WordActivity and shows the current
 * interstitial. The banner follows the activity's resume, pause and destroy calls, and onDestroy
 * also stops the scheduler. The options menu offers sharing, two store pages and back navigation.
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

/**
 * Registered as the adapter's ClickListener in onCreate, so taps on grid cells arrive at
 * itemClicked.
 */
public class Ejercicio3Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {
    private Context mContext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ArrayList<Pair> piecesAndButtons;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    /**
     * Backs the grid. itemClicked uses the tapped position directly as an index here, so the order
     * of the adds in prepareWordsList is the order of the cells.
     */
    private List<Word> wordsList;
    RecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Runs the periodic interstitial refresh on its own single thread. It is created in onCreate
     * and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Passed to addTestDevice by both requestNewInterstitial and setUpBottomBanner. The first
     * request in prepareAd is built without it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    public Ejercicio3Activity() {
        this.piecesAndButtons = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);
        // The banner has to be looked up before setUpBottomBanner runs, because that method loads
        // into mBottomBanner and sets its listener.
        mBottomBanner =  (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        prepareAd(); // Anuncio Grande
        // Only one thread is used, so refresh ticks never overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // The first tick comes 90 seconds after onCreate and later ticks come every 90 seconds.
        // Ticks keep coming until onDestroy shuts the scheduler down.
        scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        // Información de registro.
                        Log.i("hello", "world");
                        // The tick body runs on the scheduler thread, so the ad work is posted to
                        // the main thread, where the Mobile Ads objects are created and loaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check only logs. prepareAd runs either way, so an
                                // interstitial that loaded but was never shown is also replaced by
                                // a new instance.
                                if (!mInterstitialAd.isLoaded()) {
                                    Log.d("TAG", " Interstitial not loaded");

                                }
                                prepareAd();
                            }

                        });


                    }
                }, 90, 90, TimeUnit.SECONDS);
        // itemClicked writes to this, so it must be set before any tap can reach that method,
        // which holds because it is set inside onCreate.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The toolbar stands in as the action bar, so getSupportActionBar in the next lines
        // returns it.
        setSupportActionBar(mToolBar = (Toolbar) findViewById(R.id.toolbar));
        // Pressing the up arrow arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_12);



        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is given wordsList while it is still empty. The entries are added by
        // prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a span count of 2, the 41 entries fill 21 rows, and the last row holds one cell.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);


        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();


    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, so itemClicked always shows
     * the newest instance. The new instance gets two load requests: a plain one here and then one
     * from requestNewInterstitial that carries DEVICE_ID.
     */
    public void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        requestNewInterstitial();
    }

    /**
     * This reuses whatever instance mInterstitialAd holds right now, so it has to run after
     * prepareAd has assigned the field.
     */
    private void requestNewInterstitial() {
        //Request de AdMob.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList without a bounds check, so it must
        // lie between 0 and wordsList.size() minus 1.
        Word mWord = wordsList.get(position);

        int wordid = mWord.getWord();
        int wordpos = mWord.getPartOfSpeech();
        String wordgif = mWord.getGif();
        int wordtexto = mWord.getTexto();
        String wordvideo = mWord.getVideo();


        // Store the selected exercise in preferences.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordid);
        mEditor.putInt("pos", wordpos);
        mEditor.putString("gif", wordgif);
        mEditor.putInt("texto", wordtexto);
        mEditor.putString("video", wordvideo);
        // commit writes synchronously, so the five values are saved before startActivity runs
        // below.
        mEditor.commit();

    // Redirige al Ejercicio.
        Intent intent = new Intent(getApplication(), WordActivity.class);
        startActivity
                (intent);
        // show runs after startActivity, on whichever interstitial prepareAd created last.
        mInterstitialAd.show();
    }

    private void prepareWordsList() {
        // This adds 41 entries, mWord through mWord40. Every entry passes R.string.musculo_12, the
        // same resource the toolbar title uses.
        Word mWord = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04);
        wordsList.add(mWord);
        Word mWord1 = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05);
        wordsList.add(mWord1);
        Word mWord2 = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06);
        wordsList.add(mWord2);
        Word mWord3 = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08);
        wordsList.add(mWord3);
        Word mWord4 = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09);
        wordsList.add(mWord4);
        Word mWord5 = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10);
        wordsList.add(mWord5);
        Word mWord6 = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12);
        wordsList.add(mWord6);
        Word mWord7 = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13);
        wordsList.add(mWord7);
        Word mWord8 = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14);
        wordsList.add(mWord8);
        Word mWord9 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15);
        wordsList.add(mWord9);
        Word mWord10 = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16);
        wordsList.add(mWord10);
        Word mWord11 = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20);
        wordsList.add(mWord11);
        Word mWord12 = new Word("R4repvKqAmw", R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33);
        wordsList.add(mWord12);
        Word mWord13 = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39);
        wordsList.add(mWord13);
        Word mWord14 = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45);
        wordsList.add(mWord14);
        Word mWord15 = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46);
        wordsList.add(mWord15);
        Word mWord16 = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47);
        wordsList.add(mWord16);
        Word mWord17 = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48);
        wordsList.add(mWord17);
        Word mWord18 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49);
        wordsList.add(mWord18);
        Word mWord19 = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50);
        wordsList.add(mWord19);
        Word mWord20 = new Word("_GCwqq-gKc4", R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51);
        wordsList.add(mWord20);
        Word mWord21 = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53);
        wordsList.add(mWord21);
        Word mWord22 = new Word("8bOE-awwvdc", R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62);
        wordsList.add(mWord22);
        Word mWord23 = new Word("BCW8kgr8D9c", R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65);
        wordsList.add(mWord23);
        Word mWord24 = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66);
        wordsList.add(mWord24);
        Word mWord25 = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67);
        wordsList.add(mWord25);
        Word mWord26 = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68);
        wordsList.add(mWord26);
        Word mWord27 = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69);
        wordsList.add(mWord27);
        Word mWord28 = new Word("loYlX3awwt0", R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70);
        wordsList.add(mWord28);
        Word mWord29 = new Word("oJr-W97tVWc", R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71);
        wordsList.add(mWord29);
        Word mWord30 = new Word("WG-n88Uwyls", R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72);
        wordsList.add(mWord30);
        Word mWord31 = new Word("RbeZLKiAk50", R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74);
        wordsList.add(mWord31);
        Word mWord32 = new Word("5P_54Ds7-D4", R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76);
        wordsList.add(mWord32);
        Word mWord33 = new Word("1uZfCPPS5Hk", R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77);
        wordsList.add(mWord33);
        Word mWord34 = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78);
        wordsList.add(mWord34);
        Word mWord35 = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79);
        wordsList.add(mWord35);
        Word mWord36 = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82);
        wordsList.add(mWord36);
        Word mWord37 = new Word("e84sxfF4Uv0", R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84);
        wordsList.add(mWord37);
        Word mWord38 = new Word("zVGzY3E61rs", R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85);
        wordsList.add(mWord38);
        Word mWord39 = new Word("C3TrNDt-qIY", R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87);
        wordsList.add(mWord39);
        Word mWord40 = new Word("1N6IO0p89mQ", R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90);
        wordsList.add(mWord40);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the view lookup in onCreate found no banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner's resources and stops the scheduler. The interstitial is not touched
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels the repeating task. Without this, ticks would keep posting prepareAd
        // calls for a destroyed activity.
        if (scheduler != null)
            scheduler.shutdownNow();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * The request is built with DEVICE_ID through addTestDevice. The listener is attached after
     * loadAd is called.
     */
    private void setUpBottomBanner() {
        //Request de AdMob.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so attaching this listener changes no behaviour yet. It marks
        // where code could react to the banner loading or closing.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Returning true makes the inflated main menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The id is compared against each menu action in turn. Only the share and home branches
        // return early.
        final int id = item.getItemId();

        if (id == R.id.action_share) {
            // A plain-text ACTION_SEND carrying this app's store page address, shown through a
            // chooser so the user picks the target app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // This branch and the next each open a store page and then fall through without returning.
        // They reach the home check, fail it, and end at the super call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }
        // This is the toolbar up arrow enabled in onCreate. Finishing the activity returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Any id not handled above is passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
