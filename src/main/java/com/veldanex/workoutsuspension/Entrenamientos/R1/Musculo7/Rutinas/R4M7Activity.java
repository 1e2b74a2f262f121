/*
 * Shows two exercise cards in a one-column list with a header, a toolbar titled by the rutinas4
 * string, a share menu and a bottom ad banner. onCreate sets up the views and the adapter, loads
 * the banner, then fills wordsList. A tap reaches itemClicked, which stores that Word's eight
 * fields in "spWords" and starts DetailRutinasActivity without extras. The banner follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo7.Rutinas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Routine 4 of Musculo7. Its own exercises are not known: it lists those of its nearest sibling,
 * R6M7Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R4M7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Taps on its cards come back through itemClicked because this activity registers itself as
     * the adapter's listener.
     */
    AdapterRutina mRecyclerAdapter;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Adapter positions index straight into this list, so its insertion order is the on-screen
     * order.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;
    /**
     * Passed to the ad request as a test device, so that device is served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text, not counted from wordsList; it must be edited by hand if prepareWordsList
        // stops adding exactly two entries.
        t_nEjercicios.setText("2");

        ImageView v_image = findViewById(R.id.image);
        v_image.setImageResource(R.drawable.rutina_2);//General

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the banner lookup above, since setUpBottomBanner uses mBottomBanner at once.
        setUpBottomBanner();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first lets getSupportActionBar return it; the up arrow enabled
        // next is handled in onOptionsItemSelected.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);

        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);



        // The RecyclerView's own size does not depend on its items, so item changes need no
        // relayout of the view itself.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());//Animacion al scrolear
        // A span count of 1 gives a single column of cards.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));//Grilla de tarjetas //@Param2 Col
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View itemView, int position) {

        // The position comes from the adapter; with two entries it is 0 or 1, and any other value
        // makes get throw IndexOutOfBoundsException.
        Word word_prueba = wordsList.get(position);
        int titulo = word_prueba.getTitulo();
        int cant = word_prueba.getCantidad();
        int serie = word_prueba.getSeries();
        String cantAbrev = word_prueba.getCantidad_a();
        String serieAbrev = word_prueba.getSeries_a();
        String gif = word_prueba.getGif();
        String video = word_prueba.getVideo();
        int texto = word_prueba.getTexto();

        // Each tap overwrites the same eight keys, so only the latest tapped exercise is kept.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cant);
        mEditor.putInt("series", serie);
        mEditor.putString("cantidad_a", cantAbrev);
        mEditor.putString("series_a", serieAbrev);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit stores the whole batch synchronously, so the values are saved before the next
        // screen is started below.
        mEditor.commit();

        // The intent carries no extras; the choice lives only in the preferences just written.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Appends two Words in display order, each built from a string code, the same string resource
     * twice, a gif file name, then "15" under hint_reps and "5" under hint_series.
     */
    private void prepareWordsList() {
        Word word_profile = new Word("jgL64QfouPQ",
                R.string.trx_23, R.string.trx_23,
                "trx_23.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"5");
        wordsList.add(word_profile);

         // The first Word is already in the list, so reusing the variable leaves that entry
         // intact.
         word_profile = new Word("PpHk_idgmws",
                R.string.trx_24, R.string.trx_24,
                "trx_24.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"5");
        wordsList.add(word_profile);

    }


    /**
     * Returning true makes the menu_share items show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int opcion = item.getItemId();

        // A chooser over ACTION_SEND with text/plain lets the user pick any app that takes plain
        // text; returning true marks the item handled.
        if(opcion == R.id.action_share){
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.shareapp");
                startActivity(Intent.createChooser(intentShare,"Share with"));
                return true;
        }else if (opcion == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
            startActivity(intent);
        }
        if (opcion == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // The up arrow finishes this activity, returning to the screen beneath it in the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one ad request into the banner; both listener callbacks are empty, so load and close
     * events do nothing here.
     */
    private void setUpBottomBanner(){
        //Creo ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Cargo el request en banner publi
        mBottomBanner.loadAd(adRequest);
        //banner listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Restarts the banner that onPause paused.
        if(mBottomBanner != null ){
            //Caso por si el banner esta en estado de pause
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pauses the banner while the activity is in the background.
        if(mBottomBanner != null ){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Frees the banner together with the activity.
        if(mBottomBanner != null ){
            //Si la activity muere qeu el banner tambien se destruya
            mBottomBanner.destroy();
        }
    }
}
