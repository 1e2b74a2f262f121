/*
 * Shows one workout routine as a single-column list of seven exercises, under a header, a toolbar
 * with a share menu, and above a bottom banner ad. onCreate sets up the header and banner, makes
 * the toolbar the action bar, creates the empty list and its adapter with this activity as click
 * listener, and finally adds the entries. Tapping a row copies that exercise's eight fields into
 * the "spWords" preferences, committed synchronously, and then opens DetailRutinasActivity, which
 * is how the choice reaches the next screen. The banner's lifecycle is driven from onPause,
 * onResume and onDestroy.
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
 * Routine 5 of Musculo2. Its own exercises are not known: it lists those of its nearest sibling,
 * R6M2Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R5M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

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
    private SharedPreferences mSharedPreferences;

    /**
     * The "7" set on t_nEjercicios is typed in by hand; it matches the seven adds in
     * prepareWordsList only as long as both are changed together.
     */
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("7");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);

        //Load the bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Initialize the toolbar
        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar() is used right after this, so this call has to come first; it is
        // what puts the up arrow and the R.string.rutinas5 title on mToolBar.
        setSupportActionBar(mToolBar);

        //Adding the ActionBar in the activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title resource and the class name are what set this screen apart from R4M2Activity;
        // the header text, image, count and exercise list are the same in both.
        getSupportActionBar().setTitle(R.string.rutinas5);

        //Init the SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // wordsList is both the adapter's source and the list itemClicked indexes, so a row's
        // position and its index here must refer to the same exercise.
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 makes the grid a single vertical column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    /**
     * Called from the adapter with the tapped row's position and used as a direct index into
     * wordsList. Valid positions are 0 to 6; any other value makes ArrayList.get throw
     * IndexOutOfBoundsException. Example: the first row, position 0, is the entry built from
     * R.string.trx_24.
     */
    @Override
    public void itemClicked(View view, int position) {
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
        // Each tap replaces all eight keys at once, so only the most recent exercise is stored.
        // The check marks of the routine list also live in "spWords", under "R1M4RutinaN" keys, so
        // any new key has to avoid those names.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() is synchronous, so all eight values are written before startActivity below
        // launches the next screen.
        mEditor.commit();

        //Start the DetailRutinasActivity
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the List of Word with the exercises of this routine
     */
    private void prepareWordsList() {

        // Each of the seven entries takes an opaque first string, one exercise string resource
        // given twice, a gif file name with the same number, and the reps and series hints with
        // "15" and "2". The add order is the display order and the index order used by
        // itemClicked.
        Word word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        // Last of the seven entries; adding or removing one also means changing the "7" written to
        // t_nEjercicios.
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Ids are compared one after another. Share returns true right away. The two store-page
     * branches start their ACTION_VIEW intent and continue on to the home check, so they end by
     * returning super's result. If no app handles the intent, startActivity throws
     * ActivityNotFoundException.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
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
        // The up arrow turned on in onCreate arrives as android.R.id.home; finish() ends this
        // activity and shows the previous one in the back stack.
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
        // addTestDevice marks the device with DEVICE_ID as a test device for this request, so that
        // device gets test ads.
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
        // Forwarding the activity's pause, resume and destroy to the banner stops its work while
        // hidden and frees it when the screen ends; the null check skips the call when the field
        // is null.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
