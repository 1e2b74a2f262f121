/*
 * Lists a four-exercise routine using the same layout and flow as the other routine screens.
 * onCreate sets the header to a ten-minute duration string and a count of four, loads the banner,
 * configures the toolbar, and attaches a single-column RecyclerView whose adapter shares
 * wordsList. prepareWordsList then adds the entries. A row tap calls itemClicked, which writes the
 * chosen entry into the shared "spWords" preferences and starts the detail activity. Menu items
 * share or open store pages, and the activity's lifecycle is passed on to the AdView.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R6.Rutinas;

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

public class Rutina6R3Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Header labels, assigned once in onCreate: a duration resource and the exercise count as
     * text.
     */
    TextView t_level, t_nEjercicios;
    /**
     * Shared by reference with the adapter; itemClicked reads it by the same position the adapter
     * reports.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;

    private Toolbar mToolBar;

    //SharedPreferences to store the data as key-value pairs
    private SharedPreferences mSharedPreferences;
    //SharedPreferences editor is needed to edit and manipulate the data into SharedPreferences
    private SharedPreferences.Editor mEditor;

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    /**
     * May be null only if the layout lacks av_bottom_banner, which is why the lifecycle methods
     * check it.
     */
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.minutos_10);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is written by hand and has to stay equal to the four entries that
        // prepareWordsList adds.
        t_nEjercicios.setText("4");

        ImageView header = findViewById(R.id.image);
        header.setImageResource(R.drawable.rutina_6);


        //Create and load the Bottom Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById call above, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only after setSupportActionBar; the up arrow it enables is handled as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas3);

        //Get the shared preferences
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The adapter is handed this list, not a copy made here, so later additions reach it.
        wordsList = new ArrayList<>();

        // Creating the RecyclerView

        mRecyclerView = findViewById(R.id.reciclador);
        //Passing arguments to the recycler view adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Lets the RecyclerView skip resizing itself when its items change.
        mRecyclerView.setHasFixedSize(true);

        //Click Listener for recycler view
        //Method defined below
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 gives one item per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        //Attach the adapter with recycler view
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled after the adapter is attached but still inside onCreate, so the first
        // layout pass already sees all four items.
        prepareWordsList();

    }

    // implements the itemClicked method from the recycler view adapter click listener
    @Override
    public void itemClicked(View view, int position) {
        // pass the details of the selected exercise to the detail activity

        int titulo = wordsList.get(position).getTitulo();
        // Reads each field of the tapped entry; positions outside 0 to 3 make get throw
        // IndexOutOfBoundsException.
        int cantidad = wordsList.get(position).getCantidad();
        int series = wordsList.get(position).getSeries();
        String cantidad_a = wordsList.get(position).getCantidad_a();
        String series_a = wordsList.get(position).getSeries_a();
        String gif = wordsList.get(position).getGif();
        String video = wordsList.get(position).getVideo();
        int texto = wordsList.get(position).getTexto();

        //Editor to make changes to the data stored in SharedPreferences
        mEditor = mSharedPreferences.edit();
        //Put the exercise details in the SharedPreferences
        mEditor.putInt("titulo", titulo);
        // The detail intent has no extras, so these key names are the whole hand-off. Every
        // routine screen uses the same names, so a tap anywhere overwrites the previous values.
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit stores the values before startActivity runs.
        mEditor.commit();

        //Open the DetailRutinasActivity
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // Started by class alone; the detail screen gets the exercise through the preferences.
        startActivity(intent);
    }

    //fill the list with the routine's exercises
    private void prepareWordsList() {

        // Insertion order is display order, so positions 0 to 3 in itemClicked map to these four
        // entries top to bottom. Each reuses one string resource in two arguments, names its gif
        // after it and passes counts as strings.
        Word word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.trx_18, "trx_18.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.trx_19, "trx_19.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    //Method to inflate the share menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the menu_share items visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Intent intent = null;

        int id = menuItem.getItemId();

        // Only the share branch returns here. The store-page branches continue to the home check,
        // which can't match their ids, and end in the superclass call.
        if(id == R.id.action_share){
            intent = new Intent(Intent.ACTION_SEND);
            // A plain-text type makes every app that accepts shared text a candidate in the
            // chooser.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }else if(id == R.id.action_versiongold){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // Sent when the up arrow enabled in onCreate is pressed; finishing the activity goes back
        // to the previous screen.
        if (menuItem.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atr\u00e1s!");
            Rutina6R3Activity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }


    //Set up the Adview
    private void setUpBottomBanner() {
        // Create the ad request, adding the associate device id under test
        //for the app to receive test ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Start loading the ad in the background
        mBottomBanner.loadAd(adRequest);

        // Both overrides just delegate to AdListener, so ad events get the default handling only.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner along with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Halts the banner's processing while the activity is paused.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner with the activity; it must not be used after destroy.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
