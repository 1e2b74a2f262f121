/*
 * Shows one stretching routine of three exercise entries as a single-column RecyclerView, with a
 * header, a toolbar and a bottom ad banner. onCreate builds the views, loads the banner and fills
 * wordsList, and the adapter reports taps back through itemClicked. itemClicked copies the tapped
 * Word's fields into the "spWords" preferences and then opens DetailRutinasActivity, so the
 * preferences, not Intent extras, carry the selection to that screen. The banner is paused,
 * resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Rutinas;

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
 * Implements the adapter's click interface so that taps on list rows arrive in itemClicked.
 */
public class R3M7Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    /**
     * Passed to the ad request builder so that the one matching device is treated as a test
     * device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    /**
     * Opened in onCreate; itemClicked writes the selected entry into it under fixed keys.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on each click and used only inside itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the three entries added in prepareWordsList, so it must be
        // changed by hand if that list grows or shrinks.
        t_nEjercicios.setText("3");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs right after the lookup because setUpBottomBanner calls methods on mBottomBanner.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here; the
        // up arrow comes back as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);

        // ShardPreference
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Listado en el reciclador
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList fills at the end of
        // onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // A span count of 1 puts one item on each row, which gives a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);    // mostrar en lista

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter and appends the three entries to the list the adapter was given,
        // still within onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position indexes wordsList directly; with three entries, any value outside 0..2 throws
        // IndexOutOfBoundsException.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();


        // Añadir los datos a shardepreference
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so the values are stored before the detail screen is
        // started below.
        mEditor.commit();

        // No extras are attached, so the detail screen learns the selection only from the
        // preferences written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Each Word takes a string id, title and description string resources, a gif file name, then
     * R.string.hint_secs with "15" and R.string.hint_series with "3"; list order is display order.
     */
    private void prepareWordsList() {

        Word word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("GvLas8jRofU", R.string.est_40, R.string.Desc_est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        // This same entry also appears in R4M7Activity's list.
        word = new Word("7miqY1W_ZjU", R.string.est_67, R.string.Desc_est_67, "est_67.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }


    //////////ACTION BAR////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // Sends a plain-text link through a chooser and reports the event as handled.
        if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next open a store page but do not return, so control continues to
        // the later checks and ends in the superclass call.
        if(id == R.id.action_versiongold){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goToMarket);
        }

        if(id == R.id.otrasapps){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(goToMarket);
        }

        // Finishing this screen returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }


        // Ids not handled above get the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both callbacks are empty, so it does not change
        // how the banner behaves.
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
        if(mBottomBanner != null){
            // Resumes the banner when the screen comes back to the foreground.
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Releases the banner with the activity; the view must not be used after this.
            mBottomBanner.destroy();
        }
    }
}
