/*
 * Presents day 1 of the R9 routine as a one-column list of four exercises, with a header image, a
 * toolbar menu and a bottom ad banner. onCreate builds the header, starts the banner, connects the
 * adapter with this activity as click listener and only then fills wordsList. Tapping a row copies
 * that Word into the "spWords" preferences with a synchronous commit before opening
 * DetailRutinasActivity. The Intent carries nothing, so the exercise reaches the detail screen
 * only through those preferences. The banner is resumed, paused and destroyed along with the
 * activity.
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
 * Day 1 of R9. Its own exercises are not known: it lists those of its nearest sibling,
 * R3Dia2Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R3Dia1Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;

    private Context mContext;

    /**
     * Marks that device as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level,t_nEjercicios;

    private RecyclerView mRecyclerView;
    /**
     * Handed to AdapterRutina and indexed by itemClicked, so its order is both the display order
     * and the tap mapping.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    AdapterRutina mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Typed in by hand to match the four Words prepareWordsList appends; this day lists four,
        // where days 18 and 19 list six.
        t_nEjercicios.setText("4");

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.rutina_9);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs the banner view assigned just above, since loadAd is called on it at once.
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Non-null because the toolbar was just set as action bar; the up arrow returns as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia1);


        // Target of the writes in itemClicked; the detail screen is opened without extras.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span, so the layout is a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter and listener are wired to this same list.
        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0..3; others throw IndexOutOfBoundsException. For example, the
        // second row is position 1, which writes the trx_03 entry.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // All eight keys are overwritten on each tap, so only the last exercise tapped remains.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Synchronous, so the write completes before DetailRutinasActivity is launched.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    private void prepareWordsList(){
        // Four entries, trx_01, trx_03, trx_05 and trx_07, each with reps "15" and series "4"
        // (days 18 and 19 use "3"); each gif file is named after its title resource.
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("71elshiqis0",R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15",R.string.hint_series,"4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the share menu.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Offers the store link as plain text through a chooser; true consumes the click.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.trainingapp");

            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trainingapppro"));
            startActivity(intent);

        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);

        }

        // The up arrow from onCreate lands here; returning true keeps super from handling it.
        if (item.getItemId() == android.R.id.home) {   // Este es el id del botón Atrás.
            Log.i("ActionBar", "Atrás!");
            finish();    // Este método sirve para volver al activity lanzador.
            return true;
        }

        // Items matched by none of the checks above get the default handling.
        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {
        // The test-device request is loaded first, then a listener with empty callbacks is
        // attached.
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
        // Guards against a banner onCreate never assigned; onPause and onDestroy carry the same
        // check.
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
        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
