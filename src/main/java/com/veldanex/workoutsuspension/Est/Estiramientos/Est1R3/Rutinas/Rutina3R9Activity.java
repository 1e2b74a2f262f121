/*
 * Lists a stretching routine as one column of six hard-coded exercise entries, with a header
 * image, level text, a toolbar title from R.string.rutinas9 and a bottom ad banner. onCreate
 * builds the views and banner, attaches the RecyclerView adapter to wordsList, then fills that
 * list. A tap reaches itemClicked, which saves the entry's fields to the "spWords" preferences and
 * opens DetailRutinasActivity. The options menu covers sharing, two store pages and Up, and the
 * banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R3.Rutinas;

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

/**
 * Routine screen with seven-count header; it lists the exercises of its sibling
 * Rutina3R5Activity, using 12-second holds, under its own title.
 */
public class Rutina3R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Created over wordsList with this activity as listener, which is how taps reach itemClicked.
     */
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Filled only by prepareWordsList; its order is what adapter positions refer to.
     */
    private List<Word> wordsList;

    TextView t_level, t_nEjercicios;


    /**
     * AdMod test device ID
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, which would otherwise return null.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Header says 6, the number of entries prepareWordsList adds; the text is not computed
        // from the list.
        t_nEjercicios.setText("6");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_3);

        // Needed before setUpBottomBanner, which calls loadAd on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Initialize ads
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Works on the toolbar installed above; Up is handled by the android.R.id.home branch of
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // The sibling routine screens share this file and its keys, so the last tap on any of them
        // wins.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span means one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Entries are added after setAdapter, with no notify call afterwards.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position){
        // Valid positions are 0 to 5; anything else makes ArrayList.get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // New editor per tap; the eight keys are saved in one commit, so they always describe one
        // entry.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Synchronous commit, so the values are stored before startActivity runs.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Each entry has a video id, two string resources, a gif file name, R.string.hint_secs
        // with "12", and R.string.hint_series with a count, "3" for this entry and "2" for the
        // rest.
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "12", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("6jDmgQ3JGwE", R.string.est_29, R.string.est_29, "est_29.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu_share items.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Action Bar options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only share and home return true here; the store-page branches fall through to
        // super.onOptionsItemSelected.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // The chooser shows an app picker on every share.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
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

        // Back, leaving current activity
        if(item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            // Ends this screen, returning to the one that started it; the true below consumes the
            // event.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize the bottom Ad
     */
    private void setUpBottomBanner() {
        //Device id for ads
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Built with the test device id, so that device is served test ads.
        mBottomBanner.loadAd(adRequest);

        // Neither callback does anything, so ad events leave the screen unchanged.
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
        // Resumes the banner after the activity, matching the visible screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner's extra work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner; nothing uses it after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
