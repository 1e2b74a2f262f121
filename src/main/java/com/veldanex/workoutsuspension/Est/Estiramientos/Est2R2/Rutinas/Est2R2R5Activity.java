/*
 * Presents a five-exercise stretching routine: header text, the count "5" and an image, then a
 * one-column list built by prepareWordsList. The adapter calls itemClicked with a position; that
 * entry's fields are committed under fixed keys to the "spWords" preferences file, and
 * DetailRutinasActivity is started with an empty intent, so the selection reaches it only through
 * that file. The menu shares a text link, opens two store pages or closes the screen through the
 * up arrow. One banner ad request is made in onCreate, and the banner's pause, resume and destroy
 * follow the activity's own.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R2.Rutinas;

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

/**
 * Registered as the adapter's listener in onCreate, so taps arrive in itemClicked.
 */
public class Est2R2R5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private AdView mBottomBanner;
    private Context mContext;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Filled with five entries by prepareWordsList; itemClicked treats adapter positions as
     * indexes into it.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is obtained from mSharedPreferences on each tap and is not reused.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Handed unchanged to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    TextView t_level; TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up below must be present in this shared layout; otherwise findViewById
        // returns null and the next call fails.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // A fixed text that matches the five entries added by prepareWordsList; it has to be kept
        // in step by hand.
        t_nEjercicios.setText("5");
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est2_rutina_2);

        // TRAEMOS LA INSTANCIA DE ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // CONFIGURAMOS LA PUBLICIDAD -- PEDIR ANUNCIO
        setUpBottomBanner();

        // HABILITAMOS LA FLECHA
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works because setSupportActionBar above has just made the toolbar the action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.estiramientos5);

        // INICIALIZAMOS EL SHAREDPREFERENCES CON UN NOMBRE
        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Allocated before the adapter, which receives this list at construction.
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        // Uses the application context rather than the activity.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        // States that changes to the items do not change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);

        // Connects taps to itemClicked; without it, selecting an entry does nothing here.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 yields one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list after setAdapter, still within onCreate and before the first layout.
        prepareWordsList();
    }




    @Override
    public void itemClicked(View view, int position) {
        // Positions 0..4 are valid; any other index makes the list throw
        // IndexOutOfBoundsException.
        final Word word = wordsList.get(position);

        // Copies each field out before writing it under its key.
        int titulo_bundle = word.getTitulo();
        int cantidad_bundle = word.getCantidad();
        int series_bundle = word.getSeries();
        String cantidad_bundle_a = word.getCantidad_a();
        String series_bundle_a = word.getSeries_a();
        String gifWord = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // HABILITAMOS EL EDITOR DE SHAREDPREFERENCES
        mEditor = mSharedPreferences.edit();
        // Y LE PASAMOS LOS DATOS QUE ALMACENARA COMO VARIABLES SHAREDPREFERENCES
        mEditor.putInt("titulo", titulo_bundle);
        // Each tap rewrites all eight keys, so older selections are overwritten.
        mEditor.putInt("cantidad", cantidad_bundle);
        mEditor.putInt("series", series_bundle);
        mEditor.putString("cantidad_a", cantidad_bundle_a);
        // A null string passed to putString deletes that key, per the SharedPreferences.Editor
        // contract.
        mEditor.putString("series_a", series_bundle_a);
        mEditor.putString("gif", gifWord);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // OJO, APLICAMOS LOS CAMBIOS CON COMMIT
        mEditor.commit();


        // Because commit wrote synchronously, the new values are stored before this activity is
        // launched; no extras are attached.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Adds five entries, whose order fixes the positions used by itemClicked. Each passes one
     * string resource twice, a gif named after it (R.string.est_04 goes with "est_04.gif"),
     * R.string.hint_secs with "20" and R.string.hint_series with "2".
     */
    private void prepareWordsList() {

        Word word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.est_48, "est_48.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

    }





    // CARGAMOS EL MENÚ
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The true return makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    // OPCIONES DEL MENÚ: COMPARTIR, VERSIÓN GOLD, OTRAS APPS Y ATRÁS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share returns true directly. The version and other-apps items launch a view intent
        // without returning, so they reach the final return of super.onOptionsItemSelected. The
        // home arrow finishes and returns true.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // createChooser asks the user to choose an app on every share.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // This id belongs to the up arrow enabled in onCreate, and finish ends only this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    // CONFIGURAMOS EL BANNER DE AD
    private void setUpBottomBanner() {

        // The request includes the test device id and is loaded a single time in onCreate.
        AdRequest adRequestDevelompent =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequestDevelompent);

        // ADD LISTENER BOTTOM AD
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
        // Resumes the banner when the activity returns to the foreground.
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
        // Destroys the banner as the activity ends, after which it is not used.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
