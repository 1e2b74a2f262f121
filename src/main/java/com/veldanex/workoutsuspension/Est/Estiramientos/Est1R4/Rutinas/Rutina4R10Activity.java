/*
 * Shows one fixed stretching routine as a single-column list and opens a shared detail screen for
 * whichever exercise is tapped. onCreate fills the header views, starts the bottom ad banner,
 * installs the toolbar, makes this activity the adapter's click listener, and then builds the five
 * entries in prepareWordsList. A tap reaches itemClicked, which copies every field of the chosen
 * Word into the "spWords" preferences file before starting DetailRutinasActivity with a bare
 * intent. The menu handlers share or open store links, and the lifecycle overrides pass pause,
 * resume and destroy on to the banner.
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

public class Rutina4R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Given to the ad request built in setUpBottomBanner as a test device; that is the only place
     * it is read.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    private AdView mBottomBanner;
    /**
     * Opened in onCreate and written in itemClicked, where it receives the fields of the most
     * recently tapped exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;

    /**
     * Shared by the adapter and itemClicked; its insertion order decides which Word each clicked
     * position maps to.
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
        // A literal count, not computed; it matches the five entries prepareWordsList adds and has
        // to be edited by hand if that list changes.
        t_nEjercicios.setText("5");


        ImageView v = (ImageView) findViewById(R.id.image);
        v.setImageResource(R.drawable.est1_rutina_4);

        //Banners Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view is looked up just before this call because setUpBottomBanner
        // dereferences mBottomBanner directly.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above; the up
        // arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // Mode 0 is Context.MODE_PRIVATE, so this app keeps the file to itself.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // relayout when items change.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 puts one item on each row, so the grid behaves as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled as the last step, after the adapter has already been attached to the
        // RecyclerView.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View v, int locationOfItem) {

        // locationOfItem indexes wordsList directly; with five entries only 0 to 4 are valid, and
        // any other value throws IndexOutOfBoundsException.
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


        // A new editor is opened on each tap and every key is overwritten, so only the last tapped
        // exercise stays stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so the values are saved before the next activity is
        // started.
        mEditor.commit();


        // The intent carries no extras; the tapped exercise's data is available only in the
        // preferences written above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    /**
     * Adds the routine's five exercises in display order. Each entry passes the same string
     * resource twice, then hint_secs with "15" and hint_series with "3". Only the leading string,
     * the resource ID and the .gif name differ between entries.
     */
    private void prepareWordsList() {

        Word r = new Word(
                "sp28oU5Iiac",
                R.string.est_41,
                R.string.est_41,
                "est_41.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);

        r = new Word(
                "V5vSCrZca9A",
                R.string.est_12,
                R.string.est_12,
                "est_12.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);

        r = new Word(
                "odv9Dx2dkv0",
                R.string.est_16,
                R.string.est_16,
                "est_16.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);

        r = new Word(
                "l_7_rmnNufQ",
                R.string.est_20,
                R.string.est_20,
                "est_20.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);

        r = new Word(
                "CpBV6pFicXs",
                R.string.est_44,
                R.string.est_44,
                "est_44.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "3");
        wordsList.add(r);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //compartir apk
        if (id == R.id.action_share) {

            // A plain-text send is wrapped in a chooser, so the user picks the target app on each
            // share of the store link.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // This and the next branch open store pages through ACTION_VIEW intents; neither returns,
        // so control falls through to the later checks and the superclass call.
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

        // The up arrow enabled in onCreate arrives here; finish closes this screen and returns to
        // the previous one on the back stack.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;


        }
        // Items not handled above get the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }




    private void setUpBottomBanner() {
        // One request is built and loaded when the activity is created; the listener attached
        // below has empty callbacks, so load and close events change nothing.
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
        // The null check skips the banner call if the field was never assigned.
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
            // Releases the banner's resources as the activity is torn down.
            mBottomBanner.destroy();
        }
    }

}
