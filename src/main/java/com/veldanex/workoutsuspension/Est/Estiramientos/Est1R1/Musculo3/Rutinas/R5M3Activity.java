/*
 * Presents an eight-exercise stretching routine in a single-column list, reusing the routine
 * layout, toolbar and bottom banner of the related screens. onCreate binds an AdapterEstiramientos
 * to wordsList, then prepareWordsList appends the rows. When a row is tapped, itemClicked writes
 * that Word's fields to the "spWords" preferences with a synchronous commit and then starts
 * DetailRutinasActivity with no extras, so the next screen gets its data only from those keys. The
 * options menu offers sharing, two store links and the up arrow, and the banner follows the
 * activity lifecycle.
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

public class R5M3Activity  extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Used only by setUpBottomBanner to register this device ID for test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Holds the rows in screen order; the position passed to itemClicked is an index into it.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on each tap.
     */
    private SharedPreferences.Editor mEditor;
   /**
    * Header views: t_level shows the muscle title and t_nEjercicios the exercise count.
    */
   TextView t_level,t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=(TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Set by hand to "8", the number of entries prepareWordsList adds; the two must be kept
        // equal.
        t_nEjercicios.setText("8");



        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Relies on mBottomBanner having been found on the line above, since setUpBottomBanner
        // calls loadAd on it directly.
        setUpBottomBanner();

        //toolbar
        mToolBar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works only because setSupportActionBar ran first; the enabled up arrow is later caught
        // as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas5);


        // Ready before any tap, which itemClicked relies on when it calls edit().
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        //Creación recycler
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Routes row taps to itemClicked in this activity.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 means one row per line.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Populated after the adapter is attached, still inside onCreate, so the rows are present
        // before the list is first drawn.
        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions here are 0 to 7; anything else makes get throw
        // IndexOutOfBoundsException.
        Word words = wordsList.get(position);
        int titulo = words.getTitulo();
        int cantidad = words.getCantidad();
        int series = words.getSeries();
        String cantidad_a = words.getCantidad_a();
        String series_a = words.getSeries_a();

        String gif = words.getGif();
        String video = words.getVideo();
        int texto = words.getTexto();

        // Fixed keys mean each tap overwrites what the previous tap stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() returns only after the write, so the values are saved before
        // DetailRutinasActivity is started below.
        mEditor.commit();


        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Adds eight entries, starting with est_44, which also ends R4M3Activity's list. All of them
     * pair the series hint with "4"; the first five give the seconds hint "2" and the last three
     * give it "1", so est_53, est_54 and est_58 are shorter than the rest.
     */
    private void prepareWordsList() {


        Word word = new Word("CpBV6pFicXs", R.string.est_44, R.string.Desc_est_44,
                "est_44.gif", R.string.hint_secs, "2",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("6yqLkZbxQzc", R.string.est_47, R.string.Desc_est_47,
                "est_47.gif", R.string.hint_secs, "2",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.Desc_est_48,
                "est_48.gif", R.string.hint_secs, "2",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("4G_cnf3oEUk", R.string.est_49, R.string.Desc_est_49,
                "est_49.gif", R.string.hint_secs, "2",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("1IJZq3W32Dw", R.string.est_52, R.string.Desc_est_52,
                "est_52.gif", R.string.hint_secs, "2",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("ln7hxwKSUqw", R.string.est_53, R.string.Desc_est_53,
                "est_53.gif", R.string.hint_secs, "1",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("Xwr91DKy9-k", R.string.est_54, R.string.Desc_est_54,
                "est_54.gif", R.string.hint_secs, "1",R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("5zN8G0CuqrY", R.string.est_58, R.string.Desc_est_58,
                "est_58.gif", R.string.hint_secs, "1",R.string.hint_series,"4");
        wordsList.add(word);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // True keeps the menu_share items shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares the app's store link as plain text through a chooser and consumes the click.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        } else  if (id == R.id.action_versiongold) {
            // Launches a store page through a VIEW intent; with no return here, control moves on
            // to the later checks.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);

        }  if (id == R.id.otrasapps) {
            // Stands apart from the if-else above and opens a developer page in the store.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(i);
        }

        // The toolbar's up arrow arrives as android.R.id.home and closes the activity.
        if(item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Any other item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Built and loaded once per onCreate, before the toolbar and list are set up.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The overridden callbacks are empty, so ad events cause no change here.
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
        // Each lifecycle override checks the banner for null before passing the call on, so none
        // of them can throw on a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner while the screen is paused.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
