package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R4.Rutinas;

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
 * Screen for one stretching routine: a fixed list of exercises, a bottom banner ad and a share
 * menu. Tapping an exercise hands it to the detail screen through shared preferences rather than
 * intent extras.
 */
public class Rutina4R8Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener  {

    // Ad_ids que van a ser tratados como dispositivos de test
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    // --- Textos de cabecera de la rutina
    TextView t_level, t_nEjercicios;
    /**
     * Built over wordsList itself, so rows added to that list later show up without building a new
     * adapter.
     */
    AdapterEstiramientos mRecyclerAdapter;




    private AdView mBottomBanner;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;

    // mecanismo para almacenar pares de datos simples en un archivo flash, cuando cerramos la app estos se guardan
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Row order matters: the position given to itemClicked is used directly as an index into this
     * list.
     */
    private List<Word> wordsList;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold t_level, t_nEjercicios, image, av_bottom_banner, toolbar and
        // reciclador, or the lookups below return null and the calls on them fail.
        setContentView(R.layout.activity_rutinas_ejercicios);


        // --- Datos de cabecera de la rutina
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Written by hand, not taken from wordsList.size(); prepareWordsList adds 7 rows here, so
        // both must change together.
        t_nEjercicios.setText("7");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_4);



        // llamo al banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs before the toolbar is set up, so the ad request starts as early as possible in
        // onCreate.
        setUpBottomBanner();


        // llamo al action bar con ayuda de su toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar); // ahora deja de ser una toolbar y pasa a ser un action bar
        // getSupportActionBar() only returns the toolbar after setSupportActionBar, so this must
        // stay after line 87.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8); // texto q sale conjunto al boton de atras


        // dar codigo al los datos de preferencia
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // creo el array de palabras
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The application context is passed instead of this activity, so the adapter keeps no
        // reference to the activity.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this); // obliga al click

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1)); // una sola columna
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled after setAdapter, with no notify call; this works only because all of it happens
        // in onCreate, before the first layout pass.
        prepareWordsList();

    }

    // guarda el ejercicio seleccionado en las preferencias y abre su detalle
    @Override
    public void itemClicked(View view, int position) {

        // Assumes position is a valid index from the adapter; a stale position would throw
        // IndexOutOfBoundsException.
        Word getWord = wordsList.get(position); // la palabra seleccionada en el recycler view

        int palabraTitulo = getWord.getTitulo();
        int palabraCantidad = getWord.getCantidad();
        int palabraSeries = getWord.getSeries();
        String palabraCantidadAudio = getWord.getCantidad_a();
        String palabraSeriesAudio = getWord.getSeries_a();
        String palabraGif = getWord.getGif();
        String palabraVideo = getWord.getVideo();
        int palabraTexto = getWord.getTexto();

        // Every key is overwritten on each tap. The detail screen reads the last exercise tapped
        // from "spWords", not a value sent with the intent.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",palabraTitulo);
        mEditor.putInt("cantidad",palabraCantidad);
        mEditor.putInt("series",palabraSeries);
        mEditor.putString("cantidad_a",palabraCantidadAudio);
        mEditor.putString("series_a",palabraSeriesAudio);
        mEditor.putString("gif",palabraGif);
        mEditor.putString("video",palabraVideo);
        mEditor.putInt("texto" ,palabraTexto);

        // commit() is synchronous, not apply(), so the values are on disk before
        // DetailRutinasActivity starts and reads them.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }


    /** Aqui cargo los datos que son distintos en cada rutina, en la singular */

    // aqui se deben cargar los labels de cada array de series
    private void prepareWordsList() {
        // The arguments are: video id, title string, text string, gif file name, unit hint, amount
        // for audio, series hint, series for audio. Here the title and text use the same resource.
        Word word = new Word("Qhm1gwpuJT8",R.string.est_31,R.string.est_31,"est_31.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("CpBV6pFicXs",R.string.est_44,R.string.est_44,"est_44.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug",R.string.est_45,R.string.est_45,"est_45.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0",R.string.est_46,R.string.est_46,"est_46.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("6yqLkZbxQzc",R.string.est_47,R.string.est_47,"est_47.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("4G_cnf3oEUk",R.string.est_49,R.string.est_49,"est_49.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("8XToAM3I8YE",R.string.est_59,R.string.est_59,"est_59.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);



    }


    // menu superior ('...' share, their apps, volver atras ...)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // creo el menu, aqui voy a revisar los ids para el share
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }



    // aqui va el action bar tipo el share, otras apps y volver atras
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id_share = item.getItemId();
        // Share sends only the store link as plain text, through a chooser, so the user picks the
        // app.
        if (id_share == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent,"Share with"));
            return true;
        }

        int id_versiongold = item.getItemId();
        // Unlike share and home, this branch does not return; control falls through to the
        // remaining checks and finally to super.
        if (id_versiongold == R.id.action_versiongold) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }

        int id_otrasapps = item.getItemId();
        // Does not return either; it ends in super.onOptionsItemSelected like any unmatched item.
        if (id_otrasapps == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // android.R.id.home is the up arrow turned on at line 88; finish() goes back instead of
        // relying on a parent activity declaration.
        if (item.getItemId() == android.R.id.home) { //evento click del ActionBarHome
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    // cargando los anuncios del bottom bander
    private void setUpBottomBanner(){

        // Añadimos el dispositivo de test
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


        // The listener is set after loadAd. Its callbacks are empty, so loading and closing do
        // nothing extra here.
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener(){

            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }

        });
    }


    // aqui se gestiones las llamadas de los anuncios y que se inicien o detengan con el resume y pausa
    @Override
    protected void onResume() {
        super.onResume();
        // Null check in case onCreate failed before the banner was assigned; the same guard is
        // used in onPause and onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null)
            mBottomBanner.destroy();

    }




}
