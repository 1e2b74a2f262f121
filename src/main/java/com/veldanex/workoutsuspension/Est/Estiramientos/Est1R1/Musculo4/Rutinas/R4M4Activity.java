/*
 * Shows another stretching routine on the same layout: onCreate fills a fixed header, sets up the
 * toolbar, a bottom ad banner and a one-column list, and prepareWordsList adds three exercises.
 * Tapping a row makes itemClicked copy that exercise's fields into the private "spWords"
 * preferences and start DetailRutinasActivity with no intent extras, so the fields travel only
 * through that file. The options menu shares a link or opens external pages, and the lifecycle
 * overrides pass pause, resume and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo4.Rutinas;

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

import androidx.appcompat.app.ActionBar;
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

public class R4M4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{
    /** Test device ID used when requesting ads. */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Found in onCreate; each lifecycle override checks it for null before passing its event on.
     */
    private AdView mBottomBanner;
    private Toolbar mToolBar;

    private Context mContext;

    TextView t_level;
    TextView t_nEjercicios;

    private SharedPreferences.Editor mEditor;
    /**
     * Opened with the same "spWords" name as the sibling routine screens, so a tap here replaces
     * whatever another screen last stored.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Rows are looked up here by adapter position, so this list's order decides which exercise a
     * tap selects.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // The header text and the count "3" are fixed; the count matches the three entries added
        // in prepareWordsList and must be changed together with them.
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("3");

        ImageView im = (ImageView)findViewById(R.id.image);
        im.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // The up arrow turned on here produces the android.R.id.home item, which
        // onOptionsItemSelected handles by finishing the activity.
        ab.setDisplayHomeAsUpEnabled(true);
        // This title resource is what sets this screen apart from the sibling screens, which use
        // the same layout and header.
        ab.setTitle(R.string.rutinas4);

        //Set up the shared preferences
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // Built empty and handed to the adapter; prepareWordsList adds the entries after the
        // adapter is attached.
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());    //elegimos efecto al aparecer y desaparecer
        // A grid with a span count of 1 shows rows in a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));    //Seleccionamos numero de columnas
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        //Recojemos valores del la lista y_para pasarlos al activity detail
        Word ejercicio = wordsList.get(position);
        // The position is used directly as an index, so only 0 to 2 are valid here; any other
        // value would throw IndexOutOfBoundsException.
        int titulo = ejercicio.getTitulo();
        int cantidad = ejercicio.getCantidad();
        int series = ejercicio.getSeries();
        String cantidad_a = ejercicio.getCantidad_a();
        String series_a = ejercicio.getSeries_a();
        String gif = ejercicio.getGif();
        String video = ejercicio.getVideo();
        int texto = ejercicio.getTexto();

        //Save key value
        mEditor = mSharedPreferences.edit();
        // Each tap writes the same eight keys again, so only the latest exercise stays in the
        // file.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the values are written, so they are stored before the detail screen
        // is started.
        mEditor.commit();

        //Intent toward the details ativity
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Carga lista de Palabras.
     */
    private void prepareWordsList() {
        // Every entry uses hint_secs with "15"; the series string is "3" for the first entry and
        // "2" for the other two, and each gif name follows its resource name.
        Word word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("lVppBtRRcnA", R.string.est_24, R.string.est_24, "est_24.gif",R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("wuLLSJ11SNY", R.string.est_25, R.string.est_25, "est_25.gif",R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows menu_share, whose item ids are the ones matched in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                return true;
            // The link items open an external page and still pass the item to the superclass
            // instead of consuming it.
            case R.id.action_versiongold:
                goToUrl ("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo");
                return super.onOptionsItemSelected(item);
            case R.id.otrasapps:
                goToUrl ("https://play.google.com/store/apps/dev?id=1234567890123456789");
                return super.onOptionsItemSelected(item);
            default:
                // android.R.id.home is not one of the menu's ids, so it is caught in the default
                // branch and closes this screen.
                if (item.getItemId() == android.R.id.home) {
                    Log.i("ActionBar", "Atrás!");
                    finish();
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }

    }

    private void goToUrl(String url) {
        // The system picks the app for the parsed URI; if none can handle it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void share(){
        // Sends plain text through a chooser titled "Share with", so the user picks the target app
        // on every share.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
        startActivity(Intent.createChooser(share, "Share with"));
    }

    /**
     * Setups the banner at the bottom of the page.
     */
    private void setUpBottomBanner() {
        // Requests a test ad.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks are empty, so load and close events cause no change on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed()
            {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and destroy are each passed on to the banner, so it follows the activity's
        // state.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
