/*
 * Lists eleven fixed suspension exercises in a single-column RecyclerView, under a toolbar with a
 * share menu and above a bottom banner ad. onCreate sets the header texts and image, loads the
 * banner, installs the toolbar, attaches AdapterRutina to wordsList, and finally fills that list
 * in prepareWordsList. When the adapter reports a tap through AdapterRutina.ClickListener,
 * itemClicked stores the tapped Word's fields under fixed keys in "spWords" and then starts
 * DetailRutinasActivity. onResume, onPause and onDestroy forward to the banner, so it lives only
 * as long as the activity.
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

/**
 * Routine 8 of R2. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina2R6Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina2R8Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    /**
     * Used only in setUpBottomBanner to mark requests from the device with this id as test
     * requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;
    private Toolbar mToolBar;

    //DATA
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    /**
     * Package-private adapter, built in onCreate over wordsList with this activity as its click
     * listener.
     */
    AdapterRutina mRecyclerAdapter;
    /**
     * Points at the private "spWords" file opened in onCreate; itemClicked is its only writer
     * here.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor; // Collect the user's selected preference.

    private Context mContext;
    /**
     * Level-name and exercise-count labels from the shared activity_rutinas_ejercicios layout.
     */
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide all six ids fetched below; any missing one makes findViewById
        // return null and the call that follows throw.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text that agrees with the eleven entries prepareWordsList adds; it is not computed
        // from the list.
        t_nEjercicios.setText("11");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs right after mBottomBanner is found, since setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // After this call getSupportActionBar is non-null, and the up arrow is delivered to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolBar);
        //soporte para que muestre en nombre en la toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The rutinas8 title is the only on-screen difference from Rutina2R7Activity.
        getSupportActionBar().setTitle(R.string.rutinas8);
        // Recuperar las preferencias que utilizaremos para el RecylerView
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);


        //INICIO RECYCLERVIEW
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // wordsList is still empty here; prepareWordsList fills this same object after the adapter
        // is attached.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true); // para mejorar reciclado
        mRecyclerAdapter.setListener(Rutina2R8Activity.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // para que salga la card poco a poco
        // Span count 1 makes the grid a single column of cards.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1)); // si pones (x,1), van mas juntos
        mRecyclerView.setAdapter(mRecyclerAdapter); // rellenará lista abajo

        //METODO QUE CARGA LA LISTA DE WORDS
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The adapter position is used as a direct index into wordsList, so both must keep the
        // same order.
        Word word = wordsList.get(position);
        // Traer las palabras que se visualizarán
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Enviar datos de la palabra clicada
        mEditor = mSharedPreferences.edit();
        // The same eight keys are rewritten on every tap; the file keeps only the latest exercise.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit is synchronous, so the new values are saved before the detail activity is
        // started.
        mEditor.commit();
        // Launch activity.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList(){
        // Display order is insertion order. Each Word is built from eight arguments in its
        // constructor's order. This first group uses "18" after hint_reps and "4" after
        // hint_series.
        Word word = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.trx_14, "trx_14.gif",R.string.hint_reps,"18",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E",R.string.trx_16,R.string.trx_16, "trx_16.gif",R.string.hint_reps,"18",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("bbwHnc35guY",R.string.trx_17,R.string.trx_17, "trx_17.gif",R.string.hint_reps,"18",R.string.hint_series,"4");
        wordsList.add(word);

        // Next group: "15" after hint_reps, with "2", "2" and "1" after hint_series.
        word = new Word("X4llxIUyG6s",R.string.trx_10,R.string.trx_10, "trx_10.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("Fk57kheTfgQ",R.string.trx_11,R.string.trx_11, "trx_11.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.trx_12, "trx_12.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        // A second trx_14 entry, now with "15" and "2"; it shares resource ids with the first
        // entry and differs only in these values and its position.
        word = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.trx_14, "trx_14.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo",R.string.trx_15,R.string.trx_15, "trx_15.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        word = new Word("66fminpAxmw",R.string.trx_20,R.string.trx_20, "trx_20.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("WNcOTAtM6n4",R.string.trx_21,R.string.trx_21, "trx_21.gif",R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

        // Final entry, which brings the total to eleven; changing the list size means changing the
        // "11" in onCreate too.
        word = new Word("UzcNo31MqDY",R.string.trx_26,R.string.trx_26, "trx_26.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);

    }


    // Declarar el menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_share for the toolbar; the selections are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    // Para establecer las opciones que se van a llamar cuando se clica el menú
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // Builds a plain-text send intent holding the app's store link and wraps it in a chooser.
        if(id == R.id.action_share){
            Intent enviar = new Intent(android.content.Intent.ACTION_SEND);
            enviar.setType("text/plain");
            enviar.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(enviar, "Share with"));
            return true;
        }
        // Both of these items hand a store address to whichever app handles ACTION_VIEW.
        if(id == R.id.action_versiongold){
            Intent toGymWorkouts = new Intent(Intent.ACTION_VIEW);
            toGymWorkouts.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(toGymWorkouts);
        }
        if(id == R.id.otrasapps){
            Intent toGymWorkouts = new Intent(Intent.ACTION_VIEW);
            toGymWorkouts.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(toGymWorkouts);
        }

        // The up arrow finishes this activity, returning to the previous screen.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Unhandled item ids go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Replace this with your device ID to ensure your device always receives test ads

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad loads asynchronously. The listener set afterwards overrides onAdLoaded and
        // onAdClosed with empty bodies, so those events change nothing here.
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
        // The banner is resumed and paused together with the activity, behind null checks, so it
        // does no ad work while the screen is hidden.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
