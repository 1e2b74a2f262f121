/*
 * Lists the exercises of one routine 4 session in a single-column RecyclerView, under a header
 * with level text, an exercise count and an image, and shows a banner ad at the bottom. onCreate
 * fills the header, loads the banner, sets up the toolbar, opens "spWords" and binds the adapter
 * before prepareWordsList adds the three entries. itemClicked stores the tapped entry's fields
 * under fixed keys, then starts the detail screen. The banner follows the activity's resume, pause
 * and destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R4.Rutinas;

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
 * Routine 10 of R4. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina4R9Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina4R10Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterRutina mRecyclerAdapter;

    //Banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        //Resources
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Set by hand to "3", the number of entries prepareWordsList adds; keep the two equal when
        // the list changes.
        t_nEjercicios.setText("3");
        ImageView imageViewSerie = findViewById(R.id.image);
        imageViewSerie.setImageResource(R.drawable.rutina_4);


        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view has to be found first, since setUpBottomBanner loads straight into
        // mBottomBanner.
        setUpBottomBanner();


        //ToolBar
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //para el botón atrás
        getSupportActionBar().setTitle(R.string.rutinas10); //título


        //SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);


        //Recycler
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets wordsList while it is still empty; prepareWordsList fills that same
        // list later in onCreate, before the first layout pass.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

    }

    /**
     * position indexes wordsList directly, so list order is display order. The eight values
     * overwrite the previous tap's under keys such as "titulo" and "gif"; they do not clash with
     * the "R4RutinaN" checkbox keys in the same file.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word clickedItem = wordsList.get(position);
        int titulo = clickedItem.getTitulo();
        int cantidad = clickedItem.getCantidad();
        int series = clickedItem.getSeries();
        String cantidad_a = clickedItem.getCantidad_a();
        String series_a = clickedItem.getSeries_a();
        String gif = clickedItem.getGif();
        String video = clickedItem.getVideo();
        int texto = clickedItem.getTexto();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit writes synchronously, and only then is the next screen started, so the stored
        // values are this tap's.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {
        // Each entry gets a short id string, one string resource passed twice, a gif named after
        // that resource, and the texts "15" and "4" with the hint_reps and hint_series labels.
        Word word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("WNcOTAtM6n4", R.string.trx_21,  R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("UzcNo31MqDY", R.string.trx_26,  R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share returns at once; the two store-page cases break out and still pass through the
        // home check and the superclass call.
        switch (id){

            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
                return true;

            case R.id.action_versiongold:
                Intent gold = new Intent(Intent.ACTION_VIEW);
                gold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                startActivity(gold);
                break;

            case R.id.otrasapps:
                Intent otrasapps = new Intent(Intent.ACTION_VIEW);
                otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                startActivity(otrasapps);
                break;
        }

        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            Rutina4R10Activity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Loads the banner with a request naming DEVICE_ID as a test device; both listener callbacks
     * are empty, so loading or closing triggers nothing more.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner: resume here, pause in onPause, destroy in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
