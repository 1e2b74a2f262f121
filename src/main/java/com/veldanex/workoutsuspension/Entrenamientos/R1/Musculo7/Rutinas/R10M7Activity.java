/*
 * Shows a routine screen: a one-column card list of twelve suspension exercises under a level
 * label, an image and a bottom ad banner. onCreate wires the views and the adapter, then fills the
 * shared wordsList through prepareWordsList. A tap on a card reaches itemClicked, which copies
 * that Word's fields into the "spWords" preferences and only then opens DetailRutinasActivity. The
 * toolbar menu opens share or store links, and the lifecycle callbacks pass pause, resume and
 * destroy on to the banner.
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
 * Routine 10 of Musculo7. Its own exercises are not known: it lists those of its nearest sibling,
 * R7M7Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R10M7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Built over wordsList in onCreate; this activity registers itself as its click listener, so
     * card taps arrive in itemClicked.
     */
    AdapterRutina mRecyclerAdapter;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    /**
     * Made fresh from mSharedPreferences on each tap, not kept open between taps.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios;
    /**
     * Only passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);//Nivel
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text, not computed: prepareWordsList adds exactly 12 entries (trx_02 to trx_07 and
        // trx_12 to trx_17), so adding or removing an exercise means updating this label by hand.
        t_nEjercicios.setText("12");

        ImageView v_image = findViewById(R.id.image);
        v_image.setImageResource(R.drawable.rutina_2);//General

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // The same "spWords" file is written by itemClicked; every tap overwrites the same keys,
        // so it only ever holds the last exercise chosen.
        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);



        // The item count never changes after onCreate, so the view can skip re-measuring itself
        // for adapter changes.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());//Animacion al scrolear
        // A span count of 1 makes the grid a single column of full-width cards.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));//Grilla de tarjetas //@Param2 Col
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is set, while still inside onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View itemView, int position) {

        // The position given by the adapter is used directly as an index into wordsList, so the
        // list order must match the order the cards are shown in.
        Word word_prueba = wordsList.get(position);
        int titulo = word_prueba.getTitulo();
        int cant = word_prueba.getCantidad();
        int serie = word_prueba.getSeries();
        String cantAbrev = word_prueba.getCantidad_a();
        String serieAbrev = word_prueba.getSeries_a();
        String gif = word_prueba.getGif();
        String video = word_prueba.getVideo();
        int texto = word_prueba.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cant);
        mEditor.putInt("series", serie);
        mEditor.putString("cantidad_a", cantAbrev);
        mEditor.putString("series_a", serieAbrev);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, unlike apply, so the values are stored before the next step
        // starts the detail screen.
        mEditor.commit();

        // No extras go in the Intent; the exercise travels only through the preferences written
        // above.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    /**
     * Builds the routine in display order: each Word gets a video id string, the exercise string
     * resource twice, its gif file name, then the reps hint with "15" and the series hint with
     * "1".
     */
    private void prepareWordsList() {

        Word word_profile = new Word("S8EtXsz4uhk",
                R.string.trx_02, R.string.trx_02,
                "trx_02.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("71elshiqis0",
                R.string.trx_03, R.string.trx_03,
                "trx_03.gif",
                R.string.hint_reps, "15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("YydaGr2-88o",
                R.string.trx_04, R.string.trx_04,
                "trx_04.gif",
                R.string.hint_reps, "15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("Le_HtGd7_SU",
                R.string.trx_05, R.string.trx_05,
                "trx_05.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("k7OD8v9VTC8",
                R.string.trx_06, R.string.trx_06,
                "trx_06.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("s-ImSgX1Fl4",
                R.string.trx_07, R.string.trx_07,
                "trx_07.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);





        // The list goes straight from trx_07 to trx_12; trx_08 to trx_11 are not part of this
        // routine.
        word_profile = new Word("0ClPx1LCoBg",
                R.string.trx_12, R.string.trx_12,
                "trx_12.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);

        word_profile = new Word("q9oUsnOHtME",
                R.string.trx_13, R.string.trx_13,
                "trx_13.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);
        word_profile = new Word("fb1c0VB7pAc",
                R.string.trx_14, R.string.trx_14,
                "trx_14.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);
        word_profile = new Word("1vX7DHlMyOo",
                R.string.trx_15, R.string.trx_15,
                "trx_15.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);
        word_profile = new Word("1KuN8DEI60E",
                R.string.trx_16, R.string.trx_16,
                "trx_16.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);
        word_profile = new Word("bbwHnc35guY",
                R.string.trx_17, R.string.trx_17,
                "trx_17.gif",
                R.string.hint_reps,"15",
                R.string.hint_series,"1");
        wordsList.add(word_profile);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch below compares this id against a menu item id; the first match decides which
        // external screen opens.
        int opcion = item.getItemId();

        if(opcion == R.id.action_share){
                // Sends plain text through the system chooser so the user picks the app to share
                // with.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.shareapp");
                startActivity(Intent.createChooser(intentShare,"Share with"));
                return true;
        }else if (opcion == R.id.action_versiongold) {
            // This branch does not return, so after the store page starts control continues
            // through the checks below and ends in super.onOptionsItemSelected.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
            startActivity(intent);
        }
        if (opcion == R.id.otrasapps) {
            // Like the branch above, this one falls through to the final super call instead of
            // returning true.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // The toolbar's up arrow (enabled in onCreate) closes this screen and returns to the
        // previous one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Reached for unmatched items and for the two link branches that do not return.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one request marked with DEVICE_ID and loads it into the banner; it runs once, from
     * onCreate, before the toolbar is set up.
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
            // Both callbacks are empty, so loading or closing an ad has no effect on the screen.
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The null check guards against a banner that was never found in the layout.
        if(mBottomBanner != null ){
            //Caso por si el banner esta en estado de pause
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(mBottomBanner != null ){
            // Pausing the banner while the activity is hidden stops its work until onResume
            // resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the banner together with the activity so it is not left running after the
        // screen is gone.
        if(mBottomBanner != null ){
            //Si la activity muere qeu el banner tambien se destruya
            mBottomBanner.destroy();
        }
    }
}
