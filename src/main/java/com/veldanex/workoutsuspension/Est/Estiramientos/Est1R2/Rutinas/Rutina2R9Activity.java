/*
 * Shows one stretching routine as a one-column list of four exercise entries, with a header text,
 * a header image and a bottom ad banner. onCreate wires the views and the adapter, registers the
 * activity as the adapter's click listener, and then fills the list. A tap copies every field of
 * the tapped entry into the "spWords" preferences with commit() and then starts
 * DetailRutinasActivity, so the chosen exercise travels through shared preferences and not through
 * Intent extras. The banner is driven by the activity lifecycle through onResume, onPause and
 * onDestroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R2.Rutinas;

import android.annotation.SuppressLint;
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

public class Rutina2R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Installed as the support action bar in onCreate; it supplies the up arrow that
     * onOptionsItemSelected handles as android.R.id.home.
     */
    private Toolbar mToolBar;
    /**
     * Null until onCreate looks it up, which is why the lifecycle methods check for null before
     * forwarding to it.
     */
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;

    /**
     * Passed to addTestDevice in setUpBottomBanner; Est1R3Activity declares the same value as its
     * own separate constant.
     */
    public final static String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * A fresh editor is assigned on every tap in itemClicked; the field is only used inside that
     * method.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * The same "spWords" file that Est1R3Activity uses for its "Rutina3R..." completion flags, so
     * the keys written here share one namespace with those flags.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * Row positions from the adapter are used directly as indexes into this list in itemClicked.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // Necesito encontrar por Id: Título - Imagen
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is a literal that matches the four entries added in prepareWordsList, so
        // adding or removing an entry there needs this text changed by hand.
        t_nEjercicios.setText("4");

        ImageView imageViewLevel = findViewById(R.id.image);
        imageViewLevel.setImageResource(R.drawable.est1_rutina_2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, or loadAd would be called on
        // null.
        setUpBottomBanner();

        //Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar here only because setSupportActionBar ran on
        // the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Created before the adapter because the adapter is constructed with this list reference.
        wordsList = new ArrayList<>();

        //Reciclador
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Declares that the RecyclerView's own size does not depend on its contents, so item
        // changes need not trigger a full relayout of the view.
        mRecyclerView.setHasFixedSize(true);

        // Routes row taps back to itemClicked in this activity.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Se puede usar Grid o Linear Layout Manager
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));

        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Fills wordsList after the adapter has been attached to the view.
        prepareWordsList();

    }

    /**
     * Reads all eight fields of the tapped Word and stores them under fixed keys in "spWords",
     * then opens the detail screen. The position must lie in 0..wordsList.size()-1 or get() throws
     * IndexOutOfBoundsException; for example, position 2 reads the third entry, built from
     * R.string.est_04 and "est_04.gif".
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void itemClicked(View view, int position) {

        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // All eight puts go into this one editor and are written together by the single commit
        // below.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto", texto);
        // commit() writes synchronously, so the values are stored before startActivity runs; the
        // @SuppressLint on the method silences the lint check about editors left without a commit.
        mEditor.commit();

        // No extras are attached; the selected exercise reaches the next screen only through the
        // preferences written above.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }


    /**
     * Adds four entries in display order, each built from a string, two string resources, a gif
     * file name and two pairs of a hint resource with a number written as text. The second and
     * fourth entries use the same string, resources and gif and differ only in the text "12"
     * versus "15".
     */
    private void prepareWordsList() {
        Word word = new Word( "DpvzSmVCPJ4",
                R.string.est_60, R.string.est_60,
                "est_60.gif", R.string.hint_secs, "12",
                R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word( "ovXTARl9d9w",
                R.string.est_05, R.string.est_05,
                "est_05.gif", R.string.hint_secs, "12",
                R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word( "ydIw8LBEdWA",
                R.string.est_04, R.string.est_04,
                "est_04.gif", R.string.hint_secs, "15",
                R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word( "ovXTARl9d9w",
                R.string.est_05, R.string.est_05,
                "est_05.gif", R.string.hint_secs, "15",
                R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the menu inflated from menu_share appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // ACTION_SEND with plain text is wrapped in a chooser so the user picks the receiving
            // app; returning true marks the item as handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
            return true;
        }
        if (id == R.id.action_versiongold) {
            // ACTION_VIEW with a store page address lets the system pick an app that can open it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // android.R.id.home is the up arrow enabled in onCreate; finish() closes this screen and
        // returns to the previous activity on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Items not matched above are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and starts loading it into the
     * banner; the listener set afterwards has empty onAdClosed and onAdLoaded bodies.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /*
     * Realizamos las implementaciones de los métodos de ciclo de vida
     * recomendados para el manejo correcto del componente AdView
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner when the activity returns to the foreground.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources; the view is not used again after this.
            mBottomBanner.destroy();
        }
    }

}
