/*
 * Shows one stretching routine as a single-column list of five exercises and opens a detail screen
 * when one is tapped. onCreate fills the header views, starts the bottom ad banner, sets up the
 * toolbar and RecyclerView, and then fills wordsList through prepareWordsList. The adapter reports
 * taps back through itemClicked. itemClicked writes the tapped Word's fields into the "spWords"
 * preferences and only then starts DetailRutinasActivity, so in this code the data reaches that
 * screen through storage and not through intent extras. The options menu offers sharing, two store
 * pages and up navigation, and the lifecycle callbacks pause, resume and destroy the AdView along
 * with the activity.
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

public class Est3R4R10Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    // TEST
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private RecyclerView mRecyclerView;
    /**
     * Package-private, unlike most fields here. It is built in onCreate over wordsList and
     * registers this activity as its click listener.
     */
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * itemClicked looks up the tapped entry here by the adapter position, so this list and the
     * adapter's positions have to stay in step.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on every tap, so it carries nothing from one tap to the next.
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
        // The count is a hard-coded literal and is not read from wordsList. prepareWordsList adds
        // five entries, so adding or removing an exercise means changing this text as well.
        t_nEjercicios.setText("5");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_4);

        // BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner calls loadAd on
        // mBottomBanner straight away.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        // Installing the toolbar first makes it the action bar that getSupportActionBar returns on
        // the next two lines.
        setSupportActionBar(mToolBar);
        // This shows the up arrow, and its clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos10);

        // SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords",0);

        // The list starts empty. prepareWordsList fills it at the end of onCreate, and entries
        // keep the order in which they are added.
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);


        // The adapter gets the application context, while the layout manager below gets the
        // activity itself.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // Tells RecyclerView that changes to the adapter's content do not change the view's own
        // size, which lets it skip a full relayout on updates.
        mRecyclerView.setHasFixedSize(true);

        // LISTENER
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

    }
    @Override
    public void itemClicked(View view, int position){
        // position comes from the adapter. An index outside wordsList throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidadA = word.getCantidad_a();
        String seriesA = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int explanation = word.getTexto();

        // All eight keys are overwritten on each tap, so the file only ever holds the last
        // exercise chosen on any screen that uses "spWords".
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidadA);
        mEditor.putString("series_a", seriesA);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", explanation);
        // commit() writes synchronously, so the values are stored before the next activity is
        // started. For example, tapping position 0 here stores "est_15.gif" under "gif".
        mEditor.commit();

        // No extras are attached. The preferences written above are the only data this code hands
        // over.
        Intent intent2 = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent2);



    }
    private void prepareWordsList() {

        // All five entries share musculo_12, hint_secs with "20" and hint_series with "2". Only
        // the first string, the title resource and the gif name differ.
        Word word = new Word("nbjVR-l42RY",R.string.est_15, R.string.musculo_12, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("4G_cnf3oEUk",R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("R4repvKqAmw",R.string.est_61,R.string.musculo_12, "est_61.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("lYd94d2m5gI",R.string.est_66, R.string.musculo_12, "est_66.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("wQ3E0rmfBlg",R.string.est_78, R.string.musculo_12, "est_78.gif", R.string.hint_secs, "20", R.string.hint_series,"2");
        wordsList.add(word);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Builds an ACTION_SEND intent of type text/plain that carries the app's store listing
            // address. createChooser shows a picker every time instead of reusing a default app.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next open a store address with ACTION_VIEW. They do not return, so
        // control goes on to the home check and then to super.onOptionsItemSelected.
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
            // Closes this screen, which returns the user to whatever was below it on the back
            // stack.
            finish();
            return true;
        }
        // Ids not handled above are passed to the framework's default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Metodo que se encarga de generar y cargar el bottom banner
     */
    private void setUpBottomBanner() {
        // Generamos una petcion de anuncion
        String testDeviceId = DEVICE_ID;
        // addTestDevice registers DEVICE_ID with this request through the ads library's builder.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();

        // Cargamos el banner con la peticion de anuncion
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has already been called. Both callbacks are empty,
        // so it adds no behavior.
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
            // Resumes the banner that onPause paused. The null check skips this if the view was
            // never assigned.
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
            // Pauses the AdView while the activity is not in front.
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
            // Releases the AdView. No banner call follows this one.
            mBottomBanner.destroy();
        }
    }

}
