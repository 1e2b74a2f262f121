/*
 * Lists a seven-exercise stretching routine and opens the shared detail screen for the exercise
 * the user taps. onCreate fills the header with the routine name, a literal exercise count and an
 * image. It then starts the bottom banner, installs the toolbar with an up arrow, registers this
 * activity as the adapter's click listener and finally builds the list. itemClicked turns a
 * clicked position into a Word from wordsList, saves each field under fixed keys in the "spWords"
 * preferences, commits, and only then launches DetailRutinasActivity. The menu callbacks share or
 * open store pages, and the lifecycle overrides forward pause, resume and destroy to the ad
 * banner.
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

public class Rutina4R2Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner; used nowhere else.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    private AdView mBottomBanner;
    /**
     * Opened in onCreate; itemClicked stores the fields of the tapped exercise in it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;

    /**
     * The adapter and itemClicked both work from this list, so positions map to entries in the
     * order prepareWordsList adds them.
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
        // Hard-coded rather than read from wordsList.size(); it matches the seven entries added
        // below, so both have to change together.
        t_nEjercicios.setText("7");


        ImageView v = (ImageView) findViewById(R.id.image);
        v.setImageResource(R.drawable.est1_rutina_4);

        //Banners Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned on the line above because setUpBottomBanner uses it without a
        // null check.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Depends on setSupportActionBar having just installed the toolbar; the up arrow shows up
        // as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);

        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Lets the RecyclerView skip a full relayout when items change, since its own size does
        // not depend on them.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 gives one item per row, so the grid works as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter is attached to the RecyclerView.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View v, int locationOfItem) {

        // The position is used as a direct index; for this seven-entry list only 0 to 6 are valid,
        // and anything else throws IndexOutOfBoundsException.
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


        // Each tap opens a new editor and overwrites all eight keys, so an earlier selection does
        // not survive a later one.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously and finishes before startActivity below runs.
        mEditor.commit();


        // The intent holds no extras; the selection is reachable only through the preferences
        // committed above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }


    /**
     * Builds seven exercises in display order. Each entry repeats one string resource for its two
     * resource arguments and uses hint_secs with "15" and hint_series with "2". The entries differ
     * only in the leading string, the resource and the .gif name. Reordering the calls changes
     * which Word each clicked position returns.
     */
    private void prepareWordsList() {

        Word r = new Word(
                "gNMPV1MlQ-o",
                R.string.est_39,
                R.string.est_39,
                "est_39.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "CpBV6pFicXs",
                R.string.est_44,
                R.string.est_44,
                "est_44.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "THWOmmaZbug",
                R.string.est_45,
                R.string.est_45,
                "est_45.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "yuGOh58qSu0",
                R.string.est_46,
                R.string.est_46,
                "est_46.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "6yqLkZbxQzc",
                R.string.est_47,
                R.string.est_47,
                "est_47.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "d5MZ8qV73pU",
                R.string.est_51,
                R.string.est_51,
                "est_51.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

        r = new Word(
                "eDT5JzUUG2M",
                R.string.est_22,
                R.string.est_22,
                "est_22.gif",
                R.string.hint_secs,
                "15",
                R.string.hint_series,
                "2");
        wordsList.add(r);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //compartir apk
        if (id == R.id.action_share) {

            // The plain-text send goes through a chooser, so the user picks the app that receives
            // the store link each time.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // This branch and the next launch ACTION_VIEW intents for store pages and do not return,
        // so control runs on to the home check and then to the superclass call.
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

        // The up arrow enabled in onCreate arrives with this id; finish closes the screen and
        // returns to the previous activity.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;


        }
        // Unmatched items fall back to AppCompatActivity's handling.
        return super.onOptionsItemSelected(item);
    }




    private void setUpBottomBanner() {
        // The banner gets one request per activity creation; the listener attached below overrides
        // onAdClosed and onAdLoaded with empty bodies, so those events have no effect.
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
        // Skips the resume when the banner field was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner along with the activity suspends it while the screen is not in
            // the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources as the activity ends.
            mBottomBanner.destroy();
        }
    }

}
