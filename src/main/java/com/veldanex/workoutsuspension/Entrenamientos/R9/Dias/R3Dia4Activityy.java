/*
 * Lists five exercises for one training day and opens DetailRutinasActivity for whichever one is
 * tapped. onCreate sets the header, the banner and the toolbar, attaches AdapterRutina to a
 * one-column RecyclerView, and only then adds the exercises to wordsList. itemClicked copies the
 * chosen Word into the shared "spWords" preferences and then starts the detail screen, so those
 * keys are the only channel between the two screens. The menu handles share, two store pages and
 * up navigation, and the lifecycle callbacks keep the banner in step with the screen.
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
 * Day 4 of R9. Its own exercises are not known: it lists those of its nearest sibling,
 * R3Dia3Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R3Dia4Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Registered through addTestDevice so this device is served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Toolbar mToolBar;
    private Context mContext;
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    /**
     * Shared with the adapter by reference. It is empty until prepareWordsList runs at the end of
     * onCreate.
     */
    private List<Word> wordsList;
    /**
     * Assigned in onCreate and written on each tap. The file name matches the other day screens,
     * so a tap here overwrites their last stored exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Displayed count kept by hand. prepareWordsList adds exactly five entries.
        t_nEjercicios.setText("5");

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_9);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner set first, since the ad load starts inside setUpBottomBanner.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to call only because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.entrenamientos_dia4);



        mSharedPreferences = getSharedPreferences("spWords",
                Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter gets the application context and the still-empty list. Rows appear once
        // prepareWordsList has filled it and the first layout runs.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // The RecyclerView's own size does not depend on its contents, so changes to the items do
        // not force it to re-measure itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Called last, with no notify call. It works because layout happens after onCreate
        // returns.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Throws if the adapter reports a position that wordsList does not have.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Synchronous write. The detail screen is started only after all eight keys are on disk.
        mEditor.commit();

        // Explicit Intent with no extras. All data for the tapped exercise travels through
        // spWords.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {

        // Even-numbered exercises trx_08 to trx_16, all at 15 reps. The series count alternates:
        // "3", "4", "3", "4", "3".
        Word word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_share, whose item ids are the ones compared below.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share opens a chooser with the app's store link as plain text and consumes the click.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        /// *** VERSION PRO ****
        if (id == R.id.action_versiongold) {

            Intent proversion = new Intent(Intent.ACTION_VIEW);
            proversion.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
            startActivity(proversion);
        }
        // Opens the developer's store page with ACTION_VIEW. This branch also falls through
        // without returning.
        if (id == R.id.otrasapps) {
            Intent intentMarket2 = new Intent(Intent.ACTION_VIEW);
            intentMarket2.setData(Uri
                    .parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intentMarket2);
        }
        // The up arrow closes this screen and returns to the one beneath it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // One request tagged with the test device id. It is loaded only once, from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts banner refresh on return to the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources once the activity is being destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
