/*
 * Shows one stretching routine: a header with a title, an exercise count and an image, then a
 * single-column list of eight exercise entries built in code. When the adapter reports a tap,
 * itemClicked copies that entry's fields into the "spWords" preferences file and starts
 * DetailRutinasActivity with no extras, so the chosen exercise travels only through that shared
 * file. The toolbar has an up arrow and a menu for sharing a text link and opening two store
 * pages. A bottom banner ad is requested once in onCreate and is then paused, resumed and
 * destroyed along with the activity.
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
 * Implementing ClickListener lets the adapter call itemClicked on this activity once setListener
 * has been given this instance.
 */
public class Est2R2R3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private AdView mBottomBanner;
    private Context mContext;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Filled once by prepareWordsList and read by itemClicked at the position the adapter reports,
     * so every reported position must be a valid index here.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on each tap rather than kept open between taps.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Passed to addTestDevice when the banner request is built, used exactly as written.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    TextView t_level; TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Est2R2R4Activity and Est2R2R5Activity use this same layout; each view looked up below
        // must exist in it, or findViewById returns null and the following call fails.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This count is typed in by hand and matches the eight entries added in prepareWordsList;
        // it must be changed whenever that list changes.
        t_nEjercicios.setText("8");
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est2_rutina_2);

        // TRAEMOS LA INSTANCIA DE ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // CONFIGURAMOS LA PUBLICIDAD -- PEDIR ANUNCIO
        setUpBottomBanner();

        // HABILITAMOS LA FLECHA
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar installed on the previous line, which is why
        // setSupportActionBar has to come first.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.estiramientos3);

        // INICIALIZAMOS EL SHAREDPREFERENCES CON UN NOMBRE
        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Created before the adapter so the adapter gets a non-null list; entries are added only
        // later, by prepareWordsList.
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        // Built with the application context rather than with this activity.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        // Tells the RecyclerView that changes to the adapter's items do not change the size of the
        // RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);

        // Without this call, taps never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 puts the items in a single column, like a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter but still inside onCreate, before the first layout pass.
        prepareWordsList();
    }




    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter; anything outside 0..7 makes the list throw
        // IndexOutOfBoundsException.
        final Word word = wordsList.get(position);

        // Each field is copied to a local first and then written under a fixed key below.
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
        // Every tap writes the same eight keys, so the file holds only the most recent selection.
        mEditor.putInt("cantidad", cantidad_bundle);
        mEditor.putInt("series", series_bundle);
        // For putString, a null value removes the key instead of storing it, as the
        // SharedPreferences.Editor contract specifies.
        mEditor.putString("cantidad_a", cantidad_bundle_a);
        mEditor.putString("series_a", series_bundle_a);
        mEditor.putString("gif", gifWord);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // OJO, APLICAMOS LOS CAMBIOS CON COMMIT
        mEditor.commit();


        // The commit above is synchronous and finishes writing before this point, so the detail
        // screen starts after the new values are in place; the intent carries no extras.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Appends eight entries in a fixed order that itemClicked indexes by. Each one passes a single
     * string resource twice, a gif named after that resource (R.string.est_14 goes with
     * "est_14.gif"), R.string.hint_secs with "20" and R.string.hint_series with "1".
     */
    private void prepareWordsList() {

        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("l_7_rmnNufQ", R.string.est_20, R.string.est_20, "est_20.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.est_39, "est_39.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("gN1D94Ef8ME", R.string.est_43, R.string.est_43, "est_43.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif",R.string.hint_secs,"20",R.string.hint_series,"1");
        wordsList.add(word);

    }





    // CARGAMOS EL MENÚ
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    // OPCIONES DEL MENÚ: COMPARTIR, VERSIÓN GOLD, OTRAS APPS Y ATRÁS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action_share returns true at once. action_versiongold and otrasapps start a view intent
        // but do not return, so control falls past the home check to super.onOptionsItemSelected,
        // whose result is returned. Home finishes the activity and returns true.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // createChooser shows the app picker every time instead of using a saved default.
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

        // android.R.id.home is the up arrow enabled in onCreate; finish closes only this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    // CONFIGURAMOS EL BANNER DE AD
    private void setUpBottomBanner() {

        // One request, built with the test device id, is loaded once when the screen is created.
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
        // Passes the resume on to the banner so it restarts along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the banner so it stops its work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity ends; it is not used again afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
