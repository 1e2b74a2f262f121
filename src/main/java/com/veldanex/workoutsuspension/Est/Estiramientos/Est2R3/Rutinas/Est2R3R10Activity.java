/*
 * Shows one stretching routine as a single-column list of six exercises, under a header image, a
 * title, a level text and an exercise count. onCreate builds the screen and fills the list. A tap
 * on an exercise runs itemClicked, which writes that exercise's fields into the "spWords"
 * preferences file and then opens DetailRutinasActivity, so the preference keys are the only
 * channel between the two screens. The toolbar menu offers sharing, two store links and Up
 * navigation. A bottom ad banner is loaded once and then paused, resumed and destroyed along with
 * the activity.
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

public class Est2R3R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;

    private Context mContext;

    /**
     * Opened once in onCreate on the "spWords" file; itemClicked takes a fresh editor from it on
     * every tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;

    /**
     * Filled once by prepareWordsList; the adapter's item positions index straight into it, so its
     * order is the on-screen order.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, since the views only exist once the
        // layout is inflated.
        setContentView(R.layout.activity_rutinas_ejercicios);

        // TEXTOS
        t_level = (TextView) findViewById(R.id.t_level);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_level.setText(R.string.est2_rutina_3);
        // The count is a literal and is not derived from wordsList, so it must be kept equal by
        // hand to the six entries added in prepareWordsList.
        t_nEjercicios.setText("6");

        // IMAGEN DE CABECERA
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_3);

        //Anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after the banner lookup because setUpBottomBanner calls loadAd on mBottomBanner
        // straight away.
        setUpBottomBanner();


        // Set up the toolbar.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the support action bar first, or getSupportActionBar
        // below would not return it.
        setSupportActionBar(mToolBar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.estiramientos10);

        // The same file name is used by every routine screen here, so each tap overwrites the keys
        // written by the previous one.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets this same list object while it is still empty; the entries are added
        // later in onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a plain one-column vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter is attached and with no notify call afterwards; the entries
        // show because they are added before the list is first laid out.
        prepareWordsList();
    }
    @Override
    public void itemClicked(View view, int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to 5, so the position
        // must come from the adapter's own six rows.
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

        mEditor.putInt("titulo", titulo_2);
        mEditor.putInt("cantidad", cantidad_2);
        mEditor.putInt("series", series_2);
        mEditor.putString("cantidad_a", cantidad_a_2);
        mEditor.putString("series_a", series_a_2);
        mEditor.putString("gif", gif_2);
        mEditor.putString("video", video_2);
        mEditor.putInt("texto", texto_2);
        // commit writes synchronously, so the values are on disk before the detail screen is
        // started and can read them.
        mEditor.commit();

        // The intent carries no extras, so the chosen exercise reaches the detail screen only
        // through the preference keys written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);

        startActivity(intent);
    }

    /**
     * Each entry holds a video id, the same string resource twice, a gif file name, and two
     * hint-resource and value-string pairs; every entry here uses hint_secs with "20" and
     * hint_series with "2".
     */
    private void prepareWordsList() {
        Word word0 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word0);

        Word word1 = new Word("yId9RrCS2aM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);

        // Positions follow the order of the add calls and not the variable numbers, so this entry
        // (est_06) sits at position 3, since there is no word3.
        Word word4 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word5);

        Word word6 = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word6);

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
        // Only action_share and home return true directly; the two store-link branches fall
        // through to the final superclass call.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Share the app link
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            // The chooser lets the user pick which app receives the plain-text link, with "Share
            // with" as its title.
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

        // Up in the action bar closes this screen with finish, which returns to whatever activity
        // started it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Built fresh on each call and loaded immediately; the banner's size and ad unit come from
        // the layout XML.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on this screen.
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
        // The null checks keep these lifecycle forwards from failing if the banner view was not
        // found; pause, resume and destroy keep the ad's activity in step with the screen.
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
