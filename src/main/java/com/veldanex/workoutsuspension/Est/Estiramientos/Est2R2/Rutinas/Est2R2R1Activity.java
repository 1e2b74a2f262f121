/*
 * Lists one stretching routine of four distinct exercises in a single column, under a header with
 * the routine's image and count and beside a bottom banner ad. onCreate wires the header and the
 * banner first, then the toolbar, then the RecyclerView and its adapter, and fills wordsList last.
 * itemClicked passes the chosen exercise on by writing it to the "spWords" preferences and then
 * starting DetailRutinasActivity with a bare intent. The menu handler shares a store link, opens
 * two store pages or closes the screen, and the lifecycle methods keep the banner in step with the
 * activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R2.Rutinas;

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

public class Est2R2R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    //ad
    private AdView mBottomBanner;
    /**
     * Test-device id handed to AdRequest.Builder in setUpBottomBanner, so that device gets test
     * ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    TextView t_level,t_nEjercicios;
    private Context mContext;

    private Toolbar mToolBar;
    /**
     * Backing list for the adapter. Its order is the order prepareWordsList adds entries, and
     * itemClicked reads it by position.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Opened in onCreate on the "spWords" file. mEditor is replaced on each tap rather than
     * reused.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //findviewByid
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_2);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal, not wordsList.size(). It agrees with the four entries added in
        // prepareWordsList and has to be kept in step by hand.
        t_nEjercicios.setText("4");

        //ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner directly, so it has to run after the lookup above.
        setUpBottomBanner();

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.est2_rutina_2);

        mToolBar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Safe to call because setSupportActionBar just installed the toolbar. Enabling the up
        // arrow is what produces the android.R.id.home item handled below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos1);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList=new ArrayList<>();
        mRecyclerView=(RecyclerView) findViewById(R.id.reciclador);
        // Built on the same list object that prepareWordsList fills later in this method.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 makes the grid a one-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after setAdapter. Entries go into the list instance the adapter already has.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position)
    {
        // Throws IndexOutOfBoundsException for a position outside 0..3. Valid positions come from
        // the adapter's rows.
        Word selectedWord = wordsList.get(position);
        int titulo = selectedWord.getTitulo();
        int cantidad = selectedWord.getCantidad();
        int series = selectedWord.getSeries();
        String cantidad_a = selectedWord.getCantidad_a();
        String series_a = selectedWord.getSeries_a();
        String gif = selectedWord.getGif();
        String video = selectedWord.getVideo();
        int texto = selectedWord.getTexto();

        // The same eight keys are written on every tap, so an earlier selection is overwritten,
        // not kept alongside.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit blocks until the values are saved, so they are stored before startActivity runs.
        mEditor.commit();


        // No extras are attached. The selection reaches the next screen only through the
        // preferences just committed.
        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);
    }

    private void prepareWordsList(){

        // Each entry uses its R.string.est_NN id twice and the matching gif file name. All four
        // use "20" with R.string.hint_secs and "2" with R.string.hint_series.
        Word word = new Word("57qjmNOJnOk", R.string.est_33,R.string.est_33,"est_33.gif", R.string.hint_secs, "20",R.string.hint_series,"2");
        wordsList.add(word);
        Word word2 = new Word("O9AK6EPr034", R.string.est_30,R.string.est_30,"est_30.gif", R.string.hint_secs, "20",R.string.hint_series,"2");
        wordsList.add(word2);
        Word word3 = new Word("nbjVR-l42RY", R.string.est_15,R.string.est_15,"est_15.gif", R.string.hint_secs, "20",R.string.hint_series,"2");
        wordsList.add(word3);
        Word word4 = new Word("zKWQrkvFf54", R.string.est_02,R.string.est_02,"est_02.gif", R.string.hint_secs, "20",R.string.hint_series,"2");
        wordsList.add(word4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The true return is what makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Build share message
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            // Wraps the plain-text send in a chooser so the user picks the receiving app, then
            // reports the item as handled.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;

        }
        // Neither this branch nor the following one returns. After starting its VIEW intent,
        // control falls through to the home check and super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {

            Intent versiongold = new Intent(Intent.ACTION_VIEW);
            versiongold.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(versiongold);
        }

        if (id == R.id.otrasapps) {

            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(otrasapps);
        }
        // Reached through the up arrow enabled in onCreate. finish pops this activity and logs the
        // tap first.
        if (item.getItemId()==android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so the listener reacts to neither a loaded nor a closed ad.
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

        //ad
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner, guarded in case the lookup left it
            // null.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //ad
        if (mBottomBanner != null) {
            // Stops the banner's activity while this screen is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //ad
        if (mBottomBanner != null) {
            // Frees the banner when the activity ends. It is not touched after this.
            mBottomBanner.destroy();
        }
    }


}//fin
