/*
 * Builds a routine screen whose list holds eighteen fixed entries, with the same header, ad banner
 * and share menu layout as its sibling routine activities. onCreate finds the views, requests the
 * banner ad, installs the toolbar, attaches the adapter and fills its list last. Tapping a row
 * makes itemClicked store the entry's fields under fixed keys in the "spWords" preferences and
 * then open DetailRutinasActivity with a bare Intent. The AdView is paused, resumed and destroyed
 * alongside the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R1.Rutinas;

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

public class Est2R1R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to addTestDevice in setUpBottomBanner so this device receives test ads rather than
     * live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Shared with the adapter at construction. itemClicked indexes it by the tapped position, so
     * the order of adds in prepareWordsList decides which entry each row opens.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private SharedPreferences mSharedPreferences;
    /**
     * Created again from mSharedPreferences on each tap in itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level, t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // Panel Información
        t_level = findViewById(R.id.t_level);
        // Header values are fixed. The count "18" is a literal that matches the eighteen adds in
        // prepareWordsList only as long as both are kept in step by hand.
        t_level.setText(R.string.est2_rutina_1);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("18");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_1);

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, since setUpBottomBanner calls loadAd on it without
        // a null check.
        setUpBottomBanner();


        // Activity title
        mToolBar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar so getSupportActionBar returns it. The up arrow enabled
        // below reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);

        // Mode 0 is MODE_PRIVATE. itemClicked writes the selected entry into this "spWords" file.
        mSharedPreferences = this.getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // Given the same list reference that prepareWordsList populates at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 turns the grid into a single vertical column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Populates the list after setAdapter, still inside onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position is used as a direct index into wordsList, so it must lie in 0..17. Any other
        // value would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        final int titulo = word.getTitulo();
        final int cantidad = word.getCantidad();
        final int series = word.getSeries();
        final String cantidad_a = word.getCantidad_a();
        final String series_a = word.getSeries_a();
        final String gif = word.getGif();
        final String video = word.getVideo();
        final int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        // Eight keys are written for every tap and replace whatever the previous tap stored, so
        // the file always describes only the latest chosen entry.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the write has finished, so the values are stored before
        // startActivity below runs.
        mEditor.commit();

        // The Intent has no extras; the detail screen depends on the preference keys above for its
        // content.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Adds eighteen entries in display order. Every Word is given a video id, one string resource
     * passed twice, a matching gif file name, hint_secs with "20", and hint_series with "1".
     */
    private void prepareWordsList() {
        final Word e1 = new Word("DZ3IEME3gsA",R.string.est_03, R.string.est_03, "est_03.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e1);
        final Word e2 = new Word("V5vSCrZca9A", R.string.est_12, R.string.est_12, "est_12.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e2);
        final Word e3 = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e3);
        final Word e4 = new Word("pkzm1ktbjrc", R.string.est_18, R.string.est_18, "est_18.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e4);
        final Word e5 = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e5);
        final Word e6 = new Word("wuLLSJ11SNY", R.string.est_25, R.string.est_25, "est_25.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e6);
        final Word e7 = new Word("imkco9_ui6o", R.string.est_26, R.string.est_26, "est_26.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e7);
        final Word e8 = new Word("Qb6Ysp9v7Wg", R.string.est_27, R.string.est_27, "est_27.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e8);
        final Word e9 = new Word("jNmo8GlcSVI", R.string.est_32, R.string.est_32, "est_32.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e9);
        final Word e10 = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e10);
        final Word e11 = new Word("3HSs4HsqyOk", R.string.est_38, R.string.est_38, "est_38.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e11);
        final Word e12 = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e12);
        final Word e13 = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e13);
        final Word e14 = new Word("4G_cnf3oEUk", R.string.est_49, R.string.est_49, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e14);
        final Word e15 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e15);
        final Word e16 = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e16);
        final Word e17 = new Word("v72avoBpAAE", R.string.est_57, R.string.est_57, "est_57.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e17);
        final Word e18 = new Word("5zN8G0CuqrY", R.string.est_58, R.string.est_58, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(e18);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true displays the menu_share items in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares a plain-text store link through a chooser and returns true to consume the
            // selection.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // The two store-page branches start an ACTION_VIEW Intent but do not return. Execution
        // continues through the home check and reaches super.onOptionsItemSelected.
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
        // Answers the up arrow enabled in onCreate by finishing this activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Banner inferior AdMob
     **/
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // To test in your own mDevice
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set after loadAd has already been issued. Both overrides are empty, so load and close
        // events cause no action.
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
        // Each lifecycle call on the banner is guarded in case findViewById returned null for the
        // banner view.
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
        // The banner is destroyed after super.onDestroy so its resources go together with the
        // activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
