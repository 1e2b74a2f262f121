/*
 * Builds the screen for a six-exercise routine: a header with level, count and image, a bottom ad
 * banner, a toolbar menu, and a one-column list. onCreate inflates the views and attaches
 * AdapterRutina to an empty wordsList. prepareWordsList then fills that list with six entries,
 * each set to "15" and "2". A row tap arrives in itemClicked, which saves that Word's eight fields
 * under fixed keys in the "spWords" preferences and then opens DetailRutinasActivity. The
 * lifecycle overrides forward pause, resume and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R3.Rutinas;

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
 * Routine 8 of R3. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina3R7Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina3R8Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Handed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //DISPOSITIVO DE PRUEBA DE ADMOB
    private AdView mBottomBanner; //ADMOB
    private Context mContext;
    private SharedPreferences mSharedPreferences; //PREFERENCIAS
    /**
     * Re-created from mSharedPreferences inside each itemClicked call.
     */
    private SharedPreferences.Editor mEditor; //EDITOR DE LAS PREFERENCIAS
    private Toolbar mToolBar; //TOOLBAR
    /**
     * Position n in the adapter is element n of this list, in the order prepareWordsList adds
     * them.
     */
    private List<Word> wordsList; //LISTADE EJERCICIOS DENTRO DE UN ARRAY

    //VARIABLES PARA EL ADAPTER Y EL LAYOUT RECICLER-----------------------
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    //--------------------------------------------------------------------
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is shared with the sibling routine screens; the view ids looked up below
        // come from it.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina3);

        // número de ejercicios de la rutina
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Kept in step by hand with the six entries in prepareWordsList; it is not derived from
        // the list.
        t_nEjercicios.setText("6");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_3);

        //ADMOB BANNER---------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Depends on the banner lookup just above, since loading starts inside this call.
        setUpBottomBanner();
        //---------------------------------------------------------------------

        //INTANCIA EL TOOLBAR Y LE DA LAS ESPECIFICACIONES-------------------
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only because setSupportActionBar set the toolbar first. The up arrow enabled here
        // is delivered later as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);
        //--------------------------------------------------------------------

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);///INTANCIA EL SHAREDPREFERENCE

        //LLENA LAS PALABRAS EN EL ADAPTER--------------------------------------
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The empty list is given to the adapter now and is filled in place by prepareWordsList at
        // the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after setAdapter, so the entries are added to the list the adapter already holds.
        prepareWordsList();
        //------------------------------------------------------------------------

    }

    /**
     * METODO PARA INTERACION CON EL USUARIO
     */
    @Override
    public void itemClicked(View view, int position) {
        // For example, a tap on the third row (position 2) gives the trx_13 entry.
        Word mWord = wordsList.get(position);
        int mIDtitulo = mWord.getTitulo();
        int mIDcantidad = mWord.getCantidad();
        int mIDseries = mWord.getSeries();
        String mIDcantidad_a = mWord.getCantidad_a();
        String mIDseries_a = mWord.getSeries_a();
        String mIDgif = mWord.getGif();
        String mIDvideo = mWord.getVideo();
        int mIDtexto = mWord.getTexto();

        // The file and keys are the same ones the sibling screens write, so only the most recently
        // tapped exercise remains stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", mIDtitulo);
        mEditor.putInt("cantidad", mIDcantidad);
        mEditor.putInt("series", mIDseries);
        mEditor.putString("cantidad_a", mIDcantidad_a);
        mEditor.putString("series_a", mIDseries_a);
        mEditor.putString("gif", mIDgif);
        mEditor.putString("video", mIDvideo);
        mEditor.putInt("texto", mIDtexto);
        // Synchronous write, completed before DetailRutinasActivity is started on the next lines.
        mEditor.commit();

        // No extras are attached; the detail screen is started with only its class.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /////METODO CON LOS DATOS QUE LLENA EL ADAPTER
    private void prepareWordsList() {

        // Six entries, each with "15" beside hint_reps and "2" beside hint_series; the same trx
        // resource fills both resource slots.
        Word word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.trx_25, "trx_25.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

    }

    //METODOS PARA EL MENU Y ENVIO DE APP
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same menu resource as the sibling screens; true lets it be displayed.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Plain-text share through a chooser; this branch returns true, so the checks below
            // are skipped.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Opens a store page. With no return here, control goes on to the remaining checks and
        // reaches the superclass call.
        if (id == R.id.action_versiongold) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(sendIntent);
        }

        // Developer page, opened the same way and also without a return.
        if (id == R.id.otrasapps) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(sendIntent);
        }

        // The home id comes from the up arrow; finish() closes this screen and goes back to the
        // previous one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        // Default handling for everything not returned above.
        return super.onOptionsItemSelected(item);
    }
    //-------------------------------------------------------------------------

    //CARGA EL BANNER CON AdRequest.Builder
    private void setUpBottomBanner() {

        // The request includes DEVICE_ID as a test device before loadAd starts fetching.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
        // Resumes the banner only if onCreate assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
