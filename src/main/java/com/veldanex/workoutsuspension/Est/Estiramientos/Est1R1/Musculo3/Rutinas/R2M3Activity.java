/*
 * Shows the second stretching routine for this muscle group: five exercises in a single-column
 * list, plus a header, a toolbar with share and store links, and a bottom banner ad. onCreate
 * wires the views and the adapter, then fills the list. When a row is tapped, the exercise's
 * fields are committed to the private "spWords" preferences before DetailRutinasActivity is
 * started, so the detail screen finds them there rather than in the Intent. The banner is paused,
 * resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo3.Rutinas;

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

public class R2M3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private static final String TAG = "ActionBar";
    /**
     * The eight keys are shared with the other routine screens, so one tap anywhere replaces the
     * stored exercise. Readers must use these exact strings, whatever the constant names suggest.
     */
    private static final String SP_WORDS = "spWords",
            TITLE = "titulo", DESC = "cantidad", IMAGE = "series",
            DESC_A = "cantidad_a", IMAGE_A = "series_a",
            IMAGEN = "gif", DESCRIPCION = "video", TEXTO = "texto";
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private AdView mBottomBanner;
    /**
     * The same list object is passed to the adapter, and itemClicked indexes it by position.
     */
    private List<Word> wordsList;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;
    AdapterEstiramientos mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Must match the five rows prepareWordsList adds; the two are kept in step by hand.
        t_nEjercicios.setText("5");
        ImageView mImage;
        mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.est1_rutina_1);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Depends on mBottomBanner being found on the previous line; called with null, loadAd
        // would throw.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title resource is what distinguishes this routine screen from the others; layout,
        // level label and header image are the same.
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Opens the file in mode 0 (MODE_PRIVATE) that itemClicked writes to.
        mSharedPreferences = getSharedPreferences(SP_WORDS, 0);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter starts with an empty list. Its rows are added at the end of onCreate, into
        // this same object.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single span lays the exercises out one per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(R2M3Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        this.prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        // For example, position 1 is the est_13 row, so its series string "3" is stored under
        // "series_a" below.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The edits are collected and committed synchronously, so the detail activity started next
        // finds all eight values already stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(TITLE, titulo);
        mEditor.putInt(DESC, cantidad);
        mEditor.putInt(IMAGE, series);
        mEditor.putString(DESC_A, cantidad_a);
        mEditor.putString(IMAGE_A, series_a);
        mEditor.putString(IMAGEN, gif);
        mEditor.putString(DESCRIPCION, video);
        mEditor.putInt(TEXTO, texto);
        mEditor.commit();

        // This Intent only names the target class. The selection travels through the preferences.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);

    }

    /**
     * Each row pairs an exercise title with its Desc_ description resource, a gif name, "15" under
     * the seconds hint and a series count under the series hint. The counts are 4, 3, 4, 2, 4 in
     * insertion order.
     */
    private void prepareWordsList() {

        Word word = new Word("V5vSCrZca9A", R.string.est_12, R.string.Desc_est_12, "est_12.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        Word word1 = new Word("7e3JrYVCCVI", R.string.est_13, R.string.Desc_est_13, "est_13.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word1);

        Word word2 = new Word("nbjVR-l42RY", R.string.est_15, R.string.Desc_est_15, "est_15.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word2);

        Word word3 = new Word("odv9Dx2dkv0", R.string.est_16, R.string.Desc_est_16, "est_16.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("F1190s7XwEc", R.string.est_17, R.string.Desc_est_17, "est_17.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word4);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menú  de texto utilizando el XML
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share offers a plain-text store link through a chooser and returns true.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // Opening either store page does not return, so the method goes on to the home check and
        // returns the superclass result.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(intent);

        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }

        // Non-home items end in the superclass; the up arrow logs and finishes the activity.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Log.i(TAG, "Atrás!");
        finish();
        return true;

    }

    /**
     * Loads a banner request built with the test device, then sets a listener whose two overrides
     * do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // The banner resumes with the activity; it is skipped when the view was not found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner pauses while the activity is in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed when the activity is.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
