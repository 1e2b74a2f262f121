/*
 * Shows a one-column list of three suspension exercises under a routine header, with a bottom
 * banner ad and an action bar menu for sharing and store links. onCreate fills the header views,
 * starts the banner and wires the RecyclerView to wordsList through AdapterRutina, with this
 * activity as the click listener, then adds the entries. A tap reads the tapped Word's fields,
 * writes them under fixed keys into the private "spWords" preferences and opens
 * DetailRutinasActivity. The fields therefore travel through that preferences file rather than as
 * Intent extras. The banner is resumed, paused and destroyed together with the activity.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R4.Rutinas;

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
 * Routine 2 of R4. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina4R3Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina4R2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {


    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * itemClicked uses the clicked position as an index into this list, so the entries must stay
     * in the order the adapter was given them.
     */
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    private Context mContext;


    //sp object and editor
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned from mSharedPreferences on every tap in itemClicked, so no pending edit carries
     * over from one tap to the next.
     */
    private SharedPreferences.Editor mEditor;

    //ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so a device whose id matches is served test
     * ads instead of live ones.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        // Only the header content is set here; the routine name, exercise count and picture are
        // fixed for this screen.
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The literal "3" must match the number of entries that prepareWordsList adds; adding or
        // removing an exercise means changing this text too.
        t_nEjercicios.setText("3");
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_4);


        // The banner has to be found before setUpBottomBanner loads an ad into it, and the
        // lifecycle methods below use this same field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //Initialize banner
        setUpBottomBanner();

        //configure toolbar

        mToolBar = (Toolbar) findViewById(R.id.toolbar); //declare object
        // getSupportActionBar returns this toolbar only after it is installed here; the back arrow
        // and title below are applied to it.
        setSupportActionBar(mToolBar);
        // The arrow enabled here is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Activate back
        getSupportActionBar().setTitle(R.string.rutinas2);

        // get sp items

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //words list

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador); //get the object
        // The adapter receives wordsList while it is still empty; prepareWordsList adds the
        // entries at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        mRecyclerView.setHasFixedSize(true);
        // Registering this activity routes row taps to itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList(); //We load the items the list

    }

    @Override
    public void itemClicked(View view, int position) {

        // position is the adapter position of the tapped row and is used directly as an index into
        // wordsList.
        Word word = wordsList.get(position);
        //obtenemos los valores del objeto
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        //editamos las mEditor con los datos del objeto

        mEditor = mSharedPreferences.edit(); //inicializa
        // These eight keys and their types (int or String) form the hand-off through "spWords".
        // Any screen that reads them must use the same names and types. The same file also holds
        // the R5 routine check-mark keys, so new key names must not collide with those.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously and returns only after the values are saved, so they are in
        // place before the next screen starts.
        mEditor.commit(); //guarda el archivo

        // The new screen gets no extras; it depends on the values saved just above.
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }


    private void prepareWordsList() {

        // Every entry is built from literals and resource ids, and this method is the only place
        // that adds to the list.
        Word word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    /**
     * Share sends the app's store link as plain text through a chooser, and the other two items
     * open store pages with ACTION_VIEW. Those two branches do not return, so control continues
     * through the later checks and ends with super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"; //link
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));

            return true;
        }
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


        //el boton back

        if (item.getItemId() == android.R.id.home) {
            // finish() closes this screen and returns to the one below it on the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {

        //Load Ad, check for device ID
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is set after loadAd and both callbacks are empty, so load results change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    protected void onResume() {


        super.onResume();
        // The null checks keep these lifecycle calls from throwing if the banner field was never
        // assigned.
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
