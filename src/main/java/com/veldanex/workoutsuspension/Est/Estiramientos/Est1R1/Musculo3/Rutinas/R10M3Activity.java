/*
 * Shows one stretching routine as a single-column list of six exercises, with a header, a toolbar
 * with a share menu, and a bottom banner ad. onCreate builds the views, makes this activity the
 * adapter's click listener, and then fills the list. A tap on a row copies that exercise's fields
 * into the private "spWords" preferences and then opens DetailRutinasActivity. The banner is
 * requested in onCreate, and the activity's pause, resume and destroy callbacks are passed on to
 * it.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo3.Rutinas;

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

public class R10M3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Given to the ad request builder so that the matching device receives test ads. The same
     * value appears in each routine activity here.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private static final String TAG = "ActionBar";
    /**
     * These are the preference file name and the eight keys written in itemClicked. The key
     * strings count, not the constant names, and the other routine activities use the same ones.
     * So the last exercise tapped on any of these screens overwrites the one before.
     */
    private static final String SP_WORDS = "spWords",
            TITLE = "titulo", DESC = "cantidad", IMAGE = "series",
            DESC_A = "cantidad_a", IMAGE_A = "series_a",
            IMAGEN = "gif", DESCRIPCION = "video", TEXTO = "texto";
    TextView t_level, t_nEjercicios;
    AdapterEstiramientos mRecyclerAdapter;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private AdView mBottomBanner;
    /**
     * This list is also the adapter's data, and itemClicked reads it by adapter position.
     */
    private List<Word> wordsList;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is hard-coded, so it must be kept equal to the six rows that prepareWordsList
        // adds; nothing derives it from the list.
        t_nEjercicios.setText("6");
        ImageView mImage;
        mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.est1_rutina_1);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner calls methods on mBottomBanner, so the view must be looked up first;
        // otherwise loadAd would throw a NullPointerException.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getSharedPreferences(SP_WORDS, 0);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so it behaves as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(R10M3Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This runs last, after the adapter is attached. The rows are added to the same list
        // object the adapter was given, and this still happens inside onCreate.
        this.prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList directly, so the adapter's row order must match the list
        // order. A position out of range throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // All eight values go into one edit. commit writes synchronously, so they are stored
        // before the detail screen is started below.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(TITLE, titulo);
        mEditor.putInt(DESC, cantidad);
        mEditor.putInt(IMAGE, series);
        mEditor.putString(DESC_A, cantidad_a);
        mEditor.putString(IMAGE_A, series_a);
        mEditor.putString(IMAGEN, gif);
        mEditor.putString(DESCRIPCION, video);
        mEditor.putInt(TEXTO, texto);
        mEditor.commit();

        // The Intent carries no extras, so the next screen can see the chosen exercise only
        // through the preferences just committed.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);

    }

    /**
     * Each Word takes, in order: an identifier string, a title resource, a second resource (here
     * the same as the title), a gif file name, the seconds hint with "15", and the series hint
     * with a count. For example, the third and sixth rows ask for "3" series and the others for
     * "2".
     */
    private void prepareWordsList() {

        Word word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        Word word1 = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word2);

        Word word3 = new Word("yuGOh58qSu0", R.string.est_46, R.string.est_46, "est_46.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word5);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menú  de texto utilizando el XML
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share sends a plain-text store link through a chooser and returns true to consume the
        // event.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // The two store-page branches start their activity but do not return. Control then reaches
        // the home check, and because their ids are not home, the method ends with the superclass
        // call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(intent);

        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }

        // Any item other than the up arrow goes to the superclass. The up arrow logs the event and
        // finishes this screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Log.i(TAG, "Atrás!");
        finish();
        return true;

    }

    /**
     * Builds a request with the test device registered and starts loading. The listener is
     * attached only after loadAd is called, and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // The banner is resumed only after the superclass has resumed; the null check skips this
        // if no view was assigned.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner here releases the ad view when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
