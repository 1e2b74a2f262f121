/*
 * Lists seven fixed stretching exercises for another routine under the same header layout, toolbar
 * and bottom banner. onCreate attaches an AdapterEstiramientos to wordsList and then fills the
 * list with prepareWordsList; a tap goes to itemClicked, which stores the tapped Word in the
 * "spWords" preferences before starting DetailRutinasActivity. The preferences are the only
 * hand-off, since the Intent carries nothing. The menu handles sharing, two store links and the up
 * arrow, and the banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo3.Rutinas;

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

public class R4M3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Marks one device as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Backs the adapter and is indexed by itemClicked with the tapped row's position.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Created anew on every tap from mSharedPreferences.edit().
     */
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=(TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text matching the seven entries in prepareWordsList; adding or removing an entry
        // there means updating it by hand.
        t_nEjercicios.setText("7");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Depends on the banner lookup just above, since setUpBottomBanner uses mBottomBanner with
        // no null check.
        setUpBottomBanner();

        //toolbar
        mToolBar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only after setSupportActionBar; the up arrow it enables is handled as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);


        // Must be set before the first tap, as itemClicked writes to it directly.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        //Creación recycler
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Without this registration row taps would never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached but before onCreate returns, so the rows exist when
        // the first layout pass draws the list.
        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {
        // A position outside 0 to 6 would make get throw IndexOutOfBoundsException.
        Word words = wordsList.get(position);
        int titulo = words.getTitulo();
        int cantidad = words.getCantidad();
        int series = words.getSeries();
        String cantidad_a = words.getCantidad_a();
        String series_a = words.getSeries_a();

        String gif = words.getGif();
        String video = words.getVideo();
        int texto = words.getTexto();

        // All eight values are written under the same keys every time, so only the latest tap's
        // exercise stays stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() finishes the write synchronously before startActivity runs, so the new screen
        // opens after the values are saved.
        mEditor.commit();


        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Fills the list in display order; every entry pairs the seconds hint with "15" and the series
     * hint with "2". The first entry, est_23, is the same exercise that ends R3M3Activity's list,
     * where it uses "3" series instead.
     */
    private void prepareWordsList() {



        Word word = new Word("iM2L31xZQzk", R.string.est_23, R.string.Desc_est_23,
                "est_23.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("lVppBtRRcnA", R.string.est_24, R.string.Desc_est_24,
                "est_24.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("wuLLSJ11SNY", R.string.est_25, R.string.Desc_est_25,
                "est_25.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("sp28oU5Iiac", R.string.est_41, R.string.Desc_est_41,
                "est_41.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.Desc_est_42,
                "est_42.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("gN1D94Ef8ME", R.string.est_43, R.string.Desc_est_43,
                "est_43.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("CpBV6pFicXs", R.string.est_44, R.string.Desc_est_44,
                "est_44.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The true result lets the menu_share items appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Builds a plain-text share of the app's store link, shown through a chooser;
            // returning true marks the click handled.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        } else  if (id == R.id.action_versiongold) {
            // Opens a store page through a VIEW intent and, unlike the share branch, does not
            // return here.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);

        }  if (id == R.id.otrasapps) {
            // Checked on its own after the if-else chain; opens a developer page in the store.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(i);
        }

        // The home item is the toolbar's up arrow; finish() leaves this screen.
        if(item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Items not matched above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // One request is built and loaded right away each time onCreate runs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener overrides do nothing, so ad load and close events are ignored.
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
        // Lets the banner resume its work when the screen returns; the null check keeps the call
        // from throwing if the view was never found.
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
        // Frees the banner once the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
