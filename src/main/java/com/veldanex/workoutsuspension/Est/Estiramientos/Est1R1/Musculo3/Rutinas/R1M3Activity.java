/*
 * Shows the first stretching routine for this muscle group as a single-column list of four
 * exercises, with a toolbar, a share menu and a bottom banner ad. onCreate prepares the views and
 * the adapter, registers this activity for row taps, and fills the list last. A tap on a row
 * stores that exercise's eight fields in the private "spWords" preferences and then starts
 * DetailRutinasActivity, which receives no extras. The banner's pause, resume and destroy follow
 * this activity's lifecycle.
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

public class R1M3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private static final String TAG = "ActionBar";
    /**
     * The file name and keys must match what the detail screen reads. The string values are what
     * matter: for example, IMAGE stores under "series". The other routine screens share them, so
     * they overwrite each other's last selection.
     */
    private static final String SP_WORDS = "spWords",
            TITLE = "titulo", DESC = "cantidad", IMAGE = "series",
            DESC_A = "cantidad_a", IMAGE_A = "series_a",
            IMAGEN = "gif", DESCRIPCION = "video", TEXTO = "texto";
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private AdView mBottomBanner;
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Opened in onCreate; itemClicked writes the selected exercise here.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;
    AdapterEstiramientos mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_12);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Stays in step with the four rows built in prepareWordsList only because both are written
        // by hand.
        t_nEjercicios.setText("4");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded here, before the toolbar is set up. This is safe only because
        // mBottomBanner was assigned on the line above.
        setUpBottomBanner();
        ImageView mImage;
        mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.est1_rutina_1);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title resource is the only thing that names this routine as number 1; the level
        // label above uses the same resource as the sibling screens.
        getSupportActionBar().setTitle(R.string.rutinas1);

        // A private preference file, which is written only when a row is tapped.
        mSharedPreferences = getSharedPreferences(SP_WORDS, 0);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter is built on the still-empty list. prepareWordsList adds to this same object
        // later, within onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(R1M3Activity.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        this.prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The tapped position maps straight to a Word in wordsList; for example, position 2 gives
        // the est_08 entry.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // A new editor is taken on each tap. commit blocks until the write finishes, which
        // guarantees the values are in place before startActivity.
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

        // No data is put on the Intent. The exercise reaches the detail screen only through the
        // preferences committed above.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);

    }

    /**
     * The four rows are all built the same way: an identifier string, a title and a matching
     * description resource, a gif name, a seconds hint with "15", and a series hint with "4".
     * Changing the count of rows means updating the "4" label in onCreate too.
     */
    private void prepareWordsList() {

        Word word = new Word("eN2tcXLjP0w", R.string.est_01, R.string.Desc_est_01, "est_01.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        Word word1 = new Word("zKWQrkvFf54", R.string.est_02, R.string.Desc_est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word1);

        Word word2 = new Word("uyuu4ur-XpY", R.string.est_08, R.string.Desc_est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word2);

        Word word3 = new Word("Kktue1_MVGs", R.string.est_09, R.string.Desc_est_09, "est_09.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word3);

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
        // Share opens a chooser with a plain-text store link and consumes the event.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // This branch and the next open a store page but have no return. They fall through to the
        // home check and so end in super.onOptionsItemSelected.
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

        // Only the toolbar's up arrow reaches finish. Every other id, including the two store
        // links, gets the superclass's result.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Log.i(TAG, "Atrás!");
        finish();
        return true;

    }

    /**
     * The ad request marks DEVICE_ID as a test device. The listener set after loadAd overrides two
     * callbacks with empty bodies.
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
        // The banner is resumed after the activity's superclass resume.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the banner whenever the activity leaves the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed after the superclass, to release it with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
