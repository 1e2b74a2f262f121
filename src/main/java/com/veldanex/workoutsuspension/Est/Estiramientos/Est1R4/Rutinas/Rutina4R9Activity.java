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
 * Same structure as Rutina4R8Activity, with a different exercise list, title and count. Tapping an
 * exercise writes it to "spWords" and opens DetailRutinasActivity.
 */
public class Rutina4R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener  {

    // Ad_ids que van a ser tratados como dispositivos de test
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    // --- Textos de cabecera de la rutina
    TextView t_level, t_nEjercicios;
    /**
     * Shares the wordsList instance, so rows added to it are what the grid shows.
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
     * The adapter position indexes this list directly, so row order decides which exercise a tap
     * opens.
     */
    private List<Word> wordsList;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        // --- Datos de cabecera de la rutina
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Says "8", matching the 8 rows prepareWordsList adds; the header is not derived from the
        // list, so the two can differ.
        t_nEjercicios.setText("8");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_4);



        // llamo al banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the ad before the action bar is set up; it only depends on mBottomBanner being
        // found.
        setUpBottomBanner();


        // llamo al action bar con ayuda de su toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar); // ahora deja de ser una toolbar y pasa a ser un action bar
        // Needs setSupportActionBar on the line above, or getSupportActionBar() is null and this
        // throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9); // texto q sale conjunto al boton de atras


        // dar codigo al los datos de preferencia
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // creo el array de palabras
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Takes the application context, not the activity, so the adapter keeps no activity
        // reference.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this); // obliga al click

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1)); // una sola columna
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Rows are added after setAdapter without notifying; this depends on running inside
        // onCreate, before the first layout.
        prepareWordsList();

    }

    // guarda el ejercicio seleccionado en las preferencias y abre su detalle
    @Override
    public void itemClicked(View view, int position) {

        // position must be valid for wordsList; an out-of-range value throws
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

        // The selection goes to the shared "spWords" file; each tap overwrites all eight keys the
        // detail screen reads.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",palabraTitulo);
        mEditor.putInt("cantidad",palabraCantidad);
        mEditor.putInt("series",palabraSeries);
        mEditor.putString("cantidad_a",palabraCantidadAudio);
        mEditor.putString("series_a",palabraSeriesAudio);
        mEditor.putString("gif",palabraGif);
        mEditor.putString("video",palabraVideo);
        mEditor.putInt("texto" ,palabraTexto);

        // Synchronous commit, so the stored values are written before the next activity is
        // started.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }


    /** Aqui cargo los datos que son distintos en cada rutina, en la singular */

    // aqui se deben cargar los labels de cada array de series
    private void prepareWordsList() {
        // The first row has series audio "1" while the others use "2"; the gif name follows the
        // string resource name, est_41 with est_41.gif.
        Word word = new Word("sp28oU5Iiac",R.string.est_41,R.string.est_41,"est_41.gif",R.string.hint_secs,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("gN1D94Ef8ME",R.string.est_43,R.string.est_43,"est_43.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("ydIw8LBEdWA",R.string.est_04,R.string.est_04,"est_04.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w",R.string.est_05,R.string.est_05,"est_05.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("7e3JrYVCCVI",R.string.est_13,R.string.est_13,"est_13.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("xW8eKwn_tbY",R.string.est_14,R.string.est_14,"est_14.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("lVppBtRRcnA",R.string.est_24,R.string.est_24,"est_24.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("wuLLSJ11SNY",R.string.est_25,R.string.est_25,"est_25.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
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
        // Only share and home return true directly; the other options fall through to later
        // checks.
        if (id_share == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent,"Share with"));
            return true;
        }

        int id_versiongold = item.getItemId();
        // No return after startActivity; execution goes on to the later id checks and then super.
        if (id_versiongold == R.id.action_versiongold) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }

        int id_otrasapps = item.getItemId();
        // Also falls through to super.onOptionsItemSelected after opening the store page.
        if (id_otrasapps == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // Handles the up arrow enabled at line 358 by closing this screen.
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


        // The listener is attached after the load request; both callbacks are empty.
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
        // Guards against a null banner if the layout lookup failed, as in onPause and onDestroy.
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
