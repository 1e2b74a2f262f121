/*
 * Shows a fixed routine of six suspension-training exercises as a single-column list, with a
 * bottom banner ad and a menu for sharing, store pages and going back. onCreate fills the header,
 * sets up the toolbar, opens the "spWords" preferences and binds AdapterRutina to wordsList, which
 * prepareWordsList then fills. A tap reaches itemClicked, which writes that exercise's fields into
 * "spWords" and only then starts DetailRutinasActivity, so the preferences file is the only link
 * between the two screens. The banner is loaded once in onCreate and then follows the activity's
 * pause, resume and destroy calls.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo4.Rutinas;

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
 * Routine 2 of Musculo4. Its own exercises are not known: it lists those of its nearest sibling,
 * R6M4Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R2M4Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;

    //Actualizar valores
    TextView t_level, t_nEjercicios;

    // Toolbar
    private Toolbar mToolBar;

    // AdView
    private AdView mBottomBanner;
    /**
     * Used only by addTestDevice in setUpBottomBanner; being public and static, other classes can
     * read it as well.
     */
    public static final String DEVICE_ID ="946BFE33D8DB70B5DC913567BC2473F3";

    // Now Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every tap in itemClicked, so it carries no state from one tap to the next.
     */
    private SharedPreferences.Editor mEditor;

    // Recycler View
    private RecyclerView mRecyclerView;

    // Adapter for RecyclerView
    AdapterRutina mRecyclerAdapter;

    // Words List
    private List<Word> wordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below looks its view up in it.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Actualizar valores
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This count is set by hand rather than from wordsList.size(), so adding or removing an
        // entry in prepareWordsList needs this text changed too.
        t_nEjercicios.setText("6");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.rutina_7);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar =  findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which can otherwise return null and make the next
        // two calls fail.
        setSupportActionBar(mToolBar);

        //esto llama a la activity de volver Atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Opened here because itemClicked writes to it; the name "spWords" is what ties these
        // writes to the code that reads them.
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        // Tells RecyclerView that changes to the adapter's items do not change its own size, so it
        // can skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);


        mRecyclerAdapter.setListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // for vertical Scrolling

        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));

        // With the one-span GridLayoutManager set above, each exercise fills a full-width row.
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Entries are added after the adapter was built around wordsList, and no notify call
        // follows, so they rely on being added before the list is first drawn.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList directly, so it must lie from 0 to
        // 5. For example, the third row (position 2) reads the trx_15 entry.
        Word wordObject = wordsList.get(position);
        int titulo = wordObject.getTitulo();
        int cantidad = wordObject.getCantidad();
        int series = wordObject.getSeries();
        String cantidad_a = wordObject.getCantidad_a();
        String series_a = wordObject.getSeries_a();
        String gif_a = wordObject.getGif();
        String video = wordObject.getVideo();
        int texto = wordObject.getTexto();
        // A fresh editor on each tap; every key below is overwritten, so the file only ever holds
        // the last exercise tapped.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif_a);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and finishes before startActivity below, so the stored
        // values are already in place when DetailRutinasActivity opens.
        mEditor.commit();
        // No extras are attached; the exercise travels only through the preferences written above.
        Intent nextActivity = new Intent(getApplication(),DetailRutinasActivity.class);
        startActivity(nextActivity);
    }

    /**
     * Builds the six entries in display order, each passing the same string resource twice and the
     * same "15" and "2" values. Their positions, 0 to 5, are the positions itemClicked receives.
     */
    private void prepareWordsList() {
        // TRX 1
        Word word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 2
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 3
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 4
        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 5
        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // TRX 6
        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Navegamos a compartir
        if (item.getItemId() == R.id.action_share){
            // Sends the store listing text through the system chooser; this branch returns true,
            // so none of the later checks runs.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String EnviarTexto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            i.putExtra(Intent.EXTRA_TEXT, EnviarTexto);
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }

        // Navegmaos a version gold
        if (item.getItemId() == R.id.action_versiongold){
            // Unlike share and home, this branch does not return, so control goes on through the
            // remaining checks and ends in the superclass call.
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irApp);
        }

        // Navegamos a mas aplicaciones
        if (item.getItemId() == R.id.otrasapps){
            // As in the branch above there is no return, so the result comes from
            // super.onOptionsItemSelected.
            Intent irApp = new Intent(Intent.ACTION_VIEW);
            irApp.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(irApp);
        }

        //Navegacion atras
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            // finish closes this screen and returns to whatever activity lies beneath it on the
            // back stack; no parent activity is started.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up bottom banner.
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. loadAd runs before the listener is
        // attached, and both callbacks are empty, so load events change nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner together with the activity so it stops extra work while the screen is
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Restarts what onPause stopped, so these two calls always come in pairs.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner once the activity is being destroyed; nothing uses the view
            // after this point.
            mBottomBanner.destroy();
        }
    }
}
