/*
 * Shows a fixed routine of eighteen suspension exercises as a one-column RecyclerView under a
 * toolbar, a header image and a bottom ad banner. onCreate builds the views, connects
 * AdapterRutina to wordsList with this activity as its click listener, then fills the list through
 * prepareWordsList. A tap on a row reaches itemClicked, which copies that exercise's fields into
 * the "spWords" preferences file and opens DetailRutinasActivity. The toolbar menu offers sharing,
 * store links and up navigation. The banner is paused, resumed and destroyed along with the
 * activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R6.Rutinas;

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
 * Lista de ejercicios
 */
//Implement listener
public class Rutina6R10Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    //Support
    private Toolbar mToolBar;

    //RecyclerView
    private List<Word> wordsList;
    /**
     * itemClicked treats the positions this adapter reports as indexes into wordsList, so the
     * adapter's rows and the list must stay in the same order.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    //Details of training
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on every click, so this field only holds the one from the latest
     * tap.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    //Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    //Words
    TextView t_level;
    /**
     * Both header texts are set once in onCreate and never change afterwards.
     */
    TextView t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, because each lookup searches
        // this content view.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Words and image
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.minutos_25);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is hard-coded and matches the 18 entries prepareWordsList adds (trx_09 through
        // trx_26), so editing the list means editing this text too.
        t_nEjercicios.setText("18");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_6);

        //AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // An ad is requested as soon as the banner view is found; onResume, onPause and onDestroy
        // below act on this same view.
        setUpBottomBanner();

        //Set toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has run, so these
        // two calls depend on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //ENABLE BUTTON
        getSupportActionBar().setTitle(R.string.rutinas10);

        // This is the same private file that itemClicked writes to; Rutina6R1Activity opens the
        // same name and writes the same keys.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        //RecyclerView
        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);        //recycler
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);                                //si cambia el contenido, solo afecta el item


        //IMPLEMENTAR
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());           //animaciones de cada item
        // A span count of 1 gives a single column, so the grid behaves as a plain vertical list.
        GridLayoutManager glm = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(glm);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //preparar datos
        prepareWordsList();
    }

    //INTERFACE METHOD
    @Override
    public void itemClicked(View view, int position) {
        //preparar datos
        Word words = wordsList.get(position);

        // All eight fields are read from the tapped Word; position is used directly as an index
        // into wordsList.
        int titulo = words.getTitulo();
        int cantidad = words.getCantidad();
        int series = words.getSeries();
        String cantidad_a = words.getCantidad_a();
        String series_a = words.getSeries_a();
        String gif = words.getGif();
        String video = words.getVideo();
        int texto = words.getTexto();

        //Preferencias
        mEditor = mSharedPreferences.edit();
        // Every tap overwrites the same eight keys, so the file only ever holds the most recently
        // tapped exercise.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif" , gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously, so the values are stored before the detail activity is
        // started below.
        mEditor.commit();


        //DEBE IR A LA SIGUIENTE ACTIVIDAD
        Intent intent = new Intent(getApplication(),DetailRutinasActivity.class);
        // No extras go on the intent; the chosen exercise reaches the next screen only through the
        // preferences written above.
        startActivity(intent);

    }

    //CREAR LISTA DE DATOS
    private void prepareWordsList(){

        // Every entry here passes the same trx_NN string for both resource arguments and the same
        // trailing values: R.string.hint_reps with "15" and R.string.hint_series with "1".
        Word word;

        word = new Word("YzOvnvRDBLQ", R.string.trx_09 , R.string.trx_09, "trx_09.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        // List order is row order, since itemClicked reads wordsList by position.
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10 , R.string.trx_10, "trx_10.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11 , R.string.trx_11, "trx_11.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12 , R.string.trx_12, "trx_12.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13 , R.string.trx_13, "trx_13.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14 , R.string.trx_14, "trx_14.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15 , R.string.trx_15, "trx_15.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16 , R.string.trx_16, "trx_16.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17 , R.string.trx_17, "trx_17.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18 , R.string.trx_18, "trx_18.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("IOi_UpRf5a4", R.string.trx_19 , R.string.trx_19, "trx_19.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20 , R.string.trx_20, "trx_20.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21 , R.string.trx_21, "trx_21.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22 , R.string.trx_22, "trx_22.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("jgL64QfouPQ", R.string.trx_23 , R.string.trx_23, "trx_23.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24 , R.string.trx_24, "trx_24.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25 , R.string.trx_25, "trx_25.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26 , R.string.trx_26, "trx_26.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

    }





    //////////////////// CREATE ACTION BAR //////////////////////

    //ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu appear on the toolbar.
        return true;
    }

    //ACTIONS BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch below compares this id against one menu entry, and only one entry can match.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The chooser lets the user pick which app receives the plain-text link.
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intentgold = new Intent(Intent.ACTION_VIEW);
            intentgold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            // Opens the store page with whatever app handles ACTION_VIEW for the link.
            startActivity(intentgold);
        }

        //Other App
        if(id == R.id.otrasapps){
            Intent intento = new Intent(Intent.ACTION_VIEW);
            intento.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intento);
        }

        // The up arrow enabled in onCreate arrives here as android.R.id.home; finishing returns to
        // the previous screen on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Any id not handled above gets the default handling.
        return super.onOptionsItemSelected(item);
    }


    //BANNER STARTS
    //Banners
    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device for this one request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // mBottomBanner is assigned in onCreate; the check skips the call if no banner view was
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is released here and not used again after the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //BANNER FINISH


}
