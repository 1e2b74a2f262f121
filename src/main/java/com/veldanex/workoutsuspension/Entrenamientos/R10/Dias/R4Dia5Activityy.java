/*
 * Shows one routine day as a one-column list of four exercises under a header, with a toolbar menu
 * and a bottom banner ad. onCreate wires the views, hands wordsList to the adapter and then fills
 * it in prepareWordsList. The adapter reports taps through itemClicked, which copies the tapped
 * Word's fields into the private "spWords" preferences and starts DetailRutinasActivity. The
 * banner is loaded once in onCreate, and its resume, pause and destroy calls follow the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R10.Dias;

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

public class R4Dia5Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

    /**
     * Passed to addTestDevice on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * itemClicked indexes this list by adapter position, so its order must match the rendered
     * rows.
     */
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Fixed text, not read from wordsList: it matches the four entries added in
        // prepareWordsList, so changing that list means changing this value too.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it
        // without a null check.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar ran first, so getSupportActionBar returns this toolbar for the up
        // arrow and the day title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia5);

        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; the four entries are added at
        // the end of onCreate, before the view is first laid out.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // A grid with a span count of 1 lays the rows out as a single column.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be a valid index into wordsList, or get throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad =  word.getCantidad();
        int series =  word.getSeries();
        String cantidad_a =  word.getCantidad_a();
        String series_a =  word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto=word.getTexto();

        // All three day screens write these same keys to "spWords", so each tap overwrites the
        // values left by the previous one.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so the values are stored before the next activity is
        // started.
        mEditor.commit();

        // No extras are attached; the chosen exercise travels only through the preferences written
        // above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }

    private void prepareWordsList() {
        // Every entry uses "15" after hint_reps; the value after hint_series is "5" for this first
        // exercise and "4" for the other three. trx_08, added last, is also the first entry of
        // R4Dia6Activityy.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("YydaGr2-88o", R.string.trx_04, R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sends a link as plain text through a system chooser, so the user picks the receiving
        // app.
        if(id == R.id.action_share){
            Intent Intent1 = new Intent(Intent.ACTION_SEND);
            Intent1.setType("text/plain");
            Intent1.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(Intent1, "Share with"));


            return true;
        }
        else if(id == R.id.action_versiongold){

            Intent intent4 = new Intent(Intent.ACTION_VIEW);
            intent4.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent4);

        }
        else if(id == R.id.otrasapps){

            Intent intent5 = new Intent(Intent.ACTION_VIEW);
            intent5.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent5);


        }

        // The up arrow enabled in onCreate closes this activity, returning to the one below it on
        // the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks only call the AdListener defaults, so the listener adds no behaviour of
        // its own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //*************************************
        // Resume the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Restarts the banner's ad refresh, which onPause halted.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //*************************************
        // Pause the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Stops the banner's background work while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //*************************************
        // Destroy the AdView.
        //*************************************
        if (mBottomBanner != null){
            // Releases the banner's resources; it is not used after this point.
            mBottomBanner.destroy();
        }
    }
}
