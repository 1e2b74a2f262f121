/*
 * Lists the five exercises of one routine in a single column, under a header showing the shared
 * level label, the exercise count and an image, with a share menu and a bottom banner ad. onCreate
 * prepares the header, the banner, the toolbar and the RecyclerView, and fills wordsList last.
 * Tapping a row reaches itemClicked, which copies that Word's fields into the "spWords"
 * preferences, commits them and then launches DetailRutinasActivity with a bare Intent. The AdView
 * is paused, resumed and destroyed alongside the activity.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R2.Rutinas;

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
import com.veldanex.workoutsuspension.Entrenamientos.R7.AdapterRutina;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class Rutina2R1Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Registered as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    // los datos se pasan usando SharedPreferences

    TextView t_level;
    /**
     * Receives a fixed count string in onCreate rather than a value computed from the list.
     */
    TextView t_nEjercicios;
    private Context mContext;
    //Declara los objetos que vamos a usar
    private List<Word> wordsList;

    /**
     * Backed by the "spWords" file; written to only in itemClicked.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on each tap, and its changes are committed
     * before the next screen starts.
     */
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // "5" must be kept equal to the number of Word entries that prepareWordsList adds: three
        // plus two, five in total.
        t_nEjercicios.setText("5");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded right after it is found; the header image is set afterwards, and
        // the two steps don't depend on each other.
        setUpBottomBanner();

        ImageView imageView = (ImageView) findViewById(R.id.image);
        int image = R.drawable.rutina_2;
        imageView.setImageResource(image);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Has to run before getSupportActionBar below so that call returns the action bar backed
        // by this toolbar.
        setSupportActionBar(mToolBar);

        // The up arrow produces the android.R.id.home item that onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas1);
        //Inicializamos el SP con el key con el que se guarda
        mSharedPreferences = getSharedPreferences("spWords", 0);
        // Created empty and passed to the adapter; its rows are added only by prepareWordsList,
        // called at the end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Adapter content changes are declared not to change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a plain single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The order in which entries are added becomes the positions that itemClicked later
        // receives.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // For this five-item list, valid positions are 0 to 4; anything else makes get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        //Instanciamos mEditor antes de modificar datos
        mEditor = mSharedPreferences.edit();
        //Guarda el ejercicio clickeado en el SP
        mEditor.putInt("titulo", titulo);
        // Every tap rewrites the same eight keys, so only the exercise tapped last is kept, never
        // a history.
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Unlike apply, commit blocks until the values are written, so they are stored before
        // startActivity runs.
        mEditor.commit();
        // Lanzamos el Activity Details Activity

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // The Intent is built on the application object and carries no extras; the preferences
        // above are the only data handed over.
        startActivity(intent);

    }

    private void prepareWordsList() {

        // The first two entries use "15" with R.string.hint_reps and "6" with
        // R.string.hint_series; each exercise resource is passed twice, once in each of the two
        // resource slots.
        Word word = new Word("71elshiqis0", R.string.trx_03, R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "6");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "6");
        wordsList.add(word);

        // From this entry on, the values change to "18" with the reps hint and "4" with the series
        // hint for the last three exercises.
        word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "18", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menú; esto agrega items a la action bar si está presente.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        // Returning true makes the menu inflated from menu_share visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // A plain-text ACTION_SEND wrapped in createChooser, so a picker is shown on every
            // share; returning true consumes the click.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            // The web address is opened with ACTION_VIEW, leaving the system to pick the handling
            // app.
            Intent intent_versiongold = new Intent(Intent.ACTION_VIEW);
            intent_versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent_versiongold);
        }

        if (id == R.id.otrasapps) {
            Intent intent_news = new Intent(Intent.ACTION_VIEW);
            intent_news.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent_news);
        }

        // Handles the up arrow by finishing, so the user returns to the previous screen in the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is added as a test device, then build() produces the request that loadAd
        // consumes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Skipped only if the banner field is still null, which prevents a failure on resume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner runs after super.onPause.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView when the activity is destroyed; it is not touched after this.
            mBottomBanner.destroy();
        }
    }

}
