/*
 * Shows a fixed routine of seven exercises in a one-column list, with a header, a toolbar and an
 * ad banner. The adapter is created over an empty list in onCreate, and prepareWordsList fills
 * that list as the last step. A tapped row comes back through AdapterRutina's listener to
 * itemClicked. itemClicked stores that exercise's fields under fixed keys in "spWords" and then
 * opens DetailRutinasActivity. Menu items share text, open fixed addresses or go back, and the
 * lifecycle callbacks pause, resume and destroy the banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo4.Rutinas;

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
 * Acts as the adapter's ClickListener; onCreate registers it with setListener(this), which routes
 * taps to itemClicked.
 */
public class R7M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;

    //Actualizar valores
    TextView t_level, t_nEjercicios;

    // Toolbar
    private Toolbar mToolBar;

    // AdView
    private AdView mBottomBanner;
    /**
     * Given to addTestDevice when the banner request is built, so requests from that device are
     * marked as test requests.
     */
    public static final String DEVICE_ID ="946BFE33D8DB70B5DC913567BC2473F3";

    // Now Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced from mSharedPreferences on each tap, so no pending edit survives between taps.
     */
    private SharedPreferences.Editor mEditor;

    // Recycler View
    private RecyclerView mRecyclerView;

    // Adapter for RecyclerView
    AdapterRutina mRecyclerAdapter;

    // Words List
    private List<Word> wordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Actualizar valores
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count shown is fixed text and must equal the seven entries that prepareWordsList
        // adds.
        t_nEjercicios.setText("7");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.rutina_7);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the lookup of mBottomBanner, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        // After this call getSupportActionBar returns the action bar backed by this toolbar, which
        // the next two lines rely on.
        setSupportActionBar(mToolBar);

        //esto llama a la activity de volver Atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        // The file is shared by name with the other routine screens, and each tap overwrites the
        // same keys.
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        // The list is still empty here; prepareWordsList adds its entries at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);


        // Without this registration the activity is not set as the adapter's listener for row
        // taps.
        mRecyclerAdapter.setListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // for vertical Scrolling

        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));

        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Rows appear in the order the entries are added here.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The tapped row index maps straight onto wordsList; for example, position 6 is the last
        // entry, built with R.string.trx_11.
        Word wordObject = wordsList.get(position);
        int titulo = wordObject.getTitulo();
        int cantidad = wordObject.getCantidad();
        int series = wordObject.getSeries();
        String cantidad_a = wordObject.getCantidad_a();
        String series_a = wordObject.getSeries_a();
        String gif_a = wordObject.getGif();
        String video = wordObject.getVideo();
        int texto = wordObject.getTexto();
        // Each tap starts a new edit, and the keys below always hold the exercise tapped most
        // recently.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif_a);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the values are written, so they are stored before the next activity
        // is started.
        mEditor.commit();
        // The intent carries no extras, so the exercise details are passed only through the
        // spWords keys.
        Intent nextActivity = new Intent(getApplication(),DetailRutinasActivity.class);
        startActivity(nextActivity);
    }

    /**
     * All seven entries use "15" with R.string.hint_reps and "2" with R.string.hint_series, and
     * repeat their exercise string resource in two slots; itemClicked reads these values back.
     */
    private void prepareWordsList() {
        // TRX 1
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 2
        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 3
        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 4
        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 5
        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 6
        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 7
        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true tells the system to show the menu inflated above.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Navegamos a compartir
        if (item.getItemId() == R.id.action_share){
            // Shares a fixed address as plain text; createChooser shows the app picker each time
            // instead of reusing a default app.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String EnviarTexto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            i.putExtra(Intent.EXTRA_TEXT, EnviarTexto);
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        // Navegmaos a version gold
        if (item.getItemId() == R.id.action_versiongold){
            // Neither this branch nor the next returns, so after starting the view intent control
            // falls through to the super call.
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irApp);
        }

        // Navegamos a mas aplicaciones
        if (item.getItemId() == R.id.otrasapps){
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(irApp);
        }

        //Navegacion atras
        if (item.getItemId() == android.R.id.home){
            // Up navigation closes this screen with finish instead of starting a new parent
            // activity.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up bottom banner.
     */
    private void setUpBottomBanner() {
        // The test-device mark is added before build, because the finished request is used as
        // built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its empty callbacks make load and close events
        // no-ops.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Stops banner activity while the screen is hidden; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the banner at the end of the activity's life, after which it must not be used.
            mBottomBanner.destroy();
        }
    }
}
