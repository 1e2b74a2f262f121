/*
 * Shows one stretching routine as a four-item, single-column list and hands the tapped exercise to
 * a shared detail screen. onCreate sets the header text and image, loads the bottom ad banner,
 * installs the toolbar, wires the RecyclerView to an adapter over wordsList, and finally fills
 * that list. When an item is tapped, itemClicked copies the Word's fields into the "spWords"
 * preferences, commits them, and then starts DetailRutinasActivity. Menu handling covers sharing,
 * two store pages and the up arrow, and the lifecycle callbacks forward pause, resume and destroy
 * to the AdView.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas;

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

public class Est3R4R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    // TEST
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private RecyclerView mRecyclerView;
    /**
     * Package-private. Built over wordsList in onCreate and told to send clicks to this activity.
     */
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * The same list object is passed to the adapter and read by itemClicked, so a tapped position
     * picks the entry at that index here.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Recreated from mSharedPreferences.edit() on each tap and not reused between taps.
     */
    private SharedPreferences.Editor mEditor;
    private Toolbar mToolBar;
    private Context mContext;
    TextView t_level,t_nEjercicios;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Typed in by hand rather than taken from wordsList.size(). prepareWordsList adds four
        // entries, so the two must be changed together.
        t_nEjercicios.setText("4");
        // BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs as soon as mBottomBanner is found, because setUpBottomBanner loads the ad on it
        // immediately.
        setUpBottomBanner();

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_4);

        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first so that getSupportActionBar below returns this
        // toolbar.
        setSupportActionBar(mToolBar);
        // Enables the up arrow. Its clicks arrive as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos1);

        // SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords",0);

        // Empty at this point. It is filled only by prepareWordsList, which runs as the last step
        // of onCreate.
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);


        // Built with the application context. The GridLayoutManager below uses the activity.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Lets RecyclerView assume its size does not depend on adapter contents, so content
        // updates do not trigger a full relayout.
        mRecyclerView.setHasFixedSize(true);

        // LISTENER
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid lay its items out in one column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

    }
    @Override
    public void itemClicked(View view, int position){
        // Throws IndexOutOfBoundsException if the adapter reports a position beyond the four
        // entries.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidadA = word.getCantidad_a();
        String seriesA = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int explanation = word.getTexto();

        // Each tap overwrites the same eight keys, so only the most recently tapped exercise is
        // kept in "spWords".
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidadA);
        mEditor.putString("series_a", seriesA);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", explanation);
        // commit() is synchronous, so the values are already stored when DetailRutinasActivity is
        // launched. Tapping position 2, for example, stores "est_09.gif" under "gif".
        mEditor.commit();

        // The intent has no extras. The detail data travels only through the preferences committed
        // above.
        Intent intent2 = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent2);

    }
    private void prepareWordsList() {

        // These entries share musculo_12 and the same hint/amount values ("20", "2"). Each entry
        // pairs its title with the matching gif and its own video id.
        Word word = new Word("eN2tcXLjP0w",R.string.est_01, R.string.musculo_12, "est_01.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        // Entries are appended in display order, so est_01 ends up at position 0 and est_12 at
        // position 3.
        wordsList.add(word);

        word = new Word("zKWQrkvFf54",R.string.est_02, R.string.musculo_12, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("Kktue1_MVGs",R.string.est_09,R.string.musculo_12, "est_09.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("V5vSCrZca9A",R.string.est_12, R.string.musculo_12, "est_12.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares plain text holding the app's store listing address. createChooser makes the
            // system ask for a target app on every share.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens a store address with ACTION_VIEW. Like the next branch, it does not return, so
        // execution continues to the home check and then to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent goldIntent = new Intent(Intent.ACTION_VIEW);
            goldIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goldIntent);
        }
        if (id == R.id.otrasapps) {
            Intent appsIntent = new Intent(Intent.ACTION_VIEW);
            appsIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(appsIntent);
        }
        if (menuItem.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // Ends this activity, which returns to the previous screen on the back stack.
            finish();
            return true;
        }
        // Any id not matched above is handled by the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Metodo que se encarga de generar y cargar el bottom banner
     */
    private void setUpBottomBanner() {
        // Generamos una petcion de anuncion
        String testDeviceId = DEVICE_ID;
        // The ads library's addTestDevice attaches DEVICE_ID to the request before build().
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();

        // Cargamos el banner con la peticion de anuncion
        mBottomBanner.loadAd(adRequest);
        // Set after loadAd has started. Both overrides are empty, so loading and closing the ad
        // trigger nothing here.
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
     * Metodo nativo ciclo de vida del activity.
     * Se llama justo antes de que el usuario interactue con el activity.
     * Reanudamos bottom banner
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Restarts the banner that onPause stopped. It is skipped if the view was never found.
            mBottomBanner.resume();
        }
    }

    /**
     * Metodo nativo ciclo de vida del activity.
     * Este se llama cuando el activity se va a pausar.
     * Pausamos el bottom banner
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Stops the AdView while the screen is in the background.
            mBottomBanner.pause();
        }
    }

    /**
     * Metodo nativo de ciclo de vida de activity.
     * Este se llama justo antes o durante de que el activity sea destruido.
     * Destruimos el bottom banner
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the AdView's resources. Nothing uses the banner after this.
            mBottomBanner.destroy();
        }
    }

}
