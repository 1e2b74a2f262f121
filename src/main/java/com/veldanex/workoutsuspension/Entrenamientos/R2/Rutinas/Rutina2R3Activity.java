/*
 * Shows one fixed workout routine as a single-column list of five exercises, with a header image,
 * a level label, an exercise count and a bottom banner ad. onCreate wires the toolbar, the
 * RecyclerView and its adapter, then fills wordsList through prepareWordsList. A tapped row
 * reaches itemClicked, which reads the Word at that index, writes its fields into the "spWords"
 * preferences and opens DetailRutinasActivity. The options menu offers sharing, two store pages
 * and back navigation, and the lifecycle callbacks forward resume, pause and destroy to the ad
 * view.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R2.Rutinas;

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

public class Rutina2R3Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are flagged as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    /**
     * Recreated on every tap in itemClicked, so it carries no pending edits between taps.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * itemClicked looks up the tapped row by its position in this list, so the order in which
     * prepareWordsList adds entries must match the order of the rows.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    TextView t_level,t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the five Word entries added in prepareWordsList; adding or
        // removing an exercise means changing both.
        t_nEjercicios.setText("5");
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_2);

        // Must be assigned before setUpBottomBanner runs, because that method calls loadAd and
        // setAdListener on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Relies on setSupportActionBar having just installed the toolbar, so this line and the
        // title below must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //para que se muestre el botón de atrás
        getSupportActionBar().setTitle(R.string.rutinas3);

        // The same file name is used for every write in itemClicked; MODE_PRIVATE limits the file
        // to this app.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);//.. trabaja con la lista vacia y se carga después con prepareWordsList
        // Tells the RecyclerView that its own size does not depend on adapter contents, so item
        // changes need not re-measure the whole view.
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity as the click listener, so row taps arrive in itemClicked with
        // the row position.
        mRecyclerAdapter.setListener((AdapterRutina.ClickListener) Rutina2R3Activity.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so rows stack vertically like a plain
        // list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs still inside onCreate, before the first layout pass, and no notify call follows;
        // items added later than this would need one.
        prepareWordsList();//para que se carguen los datos por defecto

    }

    /**
     * Copies every field of the tapped Word into the spWords preferences under fixed keys, then
     * starts DetailRutinasActivity with an Intent that has no extras, so the preferences are the
     * only place the selection is passed on. Tapping row 0 stores the first entry built in
     * prepareWordsList, with gif "trx_13.gif".
     */
    @Override
    public void itemClicked(View view, int position) {
        // A position outside the list would throw IndexOutOfBoundsException, so the adapter's rows
        // must come only from wordsList.
        Word current = wordsList.get(position);
        int titulo = current.getTitulo();
        int cantidad = current.getCantidad();
        int series = current.getSeries();
        String cantidad_a = current.getCantidad_a();
        String series_a = current.getSeries_a();
        String gif = current.getGif();
        String video = current.getVideo();
        int texto = current.getTexto();


        // Each tap overwrites the same keys, so only the latest selection is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit writes synchronously and returns once the values are saved, so they are stored
        // before the next activity starts; apply would write in the background.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    /**
     * Builds the five exercises of this routine in display order; each Word takes a video id,
     * string resources, a gif file name, and the rep and series hint resources each followed by
     * its value as text, such as "15" and "5" for the first entry.
     */
    private void prepareWordsList() {
        Word ejercicios = new Word("q9oUsnOHtME",R.string.trx_13,R.string.trx_13,"trx_13.gif",
                R.string.hint_reps,"15",R.string.hint_series,"5");
        wordsList.add(ejercicios);

        Word ejercicios1 = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.trx_14,"trx_14.gif",
                R.string.hint_reps,"15",R.string.hint_series,"4");
        wordsList.add(ejercicios1);

        Word ejercicios2 = new Word("Fk57kheTfgQ",R.string.trx_11,R.string.trx_11,"trx_11.gif",
                R.string.hint_reps,"20",R.string.hint_series,"4");
        wordsList.add(ejercicios2);

        Word ejercicios3 = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.trx_12,"trx_12.gif",
                R.string.hint_reps,"20",R.string.hint_series,"4");
        wordsList.add(ejercicios3);

        Word ejercicios4 = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.trx_14,"trx_14.gif",
                R.string.hint_reps,"20",R.string.hint_series,"4");
        wordsList.add(ejercicios4);

    }

    //MENU DESBORDAMIENTO. INICIO
    // Infla el menú; esto agrega elementos a la barra de acción si está presente
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Infla el menú; esto agrega elementos a la barra de acción si está presente
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maneja los clics en los elementos de la barra de acción

        int id = item.getItemId();

        if (id == R.id.action_share) {

            // Sends a plain-text store link through a chooser, so the user picks the receiving app
            // each time.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));

            return true;

        }
        if (id == R.id. action_versiongold){
            // ACTION_VIEW with a web link lets the system choose which installed app opens the
            // store page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id. otrasapps){
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent2);
        }
        // android.R.id.home is the up arrow enabled in onCreate; finish returns to whichever
        // screen started this one.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar","Atrás!");
            finish();
            return true;
        }

        // Items not matched above go to the superclass handling.
        return super.onOptionsItemSelected(item);

    }
    //    MENU DESBORDAMIENTO. FIN

    //ADS
    private void setUpBottomBanner() {

        // Builds a single ad request that flags DEVICE_ID as a test device and loads it into the
        // banner; the listener callbacks are empty, so load and close events trigger nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view, skipping the call when the field is
        // null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner on onPause stops its ad work while the screen is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner when the activity ends releases the ad view's resources.
            mBottomBanner.destroy();
        }
    }
    //ADS

}
