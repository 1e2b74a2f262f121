/*
 * Shows one day of a suspension-training routine as a single-column list of seven exercises, with
 * a bottom ad banner and a toolbar menu for sharing and store links. onCreate sets the header,
 * banner, toolbar and RecyclerView in turn, and prepareWordsList then supplies the rows. Tapping a
 * row makes itemClicked write that exercise's fields under fixed keys in the "spWords" preferences
 * and start DetailRutinasActivity with a bare Intent. Because the Intent has no extras, the detail
 * screen receives its data only through those shared keys. The ad banner follows the activity
 * through resume, pause and destroy.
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

public class R3Dia29Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Opened in onCreate on the "spWords" file; the same file name and keys are written by the
     * other day screens, so they all feed one detail screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AdView mBottomBanner;

    private Context mContext;

    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level,t_nEjercicios;

    private RecyclerView mRecyclerView;
    /**
     * Order of the entries added here is the order of rows, and so the meaning of each position
     * passed to itemClicked.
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
        // Must agree with the seven entries added in prepareWordsList; nothing derives it from the
        // list size.
        t_nEjercicios.setText("7");

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.rutina_9);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar; without it getSupportActionBar returns null and
        // the following calls fail.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia29);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // The RecyclerView's size is declared independent of adapter contents, so content changes
        // cause no resize of the view.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span the grid lays rows out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled after the adapter is attached, but within onCreate, before the rows
        // are first drawn.
        prepareWordsList();
    }


    @Override
    public void itemClicked(View view, int position) {
        // The adapter's position indexes wordsList directly; valid values are 0..6, and anything
        // else throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same eight keys are rewritten on each tap, so a later tap replaces the previous
        // exercise entirely.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit stores the values synchronously, so they are saved before startActivity on the
        // next line runs.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    private void prepareWordsList(){
        // Every row uses "15" with the reps hint, while the series count alternates: rows 1, 3, 5
        // and 7 use "3" and rows 2, 4 and 6 use "2".
        Word word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15",R.string.hint_series,"3");
        wordsList.add(word);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // A true result lets the inflated share menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // A plain-text ACTION_SEND wrapped in a chooser makes the system ask which app should
            // share it.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.example.trainingapp");

            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            // Opens the store page with an ACTION_VIEW Intent; this branch has no return of its
            // own.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trainingapppro"));
            startActivity(intent);

        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);

        }

        // android.R.id.home is the id of the up arrow turned on in onCreate.
        if (item.getItemId() == android.R.id.home) {   // Este es el id del botón Atrás.
            Log.i("ActionBar", "Atrás!");
            finish();    // Este método sirve para volver al activity lanzador.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds an ad request and loads it into the banner view looked up in onCreate.
     */
    private void setUpBottomBanner() {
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
        // The null check guards the banner field before the ad view is resumed with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad view is paused alongside the activity while it is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is released when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
