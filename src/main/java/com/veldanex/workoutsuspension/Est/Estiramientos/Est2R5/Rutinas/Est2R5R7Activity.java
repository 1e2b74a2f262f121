/*
 * Shows one stretching routine as a one-column list of four exercises, with a header count, a
 * picture, a toolbar with a back arrow and a share menu, and a bottom ad banner. onCreate builds
 * the screen, wires the adapter's click callback back to this activity and fills the list last. A
 * click copies the chosen exercise's fields into the private "spWords" preferences file and starts
 * DetailRutinasActivity with no extras, so the data reaches that screen only through the file. The
 * banner follows the activity lifecycle through onResume, onPause and onDestroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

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

public class Est2R5R7Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on every click; it holds no state between clicks.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level, t_nEjercicios;

    // Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so requests from that one device are marked as test
     * requests; nothing else in this class reads it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // The header text and the image below use the same est2_rutina_5 resources as the sibling
        // routine screens R8 and R9, so only the count and title tell them apart.
        t_level.setText(R.string.est2_rutina_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is a literal, not taken from wordsList; prepareWordsList adds exactly 4
        // entries, so the two must be changed together.
        t_nEjercicios.setText("4");

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);

        // Referenciar Banner Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner calls loadAd on
        // mBottomBanner straight away.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar only returns this toolbar once setSupportActionBar has run, so the
        // two calls below depend on this order.
        setSupportActionBar(mToolBar);

        // Obtener un objeto ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Mostrar la flecha atrás
        getSupportActionBar().setTitle(R.string.estiramientos7);

        // This SharedPreference will hold the data of the selected exercise
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // List with the exercises of the routine
        wordsList = new ArrayList<>();

        // ui configuration
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // Establish the adapter
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relaying out its parent.
        mRecyclerView.setHasFixedSize(true);

        // Clicking one exercise saves it and opens its detail screen
        mRecyclerAdapter.setListener(this);
        // The following options are useful to keep the recyclerview organized
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Setting it to 1 column so it looks more like a list than a grid
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Passes the adapter to the recyclerview
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Prepare the list with the exercises
        prepareWordsList();
    }

    /**
     * Adapter callback; position indexes wordsList directly, so it must come from the same list
     * the adapter shows, and a value outside 0 to 3 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        // Obtiene el objeto completo mediante su posición
        Word ejercicios = wordsList.get(position);
        int titulo = ejercicios.getTitulo();
        int cantidad = ejercicios.getCantidad();
        int series= ejercicios.getSeries();
        String cantidad_a = ejercicios.getCantidad_a();
        String series_a = ejercicios.getSeries_a();
        String gif = ejercicios.getGif();
        String video = ejercicios.getVideo();
        int texto = ejercicios.getTexto();

        // Guarda los datos del entrenamiento en SharedPreferences
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and returns only after the write, so the values are stored
        // before the detail screen starts; every click overwrites the same eight keys, so only the
        // last choice survives.
        mEditor.commit();

        // Avanza a la DetailRutinasActivity
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        // getApplication is used as the Intent's context; the Intent carries no extras, so the
        // keys written above are the whole contract with the next screen.
        startActivity(i);
    }

    /**
     * Appends the exercises in display order; it runs last in onCreate, after the adapter is
     * attached, and issues no notify call.
     */
    private void prepareWordsList() {

        // Each Word gets a video id, the same string resource twice, a GIF file name, and two
        // hint-resource and text pairs; all four entries here use hint_secs with "20" and
        // hint_series with "2".
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

    }

    // Menu en la ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share and link ids checked in onOptionsItemSelected are inflated from this menu; the
        // home id comes from the up arrow enabled in onCreate.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los clicks sobre los elementos de la ActionBar (incluido el
        // botón Home/Up).

        int id = item.getItemId();

        // Sends the store link as plain text through a chooser, so the user picks the receiving
        // app each time.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next do not return, so after starting the view the method goes on
        // through the later checks and ends in the super call.
        if (id == R.id.action_versiongold) {
            Intent sitio = new Intent(Intent.ACTION_VIEW);
            sitio.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(sitio);
        }

        if (id == R.id.otrasapps) {
            Intent sitio = new Intent(Intent.ACTION_VIEW);
            sitio.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(sitio);
        }

        // The up arrow enabled in onCreate sends this id; finish drops this screen and returns to
        // whatever started it.
        if(item.getItemId()==android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Any id not handled above goes to AppCompatActivity's default handling.
        return super.onOptionsItemSelected(item);
    }

    // Configura el anuncio de banner.
    private void setUpBottomBanner() {
        // Se carga el anuncio del banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loading starts here during onCreate, before the banner is resumed for the first time.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks have empty bodies, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Publicidad
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is assigned in onCreate; the null checks turn these lifecycle calls into
        // no-ops if it never was.
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            // Pausing the ad view while the activity is not in the foreground lets it stop its
            // work until onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Se destruye el banner.
        if (mBottomBanner != null ) {
            // Releases the ad view; it must not be loaded or resumed after this.
            mBottomBanner.destroy();
        }
    }
}
