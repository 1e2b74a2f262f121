/*
 * Shows a fixed stretching routine as a one-column list and passes the exercise the user taps to a
 * detail screen. onCreate fills the header, loads a bottom banner ad, sets up the toolbar and the
 * RecyclerView with this activity as its click listener, then fills the nine-entry list that was
 * given to the adapter. A tap copies that entry's fields into the "spWords" preferences and only
 * then starts DetailRutinasActivity. Menu actions share the app or open store pages, and the
 * lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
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
 * The activity is its own AdapterEstiramientos.ClickListener, so taps arrive in itemClicked with
 * the adapter position of the tapped row.
 */
public class Rutina4R3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    /**
     * Given to the ad request builder as a test device, so requests from that device are served
     * test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3"; //AdMob

    /**
     * Backing list for the adapter; positions reported to itemClicked index into it, so its order
     * is both the order shown and the order used when a row is selected.
     */
    private List<Word> wordsList;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level); t_level.setText(R.string.est1_rutina_4);
        // The exercise count is a hard-coded string and is not taken from wordsList; it matches
        // the nine entries added in prepareWordsList and must be edited along with them.
        t_nEjercicios = findViewById(R.id.t_nEjercicios); t_nEjercicios.setText("9");
        ImageView imageView = findViewById(R.id.image); imageView.setImageResource(R.drawable.est1_rutina_4);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner already looked up, because setUpBottomBanner calls loadAd on it
        // directly.
        setUpBottomBanner();

        //Activa el toolbar personalizado
        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before the getSupportActionBar calls below, since those
        // configure the bar that this toolbar now provides.
        setSupportActionBar(mToolBar);

        //Activa el icono atras en el ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Cambiar titulo del ActionBar
        getSupportActionBar().setTitle(R.string.rutinas3);

        //Instancia SharedPreferences para poder guardar los String
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //Creamos una lista dinamica de tipo Word
        wordsList = new ArrayList<>();

        //Crea el reciclador en la vista y su referencia
        mRecyclerView = findViewById(R.id.reciclador);

        //Crea un adaptador y referenciamos que contiene el contexto de la App
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        //Agregamos un tamaño fijo
        mRecyclerView.setHasFixedSize(true);

        //Listener poder saber que posicion se presiono
        mRecyclerAdapter.setListener(this);

        //Agregamos una animacion por defecto
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Agregamos un administrador de layout una para elegir una vista *Lista*
        mRecyclerView.setLayoutManager( new GridLayoutManager(this,1) );

        //Asignamos el adaptador con el reciclador
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the same list object that was passed to the adapter constructor, still inside
        // onCreate, so the rows are in place before the list is first drawn even though no change
        // is signalled to the adapter.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes straight from the adapter and is used without a bounds check, so it
        // must be a valid index into wordsList.
        Word wctualWord = wordsList.get(position);
        final int titulo = wctualWord.getTitulo();
        final int cantidad = wctualWord.getCantidad();
        final int series = wctualWord.getSeries();
        final String cantidad_a = wctualWord.getCantidad_a();
        final String series_a = wctualWord.getSeries_a();
        final String gif = wctualWord.getGif();
        final String video = wctualWord.getVideo();
        final int texto = wctualWord.getTexto();

        //SharedPreferences: Palabra que selecciono
        mEditor = mSharedPreferences.edit();
        // Each field is stored under a fixed key in "spWords". For example, tapping position 5
        // stores est_04 with a series count of "2", while position 0 stores the same exercise with
        // "1".
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and returns only after the values are stored, so the
        // selection is saved before startActivity below.
        mEditor.commit();

        //Siguiente Activity
        Intent detailWord = new Intent(getApplication(), DetailRutinasActivity.class);
        // The intent carries no extras; the selected exercise reaches the next screen only through
        // the preferences written above.
        startActivity(detailWord);
    }

    /**
     * Builds the routine in display order. Each Word gets a string key, the exercise's string
     * resource twice, its gif file name, a seconds hint with "15", and a series hint with a series
     * count of "1" or "2".
     */
    private void prepareWordsList() {
        //Ejercicios de la rutina, en orden
        Word word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        // est_04 and est_07 each appear twice with different series counts, so the list shows nine
        // rows made from seven distinct exercises.
        word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("UVK4SjvDoQY", R.string.est_07, R.string.est_07, "est_07.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("qov1p-z9yMs", R.string.est_10, R.string.est_10, "est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
    }

    //MENU APP
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_share supplies the items handled in onOptionsItemSelected; returning true makes the
        // menu show.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id==R.id.action_share) {
            // Sends plain text through a chooser titled "Share with"; returning true marks the
            // event as handled.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        // This branch and the next open store pages with ACTION_VIEW but do not return, so control
        // goes on to the home check and then to the superclass call.
        if (id==R.id.action_versiongold) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo")));
        }
        if (id==R.id.otrasapps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
        }
        // The toolbar's up arrow, enabled in onCreate, simply finishes this activity and goes back
        // to the previous screen.
        if ( item.getItemId () == android.R.id.home ) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request is built and loaded before the listener is attached; both callbacks are
        // empty, so the listener has no effect.
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passing resume and pause on to the AdView lets it restart and stop its ad activity
            // together with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
