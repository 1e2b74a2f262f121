/*
 * Presents an eight-exercise routine as a one-column list, with a header made of the level label,
 * an exercise count and an image, plus a toolbar menu and a bottom banner ad. onCreate builds the
 * header, the banner and the toolbar, attaches an adapter over the still-empty wordsList, and then
 * fills it in prepareWordsList. When a row is tapped, itemClicked stores that Word's fields under
 * fixed keys in the "spWords" preferences, commits, and opens DetailRutinasActivity with an Intent
 * that carries no extras. The banner's lifecycle is driven from onResume, onPause and onDestroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R2.Rutinas;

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

public class Rutina2R2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Used by setUpBottomBanner to mark this device as a test device in the ad request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    // los datos se pasan usando SharedPreferences
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    //Declara los objetos que vamos a usar
    private List<Word> wordsList;

    /**
     * Points at the "spWords" file and is assigned in onCreate before any click can arrive.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Assigned fresh from edit() on each tap in itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Must equal the number of entries that prepareWordsList adds: 2 + 1 + 2 + 3 = 8.
        t_nEjercicios.setText("8");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        int image = R.drawable.rutina_2;
        imageView.setImageResource(image);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called as soon as the banner view is found, because it dereferences mBottomBanner to
        // load the ad.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first is what makes getSupportActionBar below refer to it.
        setSupportActionBar(mToolBar);

        // Up navigation arrives as android.R.id.home and ends in finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);
        //Inicializamos el SP con el key con el que se guarda
        mSharedPreferences = getSharedPreferences("spWords", 0);
        // Filled only after setAdapter, by the prepareWordsList call at the end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // The adapter's item changes are declared not to affect the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span per row gives a single vertical column of exercises.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // List order defines the positions passed to itemClicked, with 0 as the first entry added.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // With eight entries, valid positions are 0 to 7; a position outside that range makes get
        // throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        //Instanciamos mEditor antes de modificar datos
        mEditor = mSharedPreferences.edit();
        //Guarda el ejercicio clickeado en el SP
        mEditor.putInt("titulo", titulo);
        // These keys are the same for every tap, so each click overwrites the previous exercise's
        // values.
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit returns only after the write, so the stored exercise is complete before the
        // detail screen is launched.
        mEditor.commit();
        // Lanzamos el Activity Details Activity

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // Launched without extras; the tapped exercise is available only through the preferences
        // written above.
        startActivity(intent);

    }

    private void prepareWordsList() {

        // The first two entries are the same exercises as the first two in Rutina2R1Activity, but
        // with "2" after R.string.hint_series instead of "6".
        Word word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // The third entry is the only one here with "3" as its series value; the entries around it
        // use "15" and "2".
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // The last three entries switch to "18" with the reps hint and "4" with the series hint.
        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menú; esto agrega items a la action bar si está presente.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        // Returning true allows the inflated menu_share items to appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares plain text through a chooser, so the target app is picked on each share, and
            // returns true to consume the click.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            // An ACTION_VIEW Intent on a web address, resolved by whichever app the system
            // chooses.
            Intent intent_versiongold = new Intent(Intent.ACTION_VIEW);
            intent_versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent_versiongold);
        }

        if (id == R.id.otrasapps) {
            Intent intent_news = new Intent(Intent.ACTION_VIEW);
            intent_news.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent_news);
        }

        // Finishing on the up arrow returns to the screen below in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID listed as a test device before it is loaded into the
        // banner.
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
        // Guarded against a null banner field before resuming it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused after the superclass's onPause has run.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the AdView as the activity goes away; no further banner calls follow.
            mBottomBanner.destroy();
        }
    }

}
