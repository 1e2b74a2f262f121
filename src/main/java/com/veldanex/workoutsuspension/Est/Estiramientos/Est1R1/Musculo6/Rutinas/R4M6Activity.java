/*
 * Shows a five-exercise stretching routine in a one-column list, topped by a muscle label, an
 * exercise count, an image, a toolbar titled with rutinas4 and an ad banner. onCreate wires the
 * views and adapter around wordsList, then prepareWordsList adds the entries. Tapping an entry
 * runs itemClicked, which stores that exercise in the "spWords" preferences and opens
 * DetailRutinasActivity to read them back. The menu handles sharing, two store links and up
 * navigation, while the lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo6.Rutinas;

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

public class R4M6Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    /**
     * Backs the adapter; item order here is the order shown and the index used by itemClicked.
     */
    private List<Word> wordsList;

    /**
     * Used only as the test-device argument in setUpBottomBanner within this class.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Must stay equal to the number of entries in prepareWordsList, five here, since nothing
        // computes it.
        t_nEjercicios.setText("5");

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs before the toolbar setup and depends on mBottomBanner having just been looked up.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Only valid after setSupportActionBar, which is what makes getSupportActionBar return
        // this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);

        // Mode 0 is Context.MODE_PRIVATE; DetailRutinasActivity reads the same "spWords" file, so
        // the name must match there.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // Span count 1 gives one item per row, a plain vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(layoutManager);
        // wordsList is empty at this point and is filled by prepareWordsList right after, within
        // the same onCreate.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //calling method to prepare word list
        prepareWordsList();
    }


    //Método (ClickListener) que obtiene datos y los almacena en el Shared preferences al hacer click en un item
    //para que los lea la actividad DetailRutinasActivity
    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter; with five entries, valid values are 0 to 4 and anything
        // else throws IndexOutOfBoundsException.
        Word p = wordsList.get(position);
        int titulo = p.getTitulo();
        int cantidad = p.getCantidad();
        int series = p.getSeries();
        String cantidad_a = p.getCantidad_a();
        String series_a = p.getSeries_a();
        String gif = p.getGif();
        String video = p.getVideo();
        int texto = p.getTexto();

        // A new editor per tap; the eight puts replace all keys from the previously chosen
        // exercise in one commit.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit blocks until the write is stored, so DetailRutinasActivity, started next, sees
        // the new values.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    //method to prepare words list
    private void prepareWordsList() {

        Word word;

        // Each entry carries a video identifier, title and description resources, a GIF file name
        // and two hint and value pairs; all use "12" after hint_secs, while hint_series is "2" for
        // this first entry and "1" for the other four.
        word = new Word("Qb6Ysp9v7Wg",R.string.est_27,R.string.Desc_est_27, "est_27.gif",R.string.hint_secs,"12",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("Qhm1gwpuJT8",R.string.est_31,R.string.Desc_est_31,"est_31.gif",R.string.hint_secs,"12",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("jNmo8GlcSVI",R.string.est_32,R.string.Desc_est_32, "est_32.gif",R.string.hint_secs,"12",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("gNMPV1MlQ-o",R.string.est_39,R.string.Desc_est_39,"est_39.gif",R.string.hint_secs,"12",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("THWOmmaZbug",R.string.est_45,R.string.Desc_est_45,"est_45.gif",R.string.hint_secs,"12",R.string.hint_series,"1");
        wordsList.add(word);

    }



    //Creating Options menu (right side)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the menu_share items in the toolbar.
        return true;
    }


    //Overriding onOptionItemSelected menu (right side)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        int id = item.getItemId();
        // Opens the system chooser with plain text to share and returns true to mark the event
        // handled.
        if (id == R.id.action_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        // Starts ACTION_VIEW on a store URI; like the branch below it, it does not return, so
        // execution continues to the home check and super.
        if (id == R.id.action_versiongold) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate sends android.R.id.home, and finish closes this screen.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atr\u00e1s!");

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * AdMob
     */

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // The callbacks have no body, so the banner's load and close events do nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed alongside the activity through these three
        // overrides.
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
