/*
 * Shows a fixed routine of four stretching exercises in a one-column list, with a header, a
 * toolbar and a bottom ad banner. onCreate builds the views, wires the adapter with this activity
 * as click listener, then fills the list. A tap copies that exercise's fields into the private
 * preferences file and opens the detail screen, so those preferences are the only channel between
 * the two screens. The options menu handles sharing, two store links and Up navigation, and the
 * lifecycle callbacks pass pause, resume and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas;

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

public class R9M1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Holds the exercises in display order; itemClicked indexes it directly with the adapter
     * position.
     */
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Shared with itemClicked, which writes the selected exercise's fields here before leaving
     * this screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level, t_nEjercicios;

    //AdMob Banner
    private AdView mBottomBanner;

    //My ID Test
    public static final String DEVICE_ID =  "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is set as literal text and matches the four items prepareWordsList adds.
        t_nEjercicios.setText("4");
        ImageView imagen =(ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // Every tap overwrites the same keys in this private file, so it only ever holds the most
        // recently chosen exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Registering this activity as listener routes each row tap to itemClicked with the row
        // position.
        mRecyclerAdapter.setListener(this );
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached, appending items in the order that click positions
        // refer to.
        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // Position 0 is the first item added in prepareWordsList, position 3 the last.
        Word w = wordsList.get(position);

        int titulo = w.getTitulo();
        int descripcion = w.getCantidad();
        int series = w.getSeries();
        String cantidad_a = w.getCantidad_a();
        String series_a = w.getSeries_a();
        String gif =w.getGif();
        String video =w.getVideo();
        int texto = w.getTexto();

        // The int values are string resource ids and the String values are plain text, so each
        // goes through the matching typed put call.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", descripcion);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and returns only when done, so the values are stored before
        // the detail screen is started below.
        mEditor.commit();

        //Navigate to the detail screen; the selected exercise is read from SharedPreferences
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    //Prepare the word list for recyclerview
    private void prepareWordsList() {
        Word item;
        // Every item uses the same seconds and series hint resources; only the text values differ,
        // "15" for each duration and "2" or "1" for the series.
        item = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(item);

        item = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(item);

        item = new Word("ovXTARl9d9w", R.string.est_05, R.string.Desc_est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(item);

        item = new Word("ydIw8LBEdWA", R.string.est_04, R.string.Desc_est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(item);
    }

    //Menú Superior
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    //Acción menú superior
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Comparing the item id picks the action; share returns true at once so no later check
        // runs.
        if (id == R.id.action_share)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // Wrapping the send intent in a chooser makes the system ask which app should receive
            // the text each time.
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // This branch and the next do not return, so control falls through the later checks and
        // ends at the superclass call.
        if (id == R.id.action_versiongold) {
            Intent goldversion = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goldversion);
        }

        if (id == R.id.otrasapps) {
            Intent mas = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(mas);
        }

        // The home id belongs to the Up arrow enabled in onCreate; finish closes this screen and
        // goes back to the one below it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request marks the given device as a test device, then the banner loads it.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
            // Destroying the banner releases its ad resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
