/*
 * Shows one day of the seventh routine as a one-column list of six exercises, with a banner ad and
 * a menu for sharing and opening links. onCreate binds the shared layout, sets the header text and
 * image, loads the banner and sets up the toolbar. It then hands the empty wordsList to the
 * adapter and fills it. A tapped row reaches itemClicked through the adapter's listener, which
 * writes that exercise's fields to the "spWords" preferences and then opens DetailRutinasActivity.
 * No intent extras are sent, so the preferences are the only channel between the two screens.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R7.Dias;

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
 * Day 27 of R7. Its own exercises are not known: it lists those of its nearest sibling,
 * R1Dia26Activityy, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R1Dia27Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    // Toolbar
    private Toolbar mToolBar;
    // banners
    private AdView mBottomBanner;
    /**
     * Header label for the exercise count; onCreate fills it with fixed text, not a value computed
     * from wordsList.
     */
    TextView t_nEjercicios;
    TextView t_level;
    /**
     * Passed to the ad request builder so the device with this id is treated as a test device for
     * the banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Rows shown by the adapter; prepareWordsList fills it once, and itemClicked reads it by row
     * position.
     */
    private List<Word> wordsList;
    // RecyclerView
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    // SharedPreferences & editor
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on every tap in itemClicked rather than kept open between taps.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns your layout to this activity

        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Must match the number of entries prepareWordsList adds, six; nothing checks that the two
        // agree.
        t_nEjercicios.setText("6");

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_7);
        // handle banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // load ad
        setUpBottomBanner();
        // toolbar handle
        // Set a Toolbar to replace the ActionBar.
        mToolBar = findViewById(R.id.toolbar);
        // This must run before the getSupportActionBar calls below, since they configure the
        // toolbar installed here.
        setSupportActionBar(mToolBar);
        // Show the Up button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stting Title on Toolbar
        getSupportActionBar().setTitle(R.string.dia27);

        // generate empty words list
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Starts empty; the adapter gets this list next, and prepareWordsList adds the rows at the
        // end of onCreate, before the first layout pass draws them.
        wordsList = new ArrayList<Word>();

        // RecyclerView
        mRecyclerView = findViewById(R.id.reciclador);

        // handle all for recycler view
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so taps on rows arrive at itemClicked with the row's position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // show all words
        prepareWordsList();
    }

    /**
     * Called by AdapterRutina for a tapped row; position indexes wordsList directly, so a position
     * outside 0 to 5 makes List.get throw IndexOutOfBoundsException.
     */
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // All eight fields go into one editor and are stored together; each key overwrites its
        // earlier value, so the preferences hold only the most recently tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // apply changes
        mEditor.commit();
        // commit is synchronous and returns once the values are stored, so they are in place
        // before the detail screen starts.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    // generate words list
    private void prepareWordsList() {
        // prepare
        Word word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        // The six adds give row positions 0 to 5 in this order, the positions itemClicked uses.
        // Every entry pairs the reps hint with "15" and the series hint with "3".
        wordsList.add(word);
        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        // Sixth and last row, position 5; a change in the number of entries also has to be made in
        // the count text set in onCreate.
        wordsList.add(word);
    }

    // setup menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle menu actions by their item id
        int id = item.getItemId();

        // Sends the app's store link as plain text through a chooser, so the user picks the
        // receiving app; returning true marks the item as handled.
        if (id == R.id.action_share) {
            // lest´s share app
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // ACTION_VIEW with a link leaves the choice of handling app to the system.
        if (id == R.id.action_versiongold) {
            // start gold version
            Intent intentPro = new Intent(Intent.ACTION_VIEW);
            intentPro.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intentPro);
        }
        if (id == R.id.otrasapps) {
            // start other apps
            Intent intentApps = new Intent(Intent.ACTION_VIEW);
            intentApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intentApps);
        }
        // The Up arrow enabled in onCreate arrives as android.R.id.home; finish returns to the
        // screen below instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty, so load and close events change nothing here.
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

    // banner ad
    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a layout without the banner id, where findViewById returns null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; onResume restarts it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the activity ends; the banner must not be used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
