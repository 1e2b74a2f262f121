/*
 * Presents one fixed routine of seven exercises as a one-column list and opens the detail screen
 * for the exercise the user taps. onCreate prepares the header, the ad banner, the toolbar and the
 * list, then populates the list through prepareWordsList. On a tap, itemClicked writes the entry's
 * fields to the "spWords" preferences and launches DetailRutinasActivity with no extras, so the
 * preferences are the only data passed on. Rutina4R6Activity and Rutina4R7Activity share that file
 * and those keys.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R4.Rutinas;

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
import com.veldanex.workoutsuspension.Entrenamientos.R7.AdapterRutina;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class Rutina4R8Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level, t_nEjercicios;

    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private AdView mBottomBanner;

    /**
     * Order matters here: the banner must be found before setUpBottomBanner uses it, the toolbar
     * must be installed before getSupportActionBar is called, and the preferences must be opened
     * before itemClicked can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The exercise count is written as a literal; it equals the seven entries prepareWordsList
        // adds, so editing that list means editing this text too.
        t_nEjercicios.setText("7");

        ImageView mImageIV =(ImageView) findViewById(R.id.image);
        mImageIV.setImageResource(R.drawable.rutina_4);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is not null here because the toolbar was set just above; the up
        // arrow turned on here returns as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        //Declaramos Preferencias
        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The adapter and itemClicked both work on this one list, so a row's position is the index
        // at which prepareWordsList added it.
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager llm = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(llm);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled at the end of onCreate, before the window's first layout, so its
        // seven entries are in place for the first draw.
        prepareWordsList();
    }

    /**
     * The adapter reports the tapped row's position; anything outside 0 to 6 throws from
     * wordsList.get. Example: position 0 reads the first entry added, the one built with trx_07.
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

        //Abrimos Editor de preferencias
        mEditor = mSharedPreferences.edit();
        // All eight keys are replaced on each tap, so no earlier selection lingers; commit stores
        // them synchronously, ahead of startActivity.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        //Guardamos
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Adds entries in display order: trx_07, 08, 10, 12, 15, 20, 26. Each entry gives its trx
     * string resource twice and a gif with the same number, and all of them share the reps text
     * "15", the series text "2" and the hint resources.
     */
    private void prepareWordsList(){

        Word w = new Word("s-ImSgX1Fl4",R.string.trx_07,R.string.trx_07,"trx_07.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("puC1GZkIyxA",R.string.trx_08,R.string.trx_08,"trx_08.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("X4llxIUyG6s",R.string.trx_10,R.string.trx_10,"trx_10.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.trx_12,"trx_12.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("1vX7DHlMyOo",R.string.trx_15,R.string.trx_15,"trx_15.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("66fminpAxmw",R.string.trx_20,R.string.trx_20,"trx_20.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("UzcNo31MqDY",R.string.trx_26,R.string.trx_26,"trx_26.gif",R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(w);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Only share and home return true. The two store-link branches launch their address and then
     * fall through the remaining checks, ending at the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Shares this app's store address as plain text through a chooser, leaving the choice of
        // target app to the user.
        if(id == R.id.action_share)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent,"Share with"));
            return true;
        }

        if(id == R.id.action_versiongold) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ "com.veldanex.trxworkoutproo"));
            startActivity(i);
        }

        if(id == R.id.otrasapps) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // setUpBottomBanner
    private void setUpBottomBanner() {
        // A single request marks DEVICE_ID as a test device and is loaded into the banner looked
        // up in onCreate; the listener is set after loadAd, and both of its callbacks are empty.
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
     * The banner follows the activity's resume, pause and destroy through these hooks, so it
     * pauses and frees its work together with the screen.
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
