/*
 * Shows one workout routine as a list of two exercise entries, with a header, a toolbar menu and a
 * bottom ad banner. onCreate sets up the views, opens the "spWords" preferences and fills
 * wordsList for the single-column RecyclerView. Tapping a row runs itemClicked, which writes that
 * Word's fields to the preferences and then starts DetailRutinasActivity, which gets its data only
 * that way. The banner is paused, resumed and destroyed along with the activity.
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
 * Routine 9 of Musculo1. Its own exercises are not known: it lists those of its nearest sibling,
 * R8M1Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R9M1Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Given to addTestDevice so requests from that device are marked as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Read by the adapter for display and by itemClicked by position.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private AdView mBottomBanner;
    private Context mContext;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;

    /**
     * Hand-off store for the tapped exercise, opened in onCreate.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below exist only once this layout is set.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text, not wordsList.size(); it equals the two entries prepareWordsList adds.
        t_nEjercicios.setText("2");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);

        //enabling the ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Relies on mBottomBanner being assigned just above.
        setUpBottomBanner();

        //preparing Toolbar
        mToolBar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the up arrow and title set next apply to it.
        setSupportActionBar(mToolBar);
        // Show up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        //creating RecyclerView and populate
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Receives the empty list; it is filled at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //creating layout manager (vertical as default)
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list before the first layout pass; the adapter gets no notify call.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions here are 0 and 1.
        Word word = wordsList.get(position);

        int     titulo = word.getTitulo();
        int     cantidad = word.getCantidad();;
        int     series = word.getSeries();
        String  cantidad_a = word.getCantidad_a();;
        String  series_a = word.getSeries_a();
        String  gif = word.getGif();;
        String  video = word.getVideo();;
        int     texto = word.getTexto();;

        // Overwrites the same eight keys on every tap.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() finishes the write before the detail screen is started below.
        mEditor.commit();

        //moving to the detail activity
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        // The Intent has no extras; the data travels through "spWords".
        startActivity(i);
    }


    private void prepareWordsList() {
        // Two rows: trx_03 with "15" beside the reps hint and "6" beside the series hint, then
        // trx_17 with "15" and "5"; the order here is the display order.
        Word word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "6");
        wordsList.add(word);
        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "5");
        wordsList.add(word);
    }


    //Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the share menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // Sends the app's store link as plain text through a chooser.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            // Opens a store page; with no return here, control goes on to the home check and the
            // super call.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(i);
        }
        // The toolbar's up arrow; finish() leaves this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Requests from DEVICE_ID are flagged as test requests.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad starts loading in onCreate; the listener's callbacks are empty.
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
            // Banner resume, pause and destroy follow the activity's own callbacks.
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
            // Releases the banner; the null checks skip a banner never assigned.
            mBottomBanner.destroy();
        }
    }

}
