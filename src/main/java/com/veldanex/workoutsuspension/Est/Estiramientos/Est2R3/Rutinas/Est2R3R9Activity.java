package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas;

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

/**
 * This screen shows one stretching routine as a single-column list of six stretches. A tapped
 * stretch is saved to the "spWords" preferences and then opened in DetailRutinasActivity.
 */
public class Est2R3R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Context mContext;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;

    /**
     * SharedPreferences to store the data of the selected word.
     */
    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;


    //Cambiar Level x Estiramiento!!
    TextView t_level;
    TextView t_nEjercicios;

    /**
     * AdView object to show banner from AdMob at the bottom of the screen.
     */
    private AdView mBottomBanner;
    /**
     * The device ID for our testing device. To receive test ads on our device.
     * Passed to the AdRequest builder as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Toolbar mToolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_3);

        t_nEjercicios=findViewById(R.id.t_nEjercicios);
        // This count is hard-coded and must match the six entries added in prepareWordsList.
        // Change both together.
        t_nEjercicios.setText("6");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_3);

        // The banner is looked up before the null checks in the lifecycle methods rely on it.
        // setUpBottomBanner must run after this assignment.
        mBottomBanner=findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar); // cargamos la Toolbar como action bar
        // Active el el ToolBar el botón de retroceder
        //Se debe crear un metodo para pulsar atrás
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getSupportActionBar() is non-null only because setSupportActionBar was called just
        // above. These calls must stay after it.
        getSupportActionBar().setTitle(R.string.estiramientos9); //poner título a cada rutina


        // Initialize member variables.
        mSharedPreferences = getSharedPreferences("spWords",
                Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the application context rather than the activity, so it does not hold a
        // reference to this screen.
        mRecyclerAdapter = new AdapterEstiramientos(this.getApplicationContext(), wordsList);

        // Fixed size is valid because the list is filled once, during onCreate, and never resized
        // afterwards.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This fills wordsList, the list handed to the adapter above. The order of the additions
        // sets the display order and the click positions.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View v, int position) {
        // code for the list item click here.
        Word word=wordsList.get(position);
        // The position comes from the adapter, so it indexes wordsList in the order
        // prepareWordsList added the entries.
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a=word.getSeries_a();
        String gif = word.getGif();
        String video=word.getVideo();
        int texto = word.getTexto();


        // Get an editor instance from mSharedPreferences and
        // store the word data using titulo, cantidad, series, gif, video, texto as the keys.
        mEditor = mSharedPreferences.edit();

        // These key names and types (int or String) are how the detail screen finds the values.
        // Renaming a key or changing its type here breaks that lookup.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit() writes synchronously, so the values are on disk before DetailRutinasActivity
        // starts and reads them. An asynchronous write could let it see the previous selection.
        mEditor.commit();

        // Launch the detail activity, which reads the word data
        // from the shared preferences.
        Intent intent =
                new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    private void prepareWordsList() {

        // Every stretch in this routine uses the seconds hint with "20" and the series hint with
        // "2". A stretch with different values only needs different arguments here.
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs,
                "20", R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37, "est_37.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42, "est_42.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56, "est_56.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "2");
        wordsList.add(word);

    }

    /**
     * Este método de usa para inicializar el contenido del activity con el
     * menú definido en el archivo XML
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflamos el menu; esto hace que los items del Action Bar
        // sean añadidos al ActionBar si está presente.
        /*
         * Haciendo uso del método getMenuInflater() obtenemos una instancia del
         * inflador de menús y luego llamamos al método inflate(int, Menu}, el
         * cual recibe el ID del recurso que define el fichero XML del menú
         * (en este caso R.menu.menu_share) y el objeto Menu de la
         * actividad actual (la referencia al objeto "menu").
         */
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Hacer un return true para visualizar el menu! en caso contrario no
        // veremos nada.
        return true;
    }

    /**
     * Este método captura el click que el usuario hizo sobre alguno de los
     * items de menú
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // El método getItemId() devuelve el ID del item de menú sobre el cual
        // el usuario hizo click.
        int id = item.getItemId();

        // En base al ID del item, podemos especificar que código ejecutar.
        if (id == R.id.action_share) {
            // Creamos el Intent
            Intent share = new Intent(android.content.Intent.ACTION_SEND);

            // Definimos el tipo de datos
            share.setType("text/plain");
            // Agregamos el texto el cual queremos compartir
            share.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

            // Finalmente llamamos al activity
            startActivity(Intent.createChooser(share, "Share with"));
            return true;

        } else if (id == R.id.action_versiongold) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(webIntent);
        }
        // This is a separate if, not an else branch. The action_versiongold branch above has no
        // return, so its item still passes through these checks and reaches the super call.
        if (id == R.id.otrasapps){
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(webIntent);
        }
        // The Up arrow enabled in onCreate arrives here as android.R.id.home. Finishing returns to
        // the previous screen.
        if (item.getItemId() == android.R.id.home){
            // Hemos pulsado sobre la flecha hacia atrás en el ActionBar
            Log.i( "ActionBar", "Atrás!" );
            finish();
            return true;
        }
        // Items not consumed above, including otrasapps and action_versiongold, fall through to
        // the default handling.
        return super.onOptionsItemSelected(item);
    }

    //Set up bottom Banner Ad
    private void setUpBottomBanner(){
        // Create an ad request that receives test ads on the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner behaves the same whether or not an ad loads.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    //Forward resume/pause/destroy lifecycle to bottomBanner.
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is guarded in case the layout lacks av_bottom_banner and the field is null.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // The banner is released when the activity is destroyed, so it does not keep loading
            // after the screen is gone.
            mBottomBanner.destroy();
        }
    }
}
