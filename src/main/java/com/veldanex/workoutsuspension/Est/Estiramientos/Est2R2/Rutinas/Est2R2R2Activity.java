/*
 * Builds the screen for one seven-step stretching routine as a single-column RecyclerView, with a
 * header showing the routine image and step count and a bottom banner ad. Control runs from
 * onCreate, which sets the header, banner and toolbar and binds the adapter to wordsList before
 * prepareWordsList fills it, to itemClicked, which saves the tapped Word to the "spWords"
 * preferences and opens DetailRutinasActivity. The saved preference keys are the only data handed
 * to that screen, since its intent has no extras. The menu offers sharing, two store pages and an
 * up arrow, and the lifecycle overrides pass resume, pause and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R2.Rutinas;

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

public class Est2R2R2Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    //ad
    private AdView mBottomBanner;
    /**
     * Registers this device id as a test device on the ad request, so it is served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level,t_nEjercicios;
    private Context mContext;

    private Toolbar mToolBar;
    /**
     * Shared between the adapter and itemClicked. It is empty when the adapter is created and
     * holds seven entries after prepareWordsList.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Opened once in onCreate. mEditor is taken from it fresh on each tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //findviewByid
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded, not computed from the list. It matches the seven entries prepareWordsList
        // adds and must be edited with them.
        t_nEjercicios.setText("7");
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.est2_rutina_2);

        //ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the AdView lookup, since setUpBottomBanner loads an ad on mBottomBanner at
        // once.
        setUpBottomBanner();

        mToolBar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Non-null because of setSupportActionBar on the previous line. Turning on the up arrow
        // makes android.R.id.home reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos2);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList=new ArrayList<>();
        mRecyclerView=(RecyclerView) findViewById(R.id.reciclador);
        // Takes the same list that prepareWordsList fills at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span per row gives a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is set. It appends to the list the adapter was given.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position)
    {
        // Valid positions are 0..6. Any other value makes get throw IndexOutOfBoundsException.
        Word selectedWord = wordsList.get(position);
        int titulo = selectedWord.getTitulo();
        int cantidad = selectedWord.getCantidad();
        int series = selectedWord.getSeries();
        String cantidad_a = selectedWord.getCantidad_a();
        String series_a = selectedWord.getSeries_a();
        String gif = selectedWord.getGif();
        String video = selectedWord.getVideo();
        int texto = selectedWord.getTexto();

        // Overwrites the same eight keys on every tap, so the file only ever holds the last
        // exercise chosen.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit saves synchronously, so the values are written before DetailRutinasActivity is
        // started. apply would return before the write finished.
        mEditor.commit();


        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    private void prepareWordsList(){

        // Entries one and four share their arguments, and so do two and three, so each of those
        // exercises appears twice as separate rows. Every entry here uses "1" with
        // R.string.hint_series and "20" with R.string.hint_secs.
        Word word = new Word("ydIw8LBEdWA", R.string.est_04,R.string.est_04,"est_04.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word);
        Word word2 = new Word("yId9RrCS2aM", R.string.est_55,R.string.est_55,"est_55.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word2);
        Word word3 = new Word("yId9RrCS2aM", R.string.est_55,R.string.est_55,"est_55.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word3);
        Word word4 = new Word("ydIw8LBEdWA", R.string.est_04,R.string.est_04,"est_04.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word4);
        Word word5 = new Word("ovXTARl9d9w", R.string.est_05,R.string.est_05,"est_05.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word5);
        Word word6 = new Word("tY2H-5ohi9Q", R.string.est_06,R.string.est_06,"est_06.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word6);
        Word word7 = new Word("7e3JrYVCCVI", R.string.est_13,R.string.est_13,"est_13.gif", R.string.hint_secs, "20",R.string.hint_series,"1");
        wordsList.add(word7);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu inflated from menu_share.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Build share message
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            // The chooser lists apps that accept plain text. The return marks the share item as
            // handled.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }
        // This and the next branch open a store page through a VIEW intent. With no return,
        // execution continues to the home check and super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {

            Intent versiongold = new Intent(Intent.ACTION_VIEW);
            versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(versiongold);
        }

        if (id == R.id.otrasapps) {

            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(otrasapps);
        }
        // The up arrow enabled in onCreate. finish ends this activity, so the previous screen on
        // the back stack is shown.
        if (item.getItemId()==android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The overridden callbacks have empty bodies, so neither a load nor a close changes
        // anything here.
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
    protected void onResume() {
        super.onResume();

        //ad
        if (mBottomBanner != null) {
            // Hands the activity's resume to the banner. It is skipped when the field is null.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //ad
        if (mBottomBanner != null) {
            // Pauses the banner while this activity is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //ad
        if (mBottomBanner != null) {
            // Releases the banner as the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}//fin
