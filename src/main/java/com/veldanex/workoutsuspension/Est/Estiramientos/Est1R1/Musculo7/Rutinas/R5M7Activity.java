/*
 * Displays a third three-exercise stretching routine that differs from its siblings only in its
 * title and entries. onCreate wires up the header, toolbar, banner and a one-column RecyclerView,
 * then adds the entries to wordsList. When a row is tapped, itemClicked writes the chosen Word
 * into the shared "spWords" preferences with a synchronous commit and starts
 * DetailRutinasActivity, which gets no extras. The banner's lifecycle calls follow the activity's.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Rutinas;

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
 * The activity is the adapter's click listener, so each row tap calls itemClicked with that row's
 * position.
 */
public class R5M7Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    /**
     * Marks the matching device as a test device in the ad request and is used nowhere else.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    /**
     * The same "spWords" file that R3M7Activity and R4M7Activity write, with identical keys, so a
     * later tap on any of them overwrites these values.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken on every tap.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Must match the count of entries in prepareWordsList, which adds three.
        t_nEjercicios.setText("3");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Placed after the banner lookup because setUpBottomBanner uses mBottomBanner immediately.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to call here because setSupportActionBar has just run; the up arrow returns as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas5);

        // ShardPreference
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Listado en el reciclador
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // This list reference is the one prepareWordsList appends to at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // A grid with one span lays the items out as a vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);    // mostrar en lista

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Adds the entries after the adapter is set, still inside onCreate.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The position is used as a list index; with three entries, only 0, 1 and 2 are valid, and
        // other values throw IndexOutOfBoundsException.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();


        // Añadir los datos a shardepreference
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Synchronous write, so the stored values are complete when the next line launches the
        // detail screen.
        mEditor.commit();

        // Only the preferences written above carry the selection, since no extras are put on this
        // intent.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // Constructor order is a string id, title resource, description resource, gif file name,
        // then hint resources paired with text values.
        Word word = new Word("ervY4lkMtCk", R.string.est_11, R.string.Desc_est_11, "est_11.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        // The same exercise as R3M7Activity's first entry, here with "2" after
        // R.string.hint_series instead of "3".
        word = new Word("gNMPV1MlQ-o", R.string.est_39, R.string.Desc_est_39, "est_39.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("sq0FZ8gnYFQ", R.string.est_68, R.string.Desc_est_68, "est_68.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }


    //////////ACTION BAR////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // Shares a plain-text link through a chooser and marks the event as handled.
        if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next start a store page and fall through without returning, ending
        // in the superclass call.
        if(id == R.id.action_versiongold){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goToMarket);
        }

        if(id == R.id.otrasapps){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(goToMarket);
        }

        // Closes this screen and goes back to the one that opened it.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }


        // Items not handled above fall back to the default behaviour.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both overrides are empty, so attaching this listener changes nothing observable.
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
        if(mBottomBanner != null){
            // The banner resumes when the activity resumes.
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            // The banner pauses while the activity is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Destroys the banner with the activity; it must not be touched afterwards.
            mBottomBanner.destroy();
        }
    }
}
