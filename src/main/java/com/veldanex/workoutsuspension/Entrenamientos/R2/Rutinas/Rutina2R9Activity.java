/*
 * Shows one routine as a single-column list of four exercises under a toolbar, with a banner ad at
 * the bottom. onCreate wires the views, attaches an AdapterRutina over wordsList and only then
 * fills the list. A tapped row comes back through itemClicked, which copies that exercise's fields
 * into the "spWords" preferences and starts DetailRutinasActivity. The banner is loaded once in
 * onCreate and then follows the activity's resume, pause and destroy calls.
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

/**
 * Routine 9 of R2. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina2R10Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina2R9Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so banner requests from that device are marked
     * as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    //Declara los objetos que vamos a usar
    private List<Word> wordsList;

    /**
     * Opened in onCreate on the "spWords" file with mode 0, which is the value of MODE_PRIVATE.
     * Rutina3Activity opens the same file for its routine marks, so key names in the two classes
     * must not collide.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Recreated from mSharedPreferences on each tap, so edits from one click never carry over into
     * the next.
     */
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    private Toolbar mToolBar;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Kept as a literal that matches the four entries added in prepareWordsList; change it
        // whenever that list changes.
        t_nEjercicios.setText("4");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        int image = R.drawable.rutina_2;
        imageView.setImageResource(image);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Relies on setSupportActionBar above having installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        //Inicializamos el SP con el key con el que se guarda
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty. prepareWordsList fills it at the
        // end of onCreate, and no change notification is sent here.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);


        prepareWordsList();

    }

    /**
     * The position is used directly as an index into wordsList, so with four entries it must fall
     * in 0..3.
     */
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

        //Instanciamos mEditor antes de modificar datos
        mEditor = mSharedPreferences.edit();
        //Guarda el ejercicio clickeado en el SP
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so all eight keys are stored before DetailRutinasActivity
        // is started below. Each tap overwrites the values left by the previous one.
        mEditor.commit();
        // Lanzamos el Activity Details Activity

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    /**
     * Adds the four exercises in display order, so the first entry is position 0 in itemClicked.
     * Every entry carries the same string values "15" and "5".
     */
    private void prepareWordsList() {

        Word word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("jgL64QfouPQ", R.string.trx_23, R.string.trx_23, "trx_23.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "5");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menú; esto agrega items a la action bar si está presente.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    /**
     * Only share and home return true at once. The two store-link branches start their view intent
     * and then go on to the home check and the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intent_versiongold = new Intent(Intent.ACTION_VIEW);
            intent_versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent_versiongold);
        }

        if (id == R.id.otrasapps) {
            Intent intent_news = new Intent(Intent.ACTION_VIEW);
            intent_news.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent_news);
        }

        // The up arrow enabled in onCreate closes this screen with finish.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a request tagged with DEVICE_ID, starts loading it into the banner, and then attaches
     * a listener whose two callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Resumes the banner together with the activity; onPause and onDestroy below pause and destroy
     * it in the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
