/*
 * Shows a three-exercise stretching routine as a single-column list with a toolbar and a bottom
 * banner ad. onCreate fills the header, starts the ad load, registers this activity as the
 * adapter's click listener and finally populates wordsList. itemClicked resolves a tapped row
 * against that list, persists the exercise under the "spWords" preferences and launches
 * DetailRutinasActivity. Menu items share the app, open store pages or navigate Up. Lifecycle
 * callbacks keep the banner paused, resumed and destroyed with the activity.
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

public class R8M7Activity extends AppCompatActivity
        implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    /**
     * Shows the exercise count as literal text, tied to the three Words added in prepareWordsList.
     */
    TextView t_nEjercicios;

    private Context mContext;
    private Toolbar mToolBar;

    private AdView mBottomBanner;
    /**
     * Passed to each ad request built in setUpBottomBanner so that this one device gets test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Holds the row data in display order; its index is the position that itemClicked receives.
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
        // Must stay equal to the number of entries in prepareWordsList, which is three here.
        t_nEjercicios.setText("3");


        ImageView mImg_portada_rutina = (ImageView) findViewById(R.id.image);
        mImg_portada_rutina.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);

        // Safe to dereference here only because setSupportActionBar ran just before; the Up arrow
        // is handled as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // itemClicked writes here under fixed keys, so each tap replaces the previous selection
        // rather than adding to it.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Receives the list before it has any entries; prepareWordsList fills it at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A span count of 1 makes the grid a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        // Must run after wordsList is created, or add would fail on a null list.
        prepareWordsList();
    }

    /**
     * position has to fall in 0 to 2 here; otherwise wordsList.get throws and no preferences are
     * written.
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
        // commit is synchronous, so the stored values exist before DetailRutinasActivity starts;
        // the Intent passes no extras of its own.
        mEditor.commit();
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Adds three Words in display order; each carries a video identifier, title and description
     * resources, a gif name, "15" paired with R.string.hint_secs and "3" paired with
     * R.string.hint_series.
     */
    private void prepareWordsList() {


        Word mWord = new Word("l_7_rmnNufQ", R.string.est_20, R.string.Desc_est_20, "est_20.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(mWord);

        mWord = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30,"est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(mWord);

        mWord = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39,"est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(mWord);
    }

    // menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the inflated menu.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_share) {

            // A chooser lets the user pick the app that receives the plain-text link; returning
            // true ends handling here.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // These two store-link branches do not return, so the method goes on to the home check and
        // ends with super.onOptionsItemSelected.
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


        // Up navigation finishes this activity instead of starting a new parent instance.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts loading one request tagged with DEVICE_ID, then attaches a listener with empty
     * callbacks, so ad events trigger nothing here.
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


        // The null check covers a layout with no banner view.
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
            // Releases the ad view when the activity ends; the field is not used afterwards.
            mBottomBanner.destroy();
        }
    }
}
