/*
 * Shows one day of a workout routine as a single-column list of exercises, with a banner ad, a
 * share menu and an up button. onCreate fills the header views, starts the banner load, sets up
 * the toolbar and RecyclerView, and as its last step calls prepareWordsList to append the 26
 * exercise entries. A row tap reaches itemClicked, which writes that entry's fields to the
 * "spWords" preferences and then opens DetailRutinasActivity with an Intent that carries no
 * extras. The banner is paused, resumed and destroyed along with the activity's own lifecycle.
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
 * Registers itself as the adapter's ClickListener, so row taps arrive in itemClicked together with
 * the adapter position.
 */
public class R3Dia30Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so ad requests from the
     * device with this id are served as test requests.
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
     * Holds the entries the adapter shows, indexed by the position passed to itemClicked; it stays
     * empty until prepareWordsList runs at the end of onCreate.
     */
    private List<Word> wordsList;
    /**
     * Opened in onCreate on the "spWords" file; itemClicked is the only method here that writes to
     * it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header views, image, banner, toolbar and list looked up below all come from this
        // layout, so it has to be set before any findViewById call.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This count is typed in by hand and is not derived from wordsList. prepareWordsList()
        // adds 26 items, so the label has to be edited whenever the list changes.
        t_nEjercicios.setText("26");

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_9);
        // Looked up before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The day label is what sets this screen apart from R3Dia3Activityy, which uses the same
        // layout, routine name and image.
        getSupportActionBar().setTitle(R.string.dia30);

        // MODE_PRIVATE limits the file to this app; R3Dia3Activityy opens the same file and writes
        // the same keys, so a selection from either screen overwrites the other's.
        mSharedPreferences = getSharedPreferences("spWords",
                Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter is built on the still-empty list; entries are only appended later, by
        // prepareWordsList.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached and only appends to wordsList, with no notify call on
        // the adapter.
        prepareWordsList();
    }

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

        // Each put replaces the value the previous tap stored under the same key, so these keys
        // hold only the latest selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and finishes before startActivity, so the values are stored
        // before the detail screen is launched; the Intent has no extras, and the selection
        // travels only through these keys.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    /**
     * Appends the 26 entries in display order, so list position n maps to the (n+1)th Word built
     * here. Each entry passes its trx string resource twice and has "15" after R.string.hint_reps
     * and "1" after R.string.hint_series. A second call would add a second copy instead of
     * replacing the list.
     */
    private void prepareWordsList() {

        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("YydaGr2-88o", R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12 , "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15 , "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("IOi_UpRf5a4", R.string.trx_19 , R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20 , R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21 , R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22 , R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("jgL64QfouPQ", R.string.trx_23 , R.string.trx_23, "trx_23.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24 , R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25 , R.string.trx_25, "trx_25.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26 , R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true after inflating makes the menu_share items appear in the toolbar.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds an ACTION_SEND plain-text Intent holding the store link and wraps it in a
        // chooser, so the user picks which app receives it.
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

            // ACTION_VIEW on a store URL opens it in whichever installed app handles that link.
            Intent proversion = new Intent(Intent.ACTION_VIEW);
            proversion.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
            startActivity(proversion);
        }
        if (id == R.id.otrasapps) {
            Intent intentMarket2 = new Intent(Intent.ACTION_VIEW);
            intentMarket2.setData(Uri
                    .parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intentMarket2);
        }
        // The up arrow enabled in onCreate finishes this activity, which returns to whatever is
        // below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Any item not handled above falls back to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // The request is built and loaded as soon as onCreate runs, so the banner starts fetching
        // before the list is filled.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
    protected void onResume(){
        super.onResume();
        // Forwards the resume to the AdView so the banner picks up its refresh again when the
        // screen returns.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView stops its refresh and activity while the screen is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner once the activity is being destroyed; it runs after
            // super.onDestroy.
            mBottomBanner.destroy();
        }
    }
}
