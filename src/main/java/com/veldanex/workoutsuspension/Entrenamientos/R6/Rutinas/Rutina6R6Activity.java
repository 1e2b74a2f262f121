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

/**
 * Routine 6 of R6. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina6R4Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina6R6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level, t_nEjercicios;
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
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so requests from the device
     * with this ID get test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below expects its id in this layout. A missing id returns null, and
        // the following setText, setImageResource or loadAd call throws.
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        // Takes a string resource id, so the duration label comes from the app's resources rather
        // than a literal.
        t_level.setText(R.string.minutos_10);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Not computed from the list; keep it equal to the four entries added in prepareWordsList.
        t_nEjercicios.setText("4");

        ImageView header = findViewById(R.id.image);
        header.setImageResource(R.drawable.rutina_6);


        //Create and load the Bottom Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This must run after mBottomBanner is found, because setUpBottomBanner calls loadAd on it
        // without a null check.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar above. Swapping
        // these two lines would make it null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas6);

        //Get the shared preferences
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The list is created before the adapter because the adapter is constructed with this same
        // list instance.
        wordsList = new ArrayList<>();

        // Creating the RecyclerView

        mRecyclerView = findViewById(R.id.reciclador);
        //Passing arguments to the recycler view adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not relayout the parent.
        mRecyclerView.setHasFixedSize(true);

        //Click Listener for recycler view
        //Method defined below
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single-column grid acts as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        //Attach the adapter with recycler view
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list already handed to the adapter before the first layout, which is why no
        // notify call follows.
        prepareWordsList();

    }

    // implements the itemClicked method from the recycler view adapter click listener
    @Override
    public void itemClicked(View view, int position) {
        // pass the details of the selected exercise to the detail activity

        int titulo = wordsList.get(position).getTitulo();
        // Each tap overwrites every key, so no earlier exercise's field remains; new fields must
        // be written here too.
        int cantidad = wordsList.get(position).getCantidad();
        // The position must be within 0..3. Any other value makes wordsList.get throw
        // IndexOutOfBoundsException.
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
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() is synchronous, so the detail screen opened below sees this tap's values; with
        // apply() it could read the previous exercise.
        mEditor.commit();

        //Open the DetailRutinasActivity
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        // The application object only supplies the package for the target component. The launch
        // itself goes through this activity.
        startActivity(intent);
    }

    //fill the list with the routine's exercises
    private void prepareWordsList() {

        // Arguments: video id, title twice, gif name, reps hint, reps "15", series hint, series
        // count; all four exercises here use 2 series.
        Word word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        // Rows follow add order, so this entry is position 0. itemClicked relies on that order to
        // pick the tapped exercise.
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);

    }

    //Method to inflate the share menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu_share items appear in the toolbar.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Intent intent = null;

        int id = menuItem.getItemId();

        // Only this branch returns early. The action_versiongold and otrasapps branches fall
        // through to the final super call.
        if(id == R.id.action_share){
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // createChooser shows the app picker every time instead of letting a default app take
            // the text.
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }else if(id == R.id.action_versiongold){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        // This is a plain if, not else-if. Because the item ids differ, at most one of these
        // branches runs per call.
        if (id == R.id.otrasapps){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);
        }

        // Handles the up arrow enabled in onCreate by closing this screen.
        if (menuItem.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atr\u00e1s!");
            Rutina6R6Activity.this.finish();
            return true;
        }

        // Unhandled ids and the two fall-through branches end here and return the superclass
        // result.
        return super.onOptionsItemSelected(menuItem);

    }


    //Set up the Adview
    private void setUpBottomBanner() {
        // Create the ad request, adding the associate device id under test
        //for the app to receive test ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Start loading the ad in the background
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd. Both overrides only call super, so ad events change
        // nothing on this screen.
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
        // Guarded for a layout without the banner; forwards lifecycle events so the ad pauses,
        // resumes and is released with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
