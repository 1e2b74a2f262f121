/*
 * Shows a short routine of three suspension exercises in a one-column list with a header image,
 * toolbar and bottom ad banner. onCreate sets up the views and adapter, registers this activity as
 * the adapter's click listener, and then fills wordsList. A tapped row is copied into the shared
 * "spWords" preferences by itemClicked, which then starts DetailRutinasActivity. The menu handles
 * sharing, store links and up navigation, and the lifecycle methods keep the banner in step with
 * the activity.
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

/**
 * Lista de ejercicios
 */
//Implement listener
public class Rutina6R1Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    //Support
    private Toolbar mToolBar;

    //RecyclerView
    private List<Word> wordsList;
    /**
     * itemClicked uses the positions from this adapter as indexes into wordsList, so both must
     * keep the same order.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    //Details of training
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on every click.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    //Banner
    private AdView mBottomBanner;
    /**
     * Used only as the test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    //Words
    TextView t_level;
    TextView t_nEjercicios;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be in place before any findViewById call below.
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Words and image
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.minutos_8);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is hard-coded; it matches the 3 entries added by prepareWordsList and has to
        // be changed with that list.
        t_nEjercicios.setText("3");

        //AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The ad request starts here, before the image and toolbar are set; the order has no
        // effect on either.
        setUpBottomBanner();

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_6);

        //Set toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar depends on setSupportActionBar having been called on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //ENABLE BUTTON
        getSupportActionBar().setTitle(R.string.rutinas1);

        // This is the same private file and key set used by Rutina6R10Activity, so the latest tap
        // in either screen wins.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        //RecyclerView
        wordsList = new ArrayList<Word>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);        //recycler
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);                                //si cambia el contenido, solo afecta el item


        //IMPLEMENTAR
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());           //animaciones de cada item
        // A span of 1 lays the rows out as a single vertical column.
        GridLayoutManager glm = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(glm);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //preparar datos
        prepareWordsList();
    }

    //INTERFACE METHOD
    @Override
    public void itemClicked(View view, int position) {
        //preparar datos
        Word words = wordsList.get(position);

        // The fields are taken from the Word at the tapped position in wordsList.
        int titulo = words.getTitulo();
        int cantidad = words.getCantidad();
        int series = words.getSeries();
        String cantidad_a = words.getCantidad_a();
        String series_a = words.getSeries_a();
        String gif = words.getGif();
        String video = words.getVideo();
        int texto = words.getTexto();

        //Preferencias
        mEditor = mSharedPreferences.edit();
        // The same eight keys are overwritten on each tap, so only the latest exercise is kept.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif" , gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() is synchronous, so the data is written before the detail screen is launched.
        mEditor.commit();


        //DEBE IR A LA SIGUIENTE ACTIVIDAD
        Intent intent = new Intent(getApplication(),DetailRutinasActivity.class);
        // The intent carries no extras; the detail screen gets the exercise only from the
        // preferences above.
        startActivity(intent);


    }

    //CREAR LISTA DE DATOS
    private void prepareWordsList(){

        // The three entries differ only in their trx_NN resources, file names and the last value:
        // "3", "2" and "1" with R.string.hint_series, while each keeps "15" with
        // R.string.hint_reps.
        Word word;

        word = new Word("PpHk_idgmws", R.string.trx_24 , R.string.trx_24, "trx_24.gif",
                R.string.hint_reps,"15",R.string.hint_series,"3");
        // Rows appear in the order they are added, which is the order itemClicked indexes.
        wordsList.add(word);

        word = new Word("UH_BNBmGvnc", R.string.trx_25 , R.string.trx_25, "trx_25.gif",
                R.string.hint_reps,"15",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26 , R.string.trx_26, "trx_26.gif",
                R.string.hint_reps,"15",R.string.hint_series,"1");
        wordsList.add(word);

    }





    //////////////////// CREATE ACTION BAR //////////////////////

    //ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    //ACTIONS BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The user picks the target app from a chooser for the plain-text link.
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            Intent intentgold = new Intent(Intent.ACTION_VIEW);
            intentgold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intentgold);
        }

        //Other App
        if(id == R.id.otrasapps){
            Intent intento = new Intent(Intent.ACTION_VIEW);
            intento.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intento);
        }

        // The up arrow arrives as android.R.id.home; finish() goes back to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //BANNER STARTS
    //Banners
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener callbacks are empty, so load and close events change nothing.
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
        // The banner is resumed with the activity if it was found in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused while the activity is out of the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is released when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //BANNER FINISH


}
