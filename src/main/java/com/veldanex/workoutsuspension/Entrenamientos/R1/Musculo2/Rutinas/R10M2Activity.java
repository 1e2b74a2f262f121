/*
 * Shows one routine's exercises as a single-column list, and a tap on an exercise copies its
 * fields into the shared "spWords" preferences before opening DetailRutinasActivity. onCreate
 * fills the header, loads a bottom banner ad, sets up the toolbar and RecyclerView, and only then
 * adds the exercises to the list the adapter already holds. The banner is paused, resumed and
 * destroyed along with the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo2.Rutinas;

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
 * Routine 10 of Musculo2. Its own exercises are not known: it lists those of its nearest sibling,
 * R9M2Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R10M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * It has the same value as the constant in Rutina1ActivityMusculo2 and is used only in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    private SharedPreferences mSharedPreferences;
    /**
     * itemClicked creates a new editor on every tap and commits it there.
     */
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;

    TextView t_level, t_nEjercicios;

    AdapterRutina mRecyclerAdapter;

    /**
     * This list is handed to the adapter, and itemClicked reads the position it receives as an
     * index into it, so its order decides which exercise a tap picks.
     */
    private List<Word> wordsList;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);


        // This literal matches the two Words that prepareWordsList adds; change both together.
        t_nEjercicios.setText("2");


        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.rutina_2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter gets the list while it is still empty, and prepareWordsList fills it at the
        // end of onCreate without any notify call.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager layoutManager;
        // A span count of 1 turns the grid into a single column.
        layoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {
        // This takes the adapter position as an index into wordsList; for example, position 1
        // selects the second Word added in prepareWordsList.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // All eight keys are overwritten on every tap, so only the last tapped exercise is stored.
        // commit writes synchronously, so the values are saved before the detail screen starts.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        // The Intent carries no extras; the only data passed is what was just committed to
        // "spWords".
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }



    private void prepareWordsList() {

        // Each Word is built from fixed literals and string resource ids in the order the Word
        // constructor expects; the list order here is the order of positions in itemClicked.
        Word word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }


        // The two store-link branches do not return, so after starting the view they still reach
        // super.onOptionsItemSelected.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent);
        }

        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // It uses the same test-device request as the interstitial in Rutina1ActivityMusculo2, and
        // both listener callbacks are empty, so neither loading nor closing triggers anything
        // here.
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


    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner resumes together with this screen and pauses again in onPause, so it
            // pauses while the screen is in the background.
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
        if(mBottomBanner != null) {
            // The banner is released after super.onDestroy and is not used again after this.
            mBottomBanner.destroy();
        }
    }




}
