/*
 * Shows the second stretching routine of this group as a one-column list of seven exercise
 * entries, under a header, a title and a count. onCreate inflates the layout, loads the bottom ad,
 * installs the toolbar, and then attaches an adapter to the list before filling it. A tap goes to
 * itemClicked, which copies the chosen Word's fields into the "spWords" preferences and only then
 * opens DetailRutinasActivity, which gets no intent extras. Menu items share the app, open store
 * pages or go Up, and the ad banner is paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas;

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

import androidx.appcompat.app.ActionBar;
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

public class Est2R3R2Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;

    private AdView mBottomBanner;

    /**
     * Given to addTestDevice in setUpBottomBanner, so ads requested from that device are served as
     * test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;

    private Context mContext;

    /**
     * Both are set up lazily: the preferences in onCreate and the editor anew in each itemClicked
     * call.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;

    /**
     * Holds the seven entries in their display order; the positions passed to itemClicked index
     * directly into it.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must stay first, since every view lookup below depends on the inflated layout.
        setContentView(R.layout.activity_rutinas_ejercicios);

        // TEXTOS
        t_level = (TextView) findViewById(R.id.t_level);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_level.setText(R.string.est2_rutina_3);
        // The shown count is a fixed string that must be changed by hand whenever entries are
        // added to or removed from prepareWordsList; it matches the seven entries there now.
        t_nEjercicios.setText("7");

        // IMAGEN DE CABECERA
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_3);

        //Anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Depends on the banner lookup just above, because loadAd is called on mBottomBanner
        // inside the helper.
        setUpBottomBanner();


        // Set up the toolbar.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar is what makes getSupportActionBar return it, so that the Up
        // button and title can be set.
        setSupportActionBar(mToolBar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.estiramientos2);

        // This is the same preferences file the other routine screens write to; the last tap on
        // any of them decides what is stored.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The list handed over here is still empty; the adapter shows it as it stands once it is
        // filled below.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 turns the grid into a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled after setAdapter with no notify call, which works because it still runs inside
        // onCreate, before the first layout.
        prepareWordsList();
    }
    @Override
    public void itemClicked(View view, int position) {
        // Positions 0 to 6 are valid; List.get throws for any other value.
        Word temp = wordsList.get(position);
        int titulo_2 = temp.getTitulo();
        int cantidad_2 = temp.getCantidad();
        int series_2 = temp.getSeries();
        String cantidad_a_2 = temp.getCantidad_a();
        String series_a_2 = temp.getSeries_a();
        String gif_2 = temp.getGif();
        String video_2 = temp.getVideo();
        int texto_2 = temp.getTexto();

        mEditor = mSharedPreferences.edit();

        // Ints and strings go under fixed key names; two taps on different rows leave only the
        // second row's values behind.
        mEditor.putInt("titulo", titulo_2);
        mEditor.putInt("cantidad", cantidad_2);
        mEditor.putInt("series", series_2);
        mEditor.putString("cantidad_a", cantidad_a_2);
        mEditor.putString("series_a", series_a_2);
        mEditor.putString("gif", gif_2);
        mEditor.putString("video", video_2);
        mEditor.putInt("texto", texto_2);
        // commit blocks until the write is done, so the values are stored before startActivity
        // runs.
        mEditor.commit();

        // The intent is sent without extras, so the preferences are the only way the choice is
        // passed on.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);

        startActivity(intent);
    }

    private void prepareWordsList() {
        // Entries are added in the order of the add calls and not the variable numbers: position 0
        // is est_04, then est_55, est_55, est_04, est_05, est_06 and est_13, with est_04 and
        // est_55 each appearing twice. Every entry here ends with the value "1" after hint_series,
        // while the other routines use "2".
        Word word2 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word2);

        Word word0 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word0);

        Word word1 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word1);

        Word word3 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word3);

        Word word5 = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word5);

        Word word4 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word4);

        Word word8 = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word8);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/menu_share.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share ends handling with true; the pro-version and other-apps branches start their
        // intents and then go on to the final superclass call.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Share the app link
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) { // Show the pro version
            final Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(browserIntent1);

        }
        if (id == R.id.otrasapps) { // Show other apps
            final Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(browserIntent1);

        }

        // The Up button enabled in onCreate reports android.R.id.home; finish leaves this screen
        // and returns to the one that started it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // One request is built and loaded right away; both listener callbacks below are empty, so
        // loading or closing an ad leaves the screen unchanged.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward first checks that the banner is not null; it then pauses, resumes
        // or destroys the AdView in step with the activity.
        if (mBottomBanner != null) {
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
            mBottomBanner.destroy();
        }
    }

}
