/*
 * Builds a screen with a header, a bottom banner ad and a one-column RecyclerView listing two
 * hard-coded Word entries. onCreate wires the views and the adapter and then fills wordsList. The
 * adapter reports taps to itemClicked, which saves the tapped Word's fields into the "spWords"
 * preferences file and then starts DetailRutinasActivity. The Intent holds no extras, so those
 * fields travel only through the preferences file. Menu items share a link, open store pages or
 * close the screen, while the lifecycle methods pass resume, pause and destroy on to the banner.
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
 * Receives item clicks from the adapter once onCreate registers it with setListener.
 */
public class R8M5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private AdView mBottomBanner;
    /**
     * Read only in setUpBottomBanner, where it is given to addTestDevice.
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
        // Hard-coded text that must match by hand the number of entries prepareWordsList adds,
        // currently two; it is not derived from wordsList.
        t_nEjercicios.setText("2");

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Depends on the lookup just above; without it, mBottomBanner would be null when loadAd
        // runs.
        setUpBottomBanner();

        // Set the Toolbar to act as the ActionBar for this Activity window.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Not null here because the previous line made the toolbar the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);
        // Get our shared preferences object
        sharedPreferences = getSharedPreferences("spWords", 0);
        // The adapter shares this list object; it stays empty until prepareWordsList runs at the
        // end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Promises that adapter content changes leave the RecyclerView's own size unchanged, so it
        // skips resizing itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span per row turns the grid into a simple vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached; itemClicked positions refer to the list filled here.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1.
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

        // All eight keys are rewritten on each tap, so only the last tapped entry is kept.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit returns only after the write completes, so the values are saved before the detail
        // activity starts.
        mEditor.commit();

        // Start our DetailActivity
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList() {
        // Entry at position 0; both entries end with the string "3".
        Word word = new Word("CpBV6pFicXs", R.string.est_44,
                R.string.Desc_est_44,"est_44.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("ab16DE8igYM", R.string.est_56,
                R.string.Desc_est_56,"est_56.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The menu shows only because this returns true.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // ACTION_SEND with text/plain offers the link as text, and the chooser lets the user
            // pick the app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // This branch and the next start an ACTION_VIEW intent without returning, so control
        // reaches the home check and then returns the superclass result.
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

        // The up button enabled in onCreate reports this id; finish closes the activity.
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
        // Loading starts before the listener below is installed.
        mBottomBanner.loadAd(adRequest);

        // With both overrides empty, this listener does nothing beyond the AdListener defaults.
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
            // super is called first and the banner is then told to resume; the null check covers a
            // missing banner view.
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
            // Destroys the banner with the activity; no banner calls may follow.
            mBottomBanner.destroy();
        }
    }
}
