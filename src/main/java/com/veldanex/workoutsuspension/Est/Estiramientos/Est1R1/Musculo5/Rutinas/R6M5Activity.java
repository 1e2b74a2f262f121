/*
 * Builds a screen with a header, a bottom banner ad and a one-column RecyclerView filled from two
 * hard-coded Word entries. onCreate wires the views and the adapter, then fills wordsList. The
 * adapter calls back into itemClicked, which copies the tapped Word's fields into the "spWords"
 * preferences file and starts DetailRutinasActivity. That Intent carries no extras, so the fields
 * travel only through the shared file. The options menu shares a link, opens store pages or closes
 * the screen, and the lifecycle callbacks forward resume, pause and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo5.Rutinas;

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
 * Serves as the adapter's click listener; onCreate registers it through setListener.
 */
public class R6M5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, the only place it is read.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_6);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This is fixed text rather than wordsList.size(), so it must be changed by hand whenever
        // prepareWordsList adds or drops an entry; it currently adds two.
        t_nEjercicios.setText("2");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner must be looked up on the line above before this call, or loadAd would run on
        // a null reference.
        setUpBottomBanner();

        // Set the Toolbar to act as the ActionBar for this Activity window.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar on the line above is what makes getSupportActionBar return this
        // toolbar here instead of null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);
        // Get our shared preferences object
        sharedPreferences = getSharedPreferences("spWords", 0);
        // The list starts empty; the adapter receives this same reference, and prepareWordsList
        // appends the entries later.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Declares that changes to the adapter's content do not change the RecyclerView's own
        // size, so it can skip resizing itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 puts one item per row, so the grid behaves as a vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter is attached; the positions that itemClicked receives index
        // into the list built here.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter; any value outside 0..size-1 makes List.get throw
        // IndexOutOfBoundsException.
        Word currentWord = wordsList.get(position);
        int titulo= currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video= currentWord.getVideo();
        int texto= currentWord.getTexto();

        // Save the relevant word data to our shared preferences
        mEditor = sharedPreferences.edit();

        // Every click writes the same eight keys, so each tap replaces the values stored by the
        // previous one.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously and returns only after the change is stored, so the values
        // are in place before the next activity is started.
        mEditor.commit();

        // Start our DetailActivity
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // This first entry sits at position 0. The second entry differs in every argument and ends
        // with "2" instead of "3".
        Word word = new Word("CpBV6pFicXs", R.string.est_44,
                R.string.Desc_est_44,"est_44.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("ab16DE8igYM", R.string.est_56,
                R.string.Desc_est_56,"est_56.gif", R.string.hint_secs, "15",
                R.string.hint_series, "2");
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // ACTION_SEND with type text/plain hands the store link over as plain text, and
            // createChooser asks the user to pick the receiving app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // This branch and the next start an ACTION_VIEW intent but do not return, so control goes
        // on to the home check and then to the superclass call, whose result is returned.
        if (id == R.id.action_versiongold)
        {
            Intent t = new Intent(Intent.ACTION_VIEW);
            t.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(t);
        }

        if (id == R.id.otrasapps)
        {
            Intent t = new Intent(Intent.ACTION_VIEW);
            t.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(t);
        }

        // android.R.id.home is the id the action bar gives the up button enabled in onCreate;
        // finish then closes this activity.
        if (item.getItemId() == android.R.id.home)
        {
            // app icon in action bar clicked; close this screen
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sets up the BottomBanner */
    private void setUpBottomBanner() {

        // Request the new ad from the SDK as a test ad on a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is sent before the listener below is attached.
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so this listener adds nothing beyond AdListener's default
        // behavior.
        AdListener basicAdListener = new AdListener(){
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        };
        mBottomBanner.setAdListener(basicAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notify the AdView to resume the loading process.
        if(mBottomBanner != null) {
            // Each lifecycle callback calls super first, then forwards the same event to the
            // banner; the null check skips the banner when it was not found.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notify the AdView to pause the loading process.
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy any AdViews created.
        if(mBottomBanner != null) {
            // Releases the banner with the activity; it must not be used after this call.
            mBottomBanner.destroy();
        }
    }
}
