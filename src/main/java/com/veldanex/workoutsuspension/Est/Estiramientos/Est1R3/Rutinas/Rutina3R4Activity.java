/*
 * Shows one fixed stretching routine as a single-column list of eleven exercises, with a header,
 * an image, a toolbar and a bottom banner ad. onCreate looks up the views, sets up the banner and
 * toolbar, attaches the adapter with this activity as its click listener, and fills the list last.
 * Selecting a row stores that Word's fields under fixed keys in the "spWords" preferences and then
 * starts DetailRutinasActivity, so the preferences are the only data passed along. The menu
 * handles sharing, two store links and the up arrow, and the banner follows the activity's resume,
 * pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R3.Rutinas;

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

public class Rutina3R4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;

    /**
     * This is the private "spWords" file that itemClicked writes before it leaves this screen.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on every click, so nothing stays pending between clicks.
     */
    private SharedPreferences.Editor mEditor;

    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * The same list object is given to the adapter and read by itemClicked, so row positions and
     * list indexes line up.
     */
    private List<Word> wordsList;

    TextView t_level, t_nEjercicios;

    /**
     * AdMod test device ID
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    private AdView mBottomBanner;

    /**
     * The banner view is assigned before setUpBottomBanner runs, and setSupportActionBar runs
     * before getSupportActionBar. Swapping either pair would make the later call work on a missing
     * object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_3);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This text is set by hand; it reads "11" to match the eleven entries prepareWordsList
        // adds, and it is not derived from wordsList.
        t_nEjercicios.setText("11");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_3);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Initialize ads
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas4);

        // The other routine screens open this same file name, so clicks from any of them overwrite
        // the same keys.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // With setHasFixedSize(true), changes to the adapter's contents do not make the
        // RecyclerView resize itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This runs after the adapter is attached but before onCreate returns, so the first layout
        // already sees all eleven rows.
        prepareWordsList();
    }

    /**
     * The position maps straight to wordsList. For example, position 10 is the last entry,
     * "est_44.gif" with a last argument of "2", and position 11 or more throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position){
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        // The keys are plain strings shared with the reading side, so a renamed key here leaves
        // the detail screen without that value.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // Because commit is synchronous, the values are on disk before startActivity below is
        // reached.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Entries keep the order in which they are added, and that order sets both the row order and
     * the click positions. Every entry uses "15" as its first text amount, and the series texts
     * are "1" or "2", with several exercises set to a single series.
     */
    private void prepareWordsList() {
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("DZ3IEME3gsA", R.string.est_03, R.string.est_03, "est_03.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("iM2L31xZQzk", R.string.est_23, R.string.est_23, "est_23.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("feMf5Sx7Ljo", R.string.est_28, R.string.est_28, "est_28.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("GvLas8jRofU", R.string.est_40, R.string.est_40, "est_40.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("uyuu4ur-XpY", R.string.est_08, R.string.est_08, "est_08.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated share menu appear in the action bar.
        return true;
    }

    /**
     * Action Bar options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The send intent is wrapped in a chooser, so the user picks a target app each time. The
        // method returns true to mark the item as handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the one after it open a store page and then fall through to the home
        // check and the superclass call. If no app on the device can view the link, startActivity
        // throws ActivityNotFoundException.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // Back, leaving current activity
        if(item.getItemId() == android.R.id.home){
            // The up arrow enabled in onCreate arrives here; finish ends this activity, which
            // brings back the previous screen on the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize the bottom Ad
     */
    private void setUpBottomBanner() {
        //Device id for ads
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad request, tied to the test device constant, is sent first, and the listener is
        // attached afterwards. Both of its callbacks are empty.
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
     * Forwarding lifecycle events lets the banner pause its work while the screen is hidden and
     * release its resources on destroy.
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
