/*
 * Builds a screen with a header, a bottom banner ad and a one-column RecyclerView backed by two
 * hard-coded Word entries. onCreate sets up the views and the adapter, then fills wordsList. Taps
 * come back through itemClicked, which stores the chosen Word's fields in the "spWords"
 * preferences file and then starts DetailRutinasActivity with an Intent that has no extras, so
 * that file is the only carrier of the data. The menu handler shares a link, opens store pages or
 * finishes the activity, and the lifecycle overrides pass resume, pause and destroy on to the
 * banner.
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
 * Implements the adapter's click callback; onCreate hooks it up through setListener.
 */
public class R7M5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private AdView mBottomBanner;
    /**
     * Used once, as the addTestDevice argument of the ad request built in setUpBottomBanner.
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
        // The count is a literal, not wordsList.size(), so it has to be kept in step by hand with
        // the two entries that prepareWordsList adds.
        t_nEjercicios.setText("2");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is looked up just before this call; loadAd would fail on a null reference if
        // that order changed.
        setUpBottomBanner();

        // Set the Toolbar to act as the ActionBar for this Activity window.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference only because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);
        // Get our shared preferences object
        sharedPreferences = getSharedPreferences("spWords", 0);
        // Empty at first; the adapter is given this same list object, and prepareWordsList adds
        // the entries afterwards.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Tells the view that content changes never change its own dimensions, so it can skip
        // resizing itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single span lays the items out one per row, as a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter is set; itemClicked later looks positions up in the list this
        // fills.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // An adapter position outside 0..size-1 would make List.get throw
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

        // The same eight keys are written on every tap, overwriting whatever the previous tap
        // stored.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit blocks until the values are written, so they are stored before startActivity
        // below runs.
        mEditor.commit();

        // Start our DetailActivity
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Position 0 in the list; both entries end with the string "3".
        Word word = new Word("v72avoBpAAE", R.string.est_57,
                R.string.Desc_est_57,"est_57.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("J4bK1WX5Sn8", R.string.est_63,
                R.string.Desc_est_63,"est_63.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true is what lets the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends the store link as text/plain through ACTION_SEND, and the chooser lets the
            // user pick the receiving app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // Neither this branch nor the next returns, so after starting the ACTION_VIEW intent,
        // control falls through to the home check and the superclass result.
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

        // Matches the up button enabled in onCreate; finish closes this activity.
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
        // The ad is requested before the listener below is set.
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so this listener behaves like a default AdListener.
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
            // super runs first, then the banner gets the same event; the null guard skips it when
            // no banner view was found.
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
            // Frees the banner along with the activity; it must not be touched after this.
            mBottomBanner.destroy();
        }
    }
}
