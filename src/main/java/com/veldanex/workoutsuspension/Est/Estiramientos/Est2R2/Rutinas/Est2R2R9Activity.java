/*
 * Shows a fixed stretching routine of six exercises in a one-column list, under a header with the
 * level text, the exercise count and an anatomy image, plus a toolbar menu and a bottom ad banner.
 * onCreate wires the views, starts the banner load, attaches the adapter to an empty list, and
 * then prepareWordsList fills that list. Tapping a row copies that exercise's fields into the
 * "spWords" preferences and opens DetailRutinasActivity. The intent carries no extras, so the
 * selection reaches that screen only through those preferences. The pause, resume and destroy
 * callbacks pass the lifecycle on to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R2.Rutinas;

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

/**
 * The activity is its own row click handler; onCreate registers it with the adapter through
 * setListener.
 */
public class Est2R2R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Only used by setUpBottomBanner, which passes it to addTestDevice when building the ad
     * request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on every click, so it only ever holds the most recent one.
     */
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    AdapterEstiramientos mRecyclerAdapter;
    TextView t_level, t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded, and nothing derives it from the data; it must be kept equal to the number of
        // entries that prepareWordsList adds.
        t_nEjercicios.setText("6");
        ImageView mAnatomy = (ImageView) findViewById(R.id.image);
        mAnatomy.setImageResource(R.drawable.est2_rutina_2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives the list while it is still empty; prepareWordsList fills it at the
        // end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);


        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The adapter position indexes wordsList directly, so the rows must stay in list order.
        // With six entries, any position outside 0 to 5 throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The detail screen reads the selected exercise from these preferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously before startActivity runs, so every key is stored before the
        // detail screen opens.
        mEditor.commit();

        Intent startIntent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(startIntent);
    }

    private void prepareWordsList() {

        // Every entry repeats one string resource in its two int slots and uses the same "20"
        // seconds and "2" series hints. The order of these adds is the order shown on screen and
        // the order used for click positions.
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14,
                "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37,
                "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42,
                "est_42.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45,
                "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51,
                "est_51.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56,
                "est_56.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Sends the store link as plain text through a system chooser and consumes the event.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com" +
                    ".veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        // This branch and the next open a store page but do not return. Control runs on through
        // the later checks and ends in the superclass call.
        if (id == R.id.action_versiongold) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(marketIntent);
        }

        if (id == R.id.otrasapps) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(marketIntent);

        }
        // The toolbar up arrow, enabled in onCreate, simply finishes this activity and returns to
        // whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // Called once from onCreate, after the banner view is found. The listener is attached
        // after loadAd has already been called, and both of its callbacks are empty.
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
        // The banner is assigned in onCreate, so the null check only matters if that lookup
        // returned nothing.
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
            // Releases the banner's resources when the activity is destroyed; after this it is not
            // used again.
            mBottomBanner.destroy();
        }
    }

}
