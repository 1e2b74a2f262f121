/*
 * Lists twelve exercise entries in a single-column RecyclerView and, on a tap, stores the chosen
 * Word's fields in the "spWords" preferences, then opens DetailRutinasActivity. onCreate sets the
 * headers, loads the bottom banner, installs the toolbar and attaches an adapter built with
 * wordsList before prepareWordsList fills it. The menu handles sharing, two view intents and Up.
 * The lifecycle callbacks pass resume, pause and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo6.Rutinas;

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
 * Routine 7 of Musculo6. Its own exercises are not known: it lists those of its nearest sibling,
 * R8M6Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R7M6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Given to addTestDevice when the banner request is built, so that device is treated as a test
     * device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    private Toolbar mToolBar;

    /**
     * Assigned in onCreate before setUpBottomBanner runs; the lifecycle methods below check it for
     * null before use.
     */
    private AdView mBottomBanner;

    /**
     * Receives this activity as its click listener, so row taps reach itemClicked.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Its order is the display order; itemClicked reads it by adapter position.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on each click, and used for one commit only.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain t_level, t_nEjercicios, image, av_bottom_banner, toolbar and
        // reciclador; a missing id gives null and a crash on the next call.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the twelve entries added in prepareWordsList; the count is not
        // derived from the list.
        t_nEjercicios.setText("12");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        // BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner from the line above, because setUpBottomBanner loads into it
        // immediately.
        setUpBottomBanner();

        // Then, use the Toolbar as the ActionBar.
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null once the toolbar is set as the action bar; Up enabled
        // here is handled as android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        //Almacena datos
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Span count 1 makes a single column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);


        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list only after the adapter and layout manager are attached.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be within 0 to 11, the indexes filled by prepareWordsList; otherwise
        // List.get throws.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Synchronous write: the keys are stored before DetailRutinasActivity is started on the
        // next line.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }


    /**
     * Adds twelve entries by cycling the same three exercises (trx_02, trx_03, trx_13) four times,
     * each with "15" after hint_reps and "1" after hint_series; positions 0, 3, 6 and 9 therefore
     * all hand trx_02 to the detail screen.
     */
    private void prepareWordsList() {
        Word word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.trx_02,"trx_02.gif",R.string.hint_reps ,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("71elshiqis0",R.string.trx_03,R.string.trx_03,"trx_03.gif",R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13,"trx_13.gif", R.string.hint_reps,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.trx_02,"trx_02.gif",R.string.hint_reps ,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("71elshiqis0",R.string.trx_03,R.string.trx_03,"trx_03.gif",R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13,"trx_13.gif", R.string.hint_reps,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.trx_02,"trx_02.gif",R.string.hint_reps ,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("71elshiqis0",R.string.trx_03,R.string.trx_03,"trx_03.gif",R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13,"trx_13.gif", R.string.hint_reps,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.trx_02,"trx_02.gif",R.string.hint_reps ,"15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("71elshiqis0",R.string.trx_03,R.string.trx_03,"trx_03.gif",R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13,"trx_13.gif", R.string.hint_reps,"15",R.string.hint_series, "1");
        wordsList.add(word);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Also an override of the Activity callback. Only the share and home branches return early;
     * the two view-intent branches fall through to the home check and then to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Compartir
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String Text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, Text);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            //VersionGold
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            //otrasApps
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }


        // The Up arrow enabled in onCreate; finish ends this screen and returns to the previous
        // one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads the banner first and attaches an AdListener afterwards; both overridden callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

        // Lets the banner resume what onPause paused.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
