/*
 * Lists four fixed exercises in one column under a header with the routine name, its image and an
 * exercise count, with a bottom banner ad and an options menu. onCreate wires the header, the
 * banner, the toolbar titled with the day-eight string, and the adapter, and then fills wordsList.
 * A tap makes itemClicked write the exercise's fields to "spWords" and start DetailRutinasActivity
 * with no extras. The banner is resumed, paused and destroyed together with the activity.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R10.Dias;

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
 * Day 8 of R10. Its own exercises are not known: it lists those of its nearest sibling,
 * R4Dia7Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4Dia8Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

    /**
     * Test-device ID given to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    /**
     * The adapter shows wordsList, and itemClicked indexes the same list, so the two must keep the
     * same order.
     */
    AdapterRutina mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // "4" matches the four entries added in prepareWordsList and has to be changed with them.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);

        // findViewById is generic here, so no cast is needed. The banner must be assigned before
        // setUpBottomBanner uses it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // This is non-null only after setSupportActionBar; the Up arrow is handled as
        // android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia8);

        // It must be opened before any tap, since itemClicked writes through it.
        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // A span count of 1 produces a single column of rows.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled after the adapter is set but still inside onCreate, before any row is laid out.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly and must be within 0..3 for the four entries.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad =  word.getCantidad();
        int series =  word.getSeries();
        String cantidad_a =  word.getCantidad_a();
        String series_a =  word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto=word.getTexto();

        // The same eight keys are overwritten on each tap, so only the last exercise tapped is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so the values are stored before the detail screen starts;
        // the returned boolean is ignored.
        mEditor.commit();

        // The intent has no extras; the detail screen gets the exercise only through the
        // preferences.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }

    /**
     * Adds the entries in display order. Each Word gets a video ID, the name resource twice, a GIF
     * file name, and the reps and series labels, each next to a value string; all four are 15
     * reps.
     */
    private void prepareWordsList() {
        // The first exercise gets 5 series, the other three 4 each.
        Word word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);


        // Returning true lets the menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share sends the store link as plain text through a chooser and returns true.
        if(id == R.id.action_share){
            Intent Intent1 = new Intent(Intent.ACTION_SEND);
            Intent1.setType("text/plain");
            Intent1.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(Intent1, "Share with"));


            return true;
        }
        else if(id == R.id.action_versiongold){

            // The store branches are exclusive with share and with each other, but neither
            // returns. After one runs, the home check still runs, and then super decides the
            // result.
            Intent intent4 = new Intent(Intent.ACTION_VIEW);
            intent4.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent4);

        }
        else if(id == R.id.otrasapps){

            Intent intent5 = new Intent(Intent.ACTION_VIEW);
            intent5.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent5);


        }

        // Up finishes this activity and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Other ids get the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks only call up to the superclass, so ad load and close events add no
        // behavior here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //*************************************
        // Resume the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Resumes the banner when the activity resumes.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //*************************************
        // Pause the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //*************************************
        // Destroy the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Frees the banner after super.onDestroy; the null check covers a banner that was
            // never assigned.
            mBottomBanner.destroy();
        }
    }
}
