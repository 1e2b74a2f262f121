/*
 * Shows one stretching routine: it fills in the header, banner ad and toolbar, then lists six
 * exercise entries in a single column. The activity registers itself as the adapter's click
 * listener. When an entry is tapped, its fields are written to the "spWords" preferences file, and
 * then the detail screen is started. That intent carries no extras, so the preferences written
 * just before are the only data this screen passes to it. The banner's pause, resume and destroy
 * calls follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R6.Rutinas;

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

public class Est2R6R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener{

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Context mContext;
    /**
     * Passed to addTestDevice in every ad request this screen builds, so a device with this id
     * gets test ads.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hardcoded count that must match the six entries added in prepareWordsList; adding or
        // removing an entry there does not update this text.
        t_nEjercicios.setText("6");
        ImageView ivimage = findViewById(R.id.image);
        ivimage.setImageResource(R.drawable.est2_rutina_6);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner must be looked up before this call, because setUpBottomBanner uses
        // mBottomBanner directly.
        setUpBottomBanner();

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);


        // Mode 0 is MODE_PRIVATE. The same file name is used whenever a tapped entry is stored, so
        // each tap overwrites the keys written by the previous one.
        mSharedPreferences = this.getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);


        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid lay out one entry per row, like a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter is attached, and issues no notify call of its own.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position is the adapter position, used directly as an index into wordsList. This relies
        // on the adapter showing the list in the same order.
        Word clickedword = wordsList.get(position);



        int titulo = clickedword.getTitulo();
        int cantidad = clickedword.getCantidad();
        int series = clickedword.getSeries();
        String cantidad_a = clickedword.getCantidad_a();
        String series_a = clickedword.getSeries_a();
        String gif = clickedword.getGif();
        String video = clickedword.getVideo();
        int texto = clickedword.getTexto();


        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit writes synchronously, so all eight keys are stored before startActivity runs
        // below; apply would queue the write in the background instead.
        mEditor.commit();

        Intent open = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(open);
    }

    private void prepareWordsList() {
        // Every entry is built with the same hint resources and the string values "20" and "2".
        // Only the video id, the string resource pair and the gif file name differ between
        // exercises.
        Word word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14,"est_14.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8", R.string.est_37, R.string.est_37,"est_37.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU", R.string.est_42, R.string.est_42,"est_42.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45,"est_45.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51,"est_51.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM", R.string.est_56, R.string.est_56,"est_56.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

    }
    // ToolBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //se setea que cuando se presiona la opcion del toolbar, se comparte la url con su especificacion
        if(id == R.id.action_share){
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if(id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // The toolbar's up arrow arrives as android.R.id.home because
        // setDisplayHomeAsUpEnabled(true) was set in onCreate. Finishing here returns to whatever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //BANNER
    private void setUpBottomBanner() {
        // The request is built once and loaded immediately; the listener is attached after loadAd
        // is called.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
        // The null checks keep these lifecycle callbacks from failing if the banner view was not
        // found in the layout.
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
            // Releasing the banner after super.onDestroy ends its ad loading once the activity is
            // gone.
            mBottomBanner.destroy();
        }
    }

}
