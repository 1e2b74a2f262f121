/*
 * Shows a fixed stretching routine of three exercises as a single-column list under a toolbar,
 * with a banner ad at the bottom. onCreate binds the header views, starts the ad load and connects
 * the adapter to this activity as its click listener, then fills the shared wordsList. When a row
 * is tapped, itemClicked reads that row from the same list, writes the exercise into the "spWords"
 * preferences and opens DetailRutinasActivity. The options menu offers sharing, two store links
 * and Up navigation. The lifecycle overrides pass pause, resume and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Rutinas;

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

public class R6M7Activity extends AppCompatActivity
        implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    /**
     * Shows the exercise count as literal text, so it must be kept equal to the number of entries
     * prepareWordsList adds.
     */
    TextView t_nEjercicios;

    private Context mContext;
    private Toolbar mToolBar;

    private AdView mBottomBanner;
    /**
     * Added to every request built in setUpBottomBanner, so ad requests from the device with this
     * ID are served as test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Holds the rows in display order; prepareWordsList fills it and itemClicked reads it by
     * position.
     */
    private List<Word> wordsList;

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // prepareWordsList adds exactly three Words, so adding or removing one there also means
        // changing this text.
        t_nEjercicios.setText("3");


        ImageView mImg_portada_rutina = (ImageView) findViewById(R.id.image);
        mImg_portada_rutina.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);

        // getSupportActionBar() is non-null here because setSupportActionBar was just given the
        // layout's toolbar; enabling Up makes the arrow arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);

        // Opened in private mode under "spWords"; itemClicked writes the selected exercise here,
        // so any screen that reads these keys must open the same file name.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Built with the application context and the same list object that prepareWordsList fills
        // at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A span count of 1 lays the grid out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        // Runs after the adapter is attached and its listener is set, so the rows are added to the
        // list the adapter was built with.
        prepareWordsList();
    }

    /**
     * position must be a valid index into wordsList (0 to 2 here), or get throws
     * IndexOutOfBoundsException; all eight fields of the tapped Word are copied before the detail
     * screen opens.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word mWords = wordsList.get(position);

        int tit = mWords.getTitulo();
        int canti = mWords.getCantidad();
        int seri = mWords.getSeries();
        String canti_a = mWords.getCantidad_a();
        String seri_a = mWords.getSeries_a();
        String img = mWords.getGif();
        String vid = mWords.getVideo();
        int Desc = mWords.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", tit);
        mEditor.putInt("cantidad", canti);
        mEditor.putInt("series", seri);
        mEditor.putString("cantidad_a", canti_a);
        mEditor.putString("series_a", seri_a);
        mEditor.putString("gif", img);
        mEditor.putString("video", vid);
        mEditor.putInt("texto", Desc);
        // commit writes synchronously, so all eight keys are stored before startActivity runs; the
        // Intent below carries no extras, so these keys are the only data passed on.
        mEditor.commit();
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Adds the three exercises in display order. Each Word takes a video identifier, title and
     * description resources, a gif file name and two resource/text pairs: R.string.hint_secs with
     * "15" and R.string.hint_series with "1" for every entry here.
     */
    private void prepareWordsList() {


        Word mWord = new Word("8iXx4yTqSSU", R.string.est_19, R.string.Desc_est_19, "est_19.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(mWord);

        mWord = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(mWord);

        mWord = new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40,"est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(mWord);
    }

    // menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated share menu visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_share) {

            // The share action sends a plain-text link through a chooser, so the user picks the
            // target app each time; returning true marks the item as handled.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // This branch and the next start a view intent but do not return, so control passes
        // through the remaining checks and ends with super.onOptionsItemSelected's result.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent);
        }


        // The Up arrow enabled in onCreate arrives with this ID; finish closes this screen and
        // returns to the previous activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one request tagged with DEVICE_ID and starts loading it, then attaches a listener
     * whose callbacks are empty, so ad loads and closes trigger nothing here.
     */
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Keeps the banner ad in step with the activity lifecycle
    @Override
    protected void onResume() {
        super.onResume();


        // Skips the call if findViewById found no banner in the layout.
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
            // Releases the banner when the activity is destroyed; it must not be used after this.
            mBottomBanner.destroy();
        }
    }
}
