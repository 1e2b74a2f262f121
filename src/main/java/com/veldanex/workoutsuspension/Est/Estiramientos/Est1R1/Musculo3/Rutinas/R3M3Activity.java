/*
 * Shows a fixed list of six stretching exercises for one routine, with a header, a toolbar and a
 * bottom ad banner. onCreate wires the views, attaches an AdapterEstiramientos to wordsList and
 * then fills that list through prepareWordsList. A tap on a row reaches itemClicked, which copies
 * that Word's fields into the "spWords" preferences and only then opens DetailRutinasActivity, so
 * the preferences are the only data passed between the two screens. The lifecycle methods pass
 * resume, pause and destroy on to the banner.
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

public class R3M3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device with this ID
     * is served test ads rather than live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Rows shown by the list; itemClicked indexes it with the adapter position, so its order is
     * the on-screen order.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=(TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Typed by hand: it matches the six entries added in prepareWordsList and has to be
        // changed along with that list.
        t_nEjercicios.setText("6");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_1);

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner calls methods on
        // mBottomBanner without checking it.
        setUpBottomBanner();

        //toolbar
        mToolBar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run; the up
        // arrow enabled here comes back as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);


        // Opened before any tap can arrive, because itemClicked writes to it without a null check.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        //Creación recycler
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled after setAdapter but still inside onCreate, before the first layout
        // pass draws any rows.
        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and must fall within 0 to 5 here, or get throws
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

        // Each field goes under a fixed key, replacing the values stored by the previous tap.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously, so the values are stored before the next line starts
        // DetailRutinasActivity; the Intent itself carries no extras.
        mEditor.commit();


        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Adds rows in display order, each with a video ID, title and description resources, a gif
     * file name, a seconds hint with its amount and a series hint with its count. The fourth and
     * fifth entries use "2" series while the others use "3", and all six use "15" seconds.
     */
    private void prepareWordsList() {

        Word word = new Word("pkzm1ktbjrc", R.string.est_18, R.string.Desc_est_18,
                "est_18.gif", R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("8iXx4yTqSSU", R.string.est_19, R.string.Desc_est_19,
                "est_19.gif", R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("l_7_rmnNufQ", R.string.est_20, R.string.Desc_est_20,
                "est_20.gif", R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.Desc_est_21,
                "est_21.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.Desc_est_22,
                "est_22.gif", R.string.hint_secs, "15",R.string.hint_series,"2");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.Desc_est_23,
                "est_23.gif", R.string.hint_secs, "15",R.string.hint_series,"3");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu_share items visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends the app's store link as plain text through a chooser and consumes the click by
            // returning true.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        } else  if (id == R.id.action_versiongold) {
            // Opens a store listing through a VIEW intent; this branch does not return, so control
            // goes on to the checks below.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);

        }  if (id == R.id.otrasapps) {
            // A separate if, not part of the chain above; it opens a developer page in the store.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000001"));
            startActivity(i);
        }

        // The up arrow closes this screen.
        if(item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // Each lifecycle override checks the banner for null before passing the call on, so a
        // missing view cannot make it throw.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
