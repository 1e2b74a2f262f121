/*
 * Shows one stretching routine as a single-column list of six exercises, under a header with a
 * title, an exercise count and an image, with an ad banner at the bottom. onCreate builds the
 * views and the adapter, then prepareWordsList fills wordsList. When a row is tapped, the adapter
 * calls itemClicked, which copies that exercise's fields into the private "spWords" preferences
 * file and opens DetailRutinasActivity with a plain Intent. The toolbar menu offers sharing, two
 * store pages and an up arrow that closes the screen. The lifecycle callbacks pass resume, pause
 * and destroy on to the banner.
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

public class Est3R1R3Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    /**
     * Backs the adapter and is indexed by itemClicked, so its order is the order of the rows on
     * screen. prepareWordsList fills it once per onCreate.
     */
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Receives this activity as its click listener in onCreate, which is how taps reach
     * itemClicked.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    /**
     * The "spWords" preferences file, opened in onCreate. itemClicked writes the chosen exercise
     * here because the Intent it starts carries no extras.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on each tap in itemClicked and committed there.
     */
    private SharedPreferences.Editor mEditor;
    TextView t_level, t_nEjercicios;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so requests from the device with this id are
     * served test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    //Publicidad

    //##############################################################################################
    //#************************************** Primer método ******************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before every findViewById below, or those lookups return
        // null.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Info entrenamiento
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_1);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count. prepareWordsList adds six exercises, so this text must be changed by
        // hand whenever that list changes.
        t_nEjercicios.setText("6");

        ImageView imgItem;
        imgItem = findViewById(R.id.image);
        imgItem.setImageResource(R.drawable.est3_rutina_1);
        //Info entrenamiento

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Starts loading the banner as soon as its view is found. onResume, onPause and onDestroy
        // then drive it.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar() below returns this toolbar only because it is installed here
        // first. Moving these lines after those calls would leave it null.
        setSupportActionBar(mToolBar);

        //Habilita la pulsación del botón desde la toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Titles the bar with this routine's name. The up arrow enabled just above delivers
        // android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.estiramientos3);

        //Obtenemos el archivo creado para almacenar los datos
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the application context and the list while it is still empty.
        // prepareWordsList fills the list at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Declares that adapter changes do not alter the RecyclerView's own size, so content
        // updates skip re-measuring it.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 places one item per row, which gives a plain vertical
        // list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills wordsList after setAdapter without any notify call. This relies on RecyclerView's
        // first layout pass coming after onCreate returns.
        prepareWordsList();
    }// Cierre del primer método

    //##############################################################################################
    //#************************************** Segundo método ******************************************
    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter. Any value outside 0 to size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        final Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();

        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // Values are stored under fixed keys in the shared "spWords" file, so each tap overwrites
        // what the previous tap stored.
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

        // commit() writes synchronously, so the values are stored before the detail screen starts
        // on the next lines. apply() would write in the background instead.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // No extras are put on this Intent. The exercise reaches the next screen only through the
        // preferences just committed.
        startActivity(intent);
    } //Cierre del segundo método

    //##############################################################################################
    //#************************************** Tercer método ******************************************

    private void prepareWordsList(){
        Word word;

        // Each Word takes, in this order: a short identifier string, two string resources, a gif
        // file name, and two hint resources, each followed by a text value, here "20" and "1".
        word = new Word("THWOmmaZbug", R.string.est_45, R.string.musculo_2, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("yuGOh58qSu0", R.string.est_46, R.string.musculo_2, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("mAmGvYBPGTQ", R.string.est_48, R.string.musculo_2, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1IJZq3W32Dw", R.string.est_52, R.string.musculo_2, "est_52.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.musculo_2, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_2, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
        // Sixth and last entry, which matches the "6" set on t_nEjercicios.
        wordsList.add(word);
    }
    //#************************************** Cierre del tercer método ********************************

    //##############################################################################################
    //#************************************** Cuarto método ******************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the items inflated from menu_share appear in the toolbar.
        return true;
    } //Cierre del cuarto método

    //##############################################################################################
    //#************************************** Quinto método ******************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Builds a plain-text share whose body is the app's store address, then shows the
            // system chooser titled "Share with" so the user picks the receiving app.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String mShareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

            sharingIntent.putExtra(Intent.EXTRA_TEXT, mShareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            // Returning true marks the item as handled, so neither the later checks nor the
            // superclass run.
            return true;
        }

        if (id == R.id.action_versiongold) {
            // Opens a store page with ACTION_VIEW. This branch and the next one have no return of
            // their own, so they fall through to the remaining checks and end with the superclass
            // result.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goToMarket);
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.otrasapps) {
            // Opens a developer page through ACTION_VIEW, handled by whichever installed app
            // claims that address.
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(rateIntent);
        }
        if (item.getItemId() == android.R.id.home) {
            // android.R.id.home is the up arrow enabled in onCreate. finish() closes this screen
            // and returns to the one below it on the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids not matched above, and the two store branches, end here with the superclass's
        // handling.
        return super.onOptionsItemSelected(item);
    } // Cierre del quinto método

    //##############################################################################################
    //#************************************** Sexto método ******************************************

    private void setUpBottomBanner() {
        // Builds the request with the test-device id above and starts loading. The listener is
        // attached only after loadAd is called.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both overridden callbacks have empty bodies, so load and close events change nothing on
        // this screen.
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
        // Forwards the resume to the banner. The null check skips this when no banner view was
        // found.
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
            // Pauses the banner while the screen is out of the foreground, mirroring onResume.
            mBottomBanner.pause();
        }
    }// Cierre del octavo método

    //##############################################################################################
    //#************************************** Noveno método ******************************************

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources as the activity is destroyed. The AdView is not used
            // after this.
            mBottomBanner.destroy();
        }
    }// Cierre del noveno método

}
//##################################################################################################
