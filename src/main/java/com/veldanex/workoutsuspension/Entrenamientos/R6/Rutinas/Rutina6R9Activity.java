/*
 * Shows a longer routine as a single-column list of eighteen exercises, each set to one series,
 * under a header image, a duration label, an exercise count and a bottom banner ad. onCreate sets
 * up the labels, ad, toolbar, preferences and list, then fills the list as its last step. A row
 * tap goes to itemClicked, which looks the row up in wordsList, stores its fields under fixed keys
 * in the "spWords" preferences file and starts DetailRutinasActivity. Menu items share the store
 * link, open store pages or close the screen, and the lifecycle callbacks pass the activity's
 * state on to the banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R6.Rutinas;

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

public class Rutina6R9Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Handed to the ad request builder so that requests from the device with this ID get test ads;
     * the string is used as given.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Given this activity as its click listener in onCreate; it reports taps by adapter position.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the eighteen exercises; the adapter is built over this list, and itemClicked uses a
     * row's position as an index into it.
     */
    private List<Word> wordsList;
    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;
    /**
     * Bound to "spWords" in onCreate, before any click can arrive, so itemClicked can assume it is
     * set.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // Both header values are fixed here rather than derived from the list; "18" matches the
        // eighteen entries added in prepareWordsList only as long as the two are edited together.
        t_level.setText(R.string.minutos_25);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("18");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_6);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requires mBottomBanner to be found in the layout first, since setUpBottomBanner uses it
        // without a check.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Depends on setSupportActionBar having run on the line above; getSupportActionBar() is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // MODE_PRIVATE keeps the file to this app; the file name here must match the one used by
        // whatever reads the selection.
        mSharedPreferences =  getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // The RecyclerView's own size does not depend on its contents, which lets it avoid a full
        // re-measure on item changes.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //=============== controla el número de columnas ===============
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter and layout manager are attached, so the list is built last in
        // onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // For example a tap on the fourth row arrives as position 3 and selects the trx_04 entry;
        // positions outside 0..17 would throw IndexOutOfBoundsException.
        Word obj = wordsList.get(position);
        int titulo = obj.getTitulo();
        int cantidad = obj.getCantidad();
        int series = obj.getSeries();
        String cantidad_a = obj.getCantidad_a();
        String series_a = obj.getSeries_a();
        String gif = obj.getGif();
        String video = obj.getVideo();
        int texto = obj.getTexto();
        // A fresh editor per tap; all eight keys are overwritten together, so the file holds a
        // single exercise at a time.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() is synchronous, so the write completes before the detail screen is launched on
        // the next line.
        mEditor.commit();

        // Nothing is put in the Intent; the selection reaches the next screen only through the
        // keys stored above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Builds the entries in display order, trx_01 through trx_18. Every entry uses the same
     * pattern: an ID string, two string resources, a GIF file name, then the repetitions hint with
     * "15" and the series hint with "1".
     */
    private void prepareWordsList() {
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01,"trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02,"trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03,"trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("YydaGr2-88o", R.string.trx_04, R.string.trx_04,"trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.trx_05,"trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06,"trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07,"trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08,"trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09,"trx_09.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10,"trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11,"trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12,"trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13,"trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14,"trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15,"trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16,"trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17,"trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18,"trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        // Last of the eighteen entries; the count label set in onCreate has to change with any
        // entry added or removed here.
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share builds a plain-text ACTION_SEND with the store listing link, wraps it in a chooser
        // so the user picks the target app, and returns true.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // The two store-page branches start a viewing Intent but do not return, so execution
        // continues through the home check to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }
        // The home id is the up arrow turned on in onCreate; finish() closes this screen and
        // returns to the one below it.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Built with the test device registered, then loaded straight away; the listener is
        // attached after loadAd is called.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no further action on this screen.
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
        // Resumes the banner only after the superclass has resumed the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner so it stops its work while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed; nothing may use
        // mBottomBanner afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
