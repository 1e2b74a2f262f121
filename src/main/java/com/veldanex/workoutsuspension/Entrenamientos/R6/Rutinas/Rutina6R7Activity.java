/*
 * Shows one routine as a one-column list of eight exercises under a header with a duration string,
 * an exercise count and a picture, with a banner ad at the bottom. onCreate builds the views,
 * opens the private "spWords" preferences, registers this activity as the adapter's click listener
 * and only then fills the list. A tap runs itemClicked, which writes the chosen Word's fields to
 * the preferences and commits them before starting DetailRutinasActivity. The toolbar menu shares
 * a store link, opens two store pages, or closes the screen for the up arrow, and the banner
 * follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R6.Rutinas;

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
 * Routine 7 of R6. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina6R8Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina6R7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Given to addTestDevice when the banner request is built, so the device with this id is
     * served test ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    /**
     * Found in onCreate before setUpBottomBanner uses it; the lifecycle methods check it for null
     * before forwarding resume, pause and destroy.
     */
    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a fresh editor on every tap; nothing is kept in it between taps.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.minutos_20);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a literal, not taken from wordsList, so adding or removing an entry in
        // prepareWordsList means editing this text too: eight entries there, "8" here.
        t_nEjercicios.setText("8");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_6);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the lookup above, since setUpBottomBanner calls loadAd on mBottomBanner
        // directly.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here only because the toolbar was just installed; the up
        // arrow it enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        // Rutina6R6Activity and R1Dia10Activityy open the same name, so a tap on any of these
        // screens overwrites the values a tap on another one left.
        mSharedPreferences =  getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Created empty before the adapter is built; it gets its entries only at the end of
        // onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes need not resize it.
        mRecyclerView.setHasFixedSize(true);

        // Without this registration taps on rows would never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //=============== controla el número de columnas ===============
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        // A grid with a span count of 1 places one exercise per row, like a vertical list.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly; a value outside 0 to size-1 (0 to 7 here) throws
        // IndexOutOfBoundsException.
        Word obj = wordsList.get(position);
        int titulo = obj.getTitulo();
        int cantidad = obj.getCantidad();
        int series = obj.getSeries();
        String cantidad_a = obj.getCantidad_a();
        String series_a = obj.getSeries_a();
        String gif = obj.getGif();
        String video = obj.getVideo();
        int texto = obj.getTexto();
        mEditor = mSharedPreferences.edit();
        // The same eight keys are written on every tap, so only the last tapped exercise is
        // stored; tapping row 2 and then row 5 leaves the fields of the trx_24 entry.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously, so the values are saved before the next screen is started.
        mEditor.commit();

        // The Intent only takes its package from getApplication(); startActivity is still called
        // on this activity.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Each entry passes, in order, a string id, the exercise's string resource twice, a gif
        // file name, the reps hint with "15" and the series hint with a count, which is "2" for
        // the first seven entries and "1" for the last.
        Word word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19,"trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20,"trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21,"trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.trx_22,"trx_22.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("jgL64QfouPQ", R.string.trx_23, R.string.trx_23,"trx_23.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.trx_24,"trx_24.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.trx_25,"trx_25.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26,"trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends a plain-text link to the app's store page through the system chooser and returns
        // true, ending the handling.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Unlike the share case, this branch and the next do not return after opening a store
        // page, so control goes on to the remaining checks and ends in
        // super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");

            // finish closes this screen and returns to the activity below it.
            finish();
            return true;
        }

        // Items not matched above are left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad leaves the screen unchanged.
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
        // The banner is resumed and paused together with the activity; the null check skips it if
        // the view was not found.
        if (mBottomBanner != null) {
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
        // Destroying the banner here releases the ad view when the screen goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
