/*
 * Shows one fixed stretching routine of four exercises and opens a detail screen for whichever one
 * is tapped. onCreate fills the header, loads a bottom ad banner, sets the toolbar, attaches a
 * one-column RecyclerView to wordsList, and then fills that list. A tap looks up the Word at the
 * tapped position, writes its fields into the private "spWords" preferences, and starts
 * DetailRutinasActivity. The preferences are the only data handed to that screen; no extras go on
 * the Intent. The menu shares a store link or opens store pages, and the lifecycle callbacks
 * forward pause, resume and destroy to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Est2R5R4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Passed to addTestDevice in setUpBottomBanner so that the matching device is registered as a
     * test device for ad requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * Both the adapter and itemClicked use this list, so the adapter position passed to
     * itemClicked is an index into it.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Basico
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        //Ejercicios
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This count is typed by hand and is not derived from wordsList: prepareWordsList adds
        // four entries, so adding or removing one there means changing this text too.
        t_nEjercicios.setText("4");

        //Imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);

        //bottom banner AÑADIDO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, because setUpBottomBanner dereferences
        // it with no null check.
        setUpBottomBanner();

        // Setting ToolBar as ActionBar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar set just above, so it is non-null here; calling
        // it before setSupportActionBar could return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Establecer titulo de pagina
        getSupportActionBar().setTitle(R.string.estiramientos4);


        //Initial Recycle View Data
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; the entries are added to this
        // same list object by prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays items out as a single vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached and sends no change notification, so the rows appear
        // only if the adapter reads the list when the first layout pass happens after onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // get throws IndexOutOfBoundsException if position is outside 0 to 3, the range of the
        // four entries.
        Word model = wordsList.get(position);
        int titulo          = model.getTitulo();
        int cantidad        = model.getCantidad();
        int series          = model.getSeries();
        String cantidad_a   = model.getCantidad_a();
        String series_a     = model.getSeries_a();
        String gif          = model.getGif();
        String video        = model.getVideo();
        int texto = model.getTexto();

        // Store Value in SharedPreferences for future
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit writes synchronously before returning, so the stored values are in place before
        // the next line starts the detail screen.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList(){

        Word w;

        // Every entry passes the same string resource twice, a gif name matching that resource,
        // "20" with hint_secs and "2" with hint_series; only the first argument and the exercise
        // resource differ.
        w = new Word("CpBV6pFicXs",R.string.est_44,R.string.est_44,"est_44.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("THWOmmaZbug",R.string.est_45,R.string.est_45,"est_45.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("yuGOh58qSu0",R.string.est_46,R.string.est_46,"est_46.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("d5MZ8qV73pU",R.string.est_51,R.string.est_51,"est_51.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        //handle click here
        final int itemId = item.getItemId();
        // The ACTION_SEND text is wrapped in a chooser, so the user picks the target app each
        // time, and the branch returns true to mark the item handled.
        if (itemId == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }
        // This branch and the next one have no return of their own, so after starting the browser
        // intent control goes on through the later checks and ends in the superclass call.
        if (itemId == R.id.action_versiongold) {

            Intent irPlayStore = new Intent(Intent.ACTION_VIEW);
            irPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irPlayStore);

        }
        if (itemId == R.id.otrasapps) {

            Intent irOtrasApps = new Intent(Intent.ACTION_VIEW);
            irOtrasApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(irOtrasApps);

        }
        // The Up arrow enabled in onCreate arrives with the id android.R.id.home; finish closes
        // this screen and returns to the previous one on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        // The listener is attached after loadAd is called and both callbacks are empty, so no ad
        // event changes this screen.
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
        // The checks guard the case where findViewById found no banner in the layout; in that case
        // setUpBottomBanner in onCreate would already have failed.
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
        // Frees the ad view's resources once the activity is destroyed; the banner is not used
        // after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
