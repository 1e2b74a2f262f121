/*
 * Displays a stretching routine of five exercises as a one-column list, below a header with a
 * title, an exercise count and an image, and above an ad banner. onCreate wires up the views and
 * adapter, then prepareWordsList fills wordsList. A tap on a row reaches itemClicked, which stores
 * that exercise's fields in the private "spWords" preferences file and then opens
 * DetailRutinasActivity with a plain Intent. The toolbar menu handles sharing, two store pages and
 * the up arrow, which closes the screen. Resume, pause and destroy are forwarded to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R1.Rutinas;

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

//##################################################################################################

public class Est3R1R4Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * The list shown by the adapter and indexed by itemClicked, so list order is row order.
     * prepareWordsList fills it once per onCreate.
     */
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Gets this activity as its listener in onCreate, which is the route by which taps arrive at
     * itemClicked.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    /**
     * Opened in onCreate on the "spWords" file. It is the only channel through which itemClicked
     * hands over the chosen exercise, since the Intent carries no extras.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on each tap in itemClicked and committed there.
     */
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Given to AdRequest.Builder.addTestDevice, so the device with this id receives test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    //Publicidad

    //##############################################################################################
    //#************************************** Primer método ******************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first. Without it they return
        // null.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Info entrenamiento
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_1);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Typed in by hand. prepareWordsList adds five exercises, and the two must be kept in step
        // whenever the list is edited.
        t_nEjercicios.setText("5");

        ImageView imgItem;
        imgItem = findViewById(R.id.image);
        imgItem.setImageResource(R.drawable.est3_rutina_1);
        //Info entrenamiento

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner starts loading right after its view is looked up. Its later lifecycle is
        // driven by onResume, onPause and onDestroy.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // Installing the toolbar here is what gives getSupportActionBar() a non-null bar on the
        // next lines. That order must be kept.
        setSupportActionBar(mToolBar);

        //Habilita la pulsación del botón desde la toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sets this routine's title. The up arrow enabled above is reported to
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setTitle(R.string.estiramientos4);

        //Obtenemos el archivo creado para almacenar los datos
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // Built with the application context and the list while it is still empty. The list is
        // filled at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Tells RecyclerView that adapter changes never change its own size, so it need not
        // re-measure itself on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one item per row, so the grid behaves as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Adds the exercises after the adapter is set and without notifying it. The rows rely on
        // RecyclerView laying out its items only after onCreate returns.
        prepareWordsList();
    }// Cierre del primer método

    //##############################################################################################
    //#************************************** Segundo método ******************************************
    @Override
    public void itemClicked(View view, int position) {
        // The index comes from the adapter. A position outside 0 to size-1 makes ArrayList.get
        // throw IndexOutOfBoundsException.
        final Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();

        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // Each key is fixed, so a tap replaces whatever the previous tap left in "spWords".
        mEditor = mSharedPreferences.edit();
        //Guardamos los datos obtenidos de la información de los entrenamientos en el SPreferences para pasar los datos al nuevo intent del detalle del ejercicio
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);

        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() blocks until the values are written, so they are in place before startActivity
        // below. apply() would not guarantee that timing.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // The Intent has no extras. The chosen exercise is passed only through the preferences
        // committed above.
        startActivity(intent);
    } //Cierre del segundo método

    //##############################################################################################
    //#************************************** Tercer método ******************************************

    private void prepareWordsList(){
        Word word;

        // Word arguments, in order: an identifier string, two string resources, a gif file name,
        // then two hint resources, each followed by a text value ("20" and "1" here).
        word = new Word("J4bK1WX5Sn8", R.string.est_63, R.string.musculo_2, "est_63.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("9NIxbrYrH_M", R.string.est_64, R.string.musculo_2, "est_64.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("5TSZyxa5C6E", R.string.est_70, R.string.musculo_2, "est_70.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("iGh0VLj7-vk", R.string.est_71, R.string.musculo_2, "est_71.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("w6BsylXD_jA", R.string.est_72, R.string.musculo_2, "est_72.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        // Fifth and final entry, which agrees with the "5" shown in t_nEjercicios.
        wordsList.add(word);
    }
    //#************************************** Cierre del tercer método ********************************

    //##############################################################################################
    //#************************************** Cuarto método ******************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true lets the menu_share items show in the toolbar.
        return true;
    } //Cierre del cuarto método

    //##############################################################################################
    //#************************************** Quinto método ******************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Shares the app's store address as plain text through the system chooser titled
            // "Share with", where the user chooses the target app.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String mShareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

            sharingIntent.putExtra(Intent.EXTRA_TEXT, mShareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            // Returns true so that no later check and no superclass handling run for this item.
            return true;
        }

        if (id == R.id.action_versiongold) {
            // Opens a store page via ACTION_VIEW. This branch and the following one do not return,
            // so control continues through the remaining checks to the superclass call.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goToMarket);
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.otrasapps) {
            // Starts an ACTION_VIEW on a developer page, answered by whichever app handles that
            // address.
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(rateIntent);
        }
        if (item.getItemId() == android.R.id.home) {
            // android.R.id.home comes from the up arrow enabled in onCreate. finish() ends this
            // activity and returns to the previous screen on the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Reached by ids not handled above, and by the two store branches.
        return super.onOptionsItemSelected(item);
    } // Cierre del quinto método

    //##############################################################################################
    //#************************************** Sexto método ******************************************

    private void setUpBottomBanner() {
        // Builds the request with the test-device id and starts the load. The listener is set only
        // after loadAd.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The overridden callbacks have empty bodies, so ad load and close events cause no change
        // here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    } // Cierre del sexto método

    //##############################################################################################
    //#************************************** Séptimo método ******************************************
    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume on to the banner. The null check skips this when the banner view was
        // not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    } //Cierre del séptimo método

    //##############################################################################################
    //#************************************** Octavo método ******************************************

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever the activity leaves the foreground, the counterpart of
            // onResume.
            mBottomBanner.pause();
        }
    }// Cierre del octavo método

    //##############################################################################################
    //#************************************** Noveno método ******************************************

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the banner's resources on destroy. Nothing uses the AdView afterwards.
            mBottomBanner.destroy();
        }
    }// Cierre del noveno método

}
//##################################################################################################
