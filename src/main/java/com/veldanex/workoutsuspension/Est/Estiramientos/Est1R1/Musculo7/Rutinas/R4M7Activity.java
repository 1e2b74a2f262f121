/*
 * Presents another three-exercise stretching routine, built the same way as R3M7Activity but with
 * a different title and entry list. onCreate sets up the header, toolbar, ad banner and a
 * single-column RecyclerView, then fills wordsList. A tap reaches itemClicked, which stores the
 * tapped Word's fields in the shared "spWords" preferences and opens DetailRutinasActivity to read
 * them. The banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Rutinas;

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
 * Registered as the adapter's listener in onCreate, which routes row taps to itemClicked.
 */
public class R4M7Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {


    /**
     * Used only when building the ad request, to mark the matching device as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    /**
     * Shared with the other routine screens in this package, which use the same file name and
     * keys.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Set fresh in every itemClicked call and not used elsewhere.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_13);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text that has to stay equal to the number of entries added in prepareWordsList,
        // three here.
        t_nEjercicios.setText("3");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the lookup above, since setUpBottomBanner dereferences mBottomBanner.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The toolbar was just made the action bar, so getSupportActionBar returns it; enabling
        // home-as-up produces the android.R.id.home item handled below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title resource is the only header element that differs from the sibling screens in
        // this package.
        getSupportActionBar().setTitle(R.string.rutinas4);

        // ShardPreference
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Listado en el reciclador
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter is built on the list that prepareWordsList fills at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // One span means a single column, so the rows stack as a list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);    // mostrar en lista

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list after the adapter is attached; all of this happens before onCreate
        // returns.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The adapter position maps straight to a wordsList index; anything outside 0..2 throws
        // IndexOutOfBoundsException.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();


        // Añadir los datos a shardepreference
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit is synchronous, so the data is stored before startActivity runs.
        mEditor.commit();

        // The intent carries no extras; the detail screen depends on the preferences written just
        // above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {

        // Arguments are a string id, title and description resources, a gif file name, and two
        // hint resources each paired with a text value, such as "15" and "3".
        Word word = new Word("qov1p-z9yMs", R.string.est_10, R.string.Desc_est_10, "est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        // This entry's series value is "2", while the other two entries use "3".
        word = new Word("O9AK6EPr034", R.string.est_30, R.string.Desc_est_30, "est_30.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        // Same entry as the last one in R3M7Activity.
        word = new Word("7miqY1W_ZjU", R.string.est_67, R.string.Desc_est_67, "est_67.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }


    //////////ACTION BAR////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true keeps the menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // Share builds a plain-text send intent, shows a chooser and reports the event as handled.
        if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // The two store-page branches start their intent without returning, so the method ends in
        // the superclass call.
        if(id == R.id.action_versiongold){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(goToMarket);
        }

        if(id == R.id.otrasapps){
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(goToMarket);
        }

        // Finishing the activity takes the user back to the screen that opened it.
        if (item.getItemId() == android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }


        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener adds no behaviour beyond what loadAd already
        // does.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            // Lets the banner resume together with the activity.
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            // Lets the banner pause together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Frees the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
