/*
 * Shows one routine as a single-column list of exercises, with a header, a toolbar with a share
 * menu, and a bottom banner ad. onCreate fills the header views, starts the banner, attaches the
 * list adapter and then fills the list from prepareWordsList. Tapping a row copies that exercise's
 * fields into the "spWords" preferences and then opens DetailRutinasActivity, so those preferences
 * are the only channel between the two screens here. The banner is kept in step with the activity
 * lifecycle through onResume, onPause and onDestroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo2.Rutinas;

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

public class R8M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Passed to the ad request builder, so this device is served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every tap, so it only ever holds the editor for the latest write.
     */
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    TextView t_level, t_nEjercicios;

    /**
     * Backs the adapter and is also the lookup table for itemClicked, where row position N maps to
     * wordsList.get(N).
     */
    private List<Word> wordsList;

    AdapterRutina mRecyclerAdapter;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        // The exercise count is a fixed string, 14, which equals the number of entries that
        // prepareWordsList adds.
        t_level.setText(R.string.musculo_2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);


        t_nEjercicios.setText("14");


        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.rutina_2);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs right after the view lookup, so mBottomBanner is assigned before loadAd is called.
        setUpBottomBanner();


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar. The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // itemClicked writes the selected exercise into this private preferences file.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Tells RecyclerView that item changes never change its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager layoutManager;
        // With a span count of 1 the grid acts as a vertical single-column list.
        layoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached, and the adapter was built with this same list
        // object.
        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter. A value outside 0..size-1 would make get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // Each key overwrites the value from the previous tap, so only the latest selection is
        // kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are stored before the detail activity is
        // started.
        mEditor.commit();
        // No extras are attached, so the detail screen gets the exercise only through the
        // preferences written above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }

    private void prepareWordsList() {
        // Each entry takes a video id string, the same string resource twice, a gif file name, the
        // reps hint with "15" and the series hint with "1". All fourteen entries use 15 and 1.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        // A second pass adds the same seven exercises in the same order, so the list holds 14 rows
        // and rows 7 to 13 repeat rows 0 to 6.
        word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22, "trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24, "trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends a plain-text store link through a chooser and consumes the event.
        if(id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next open a store page but do not return, so control passes the
        // later checks and ends at super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }


        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(intent);
        }

        // Finishing returns to whichever activity started this one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Ids not consumed above are handed to the base class, including the two store-link items.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The test device is registered before build, so ads on that device are test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load starts before the listener is set. Both listener callbacks are empty, so
        // nothing reacts to an ad loading or closing.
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
        // findViewById can return null, so each lifecycle method checks before forwarding to the
        // banner.
        if (mBottomBanner != null) {
            // Resuming and pausing here ties the banner's activity to the screen being in the
            // foreground.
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
        if(mBottomBanner != null) {
            // Releases the banner's resources when the activity is torn down.
            mBottomBanner.destroy();
        }
    }

}
