/*
 * Shows a five-exercise stretching routine in a single-column RecyclerView and hands the tapped
 * exercise on to DetailRutinasActivity. onCreate sets up the header text and image, loads the ad
 * banner, installs the toolbar with an up arrow, and makes this activity the adapter's click
 * listener before filling the list. itemClicked reads the Word at the clicked position, saves all
 * of its fields under fixed keys in the "spWords" preferences, and starts the detail screen with
 * no extras. The options menu shares or opens store links, and the lifecycle callbacks keep the
 * banner paused, resumed or destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R4.Rutinas;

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

public class Rutina4R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Given to the ad request built in setUpBottomBanner as a test device; nothing else reads it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    private AdView mBottomBanner;
    private Toolbar mToolBar;
    /**
     * Set up in onCreate; itemClicked overwrites its keys with the fields of the tapped exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;

    /**
     * The same list is given to the adapter and indexed in itemClicked, so add order in
     * prepareWordsList fixes which Word each position maps to.
     */
    private List<Word> wordsList;

    TextView t_level, t_nEjercicios;


    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal, not derived from the list; it equals the five entries prepareWordsList adds
        // and has to be kept in step by hand.
        t_nEjercicios.setText("5");

        //Banners Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Here the banner is loaded before the header image is set; setUpBottomBanner only needs
        // mBottomBanner, which is assigned on the line above.
        setUpBottomBanner();

        ImageView v = (ImageView) findViewById(R.id.image);
        v.setImageResource(R.drawable.est1_rutina_4);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Works only after setSupportActionBar has installed the toolbar; the up arrow is handled
        // as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);

        // Mode 0 is Context.MODE_PRIVATE, keeping the file private to this app.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // The RecyclerView's own size does not depend on its items, so it can skip a full relayout
        // when they change.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one item per row, so the grid acts as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is populated last, after the adapter has been attached.
        prepareWordsList();

    }



    @Override
    public void itemClicked(View v, int locationOfItem) {

        // The position indexes wordsList directly; only 0 to 4 are valid here, and other values
        // throw IndexOutOfBoundsException.
        Word r = wordsList.get(locationOfItem);
// en caso de que quiera enviar mas cosas, por ejemplo inmagenes el tamaño, etc, pues aqui podemos hacerlo.
        int titulo = r.getTitulo();
        int cantidad = r.getCantidad();
        int series = r.getSeries();
        String cantidad_a = r.getCantidad_a();
        String series_a = r.getSeries_a();
        String gif = r.getGif();
        String video = r.getVideo();
        int texto = r.getTexto();


        // Each tap opens a fresh editor and overwrites every key, so the file holds only the
        // latest selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit is synchronous, so the values are already saved when startActivity runs on the
        // next line.
        mEditor.commit();


        // The intent has no extras, so the exercise data travels only through the preferences just
        // committed.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Adds five exercises in display order. Each entry passes one string resource twice and uses
     * hint_secs with "15" and hint_series with a final value. Unlike the sibling routines, that
     * final value varies between entries here: "4", "3", "4", "2", "4".
     */
    private void prepareWordsList() {

        Word r = new Word(
                "7e3JrYVCCVI",
                R.string.est_13,
                R.string.est_13,
                "est_13.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "4");
        wordsList.add(r);

        r = new Word(
                "xW8eKwn_tbY",
                R.string.est_14,
                R.string.est_14,
                "est_14.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);

        r = new Word(
                "nbjVR-l42RY",
                R.string.est_15,
                R.string.est_15,
                "est_15.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "4");
        wordsList.add(r);

        r = new Word(
                "odv9Dx2dkv0",
                R.string.est_16,
                R.string.est_16,
                "est_16.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "l_7_rmnNufQ",
                R.string.est_20,
                R.string.est_20,
                "est_20.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "4");
        wordsList.add(r);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //compartir apk
        if (id == R.id.action_share) {

            // A chooser wraps the plain-text send, so the user chooses the receiving app each time
            // the store link is shared.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // This branch and the next open store pages with ACTION_VIEW; neither returns, so
        // execution continues to the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);

        }// otras apps
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);

        }

        // The up arrow enabled in onCreate arrives as this id; finish pops this activity off the
        // back stack.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;


        }
        // Ids not matched above go to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }




    private void setUpBottomBanner() {
        // One ad request is built and loaded per activity creation; the listener below overrides
        // two callbacks with empty bodies, so ad events trigger nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the resume if the banner was never assigned.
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
            // Frees the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
