/*
 * Displays a six-exercise stretching routine as a one-column list with a header, a picture, a
 * toolbar offering a back arrow and a share menu, and a bottom ad banner. onCreate wires the views
 * and adapter, makes this activity the adapter's click listener and fills the list at the end. On
 * a tap the selected exercise's fields are written under fixed keys to the private "spWords"
 * preferences file before DetailRutinasActivity is started without extras, so that file carries
 * the data between the screens. The banner's pause, resume and destroy calls track the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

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

public class Est2R5R9Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;

    //BANNER
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    /**
     * Not read anywhere in this class.
     */
    private Context mContext;

    AdapterEstiramientos mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced on every click, so it carries nothing from one selection to the next.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        // The header and image reuse the est2_rutina_5 resources shared with R7 and R8; the count
        // and title are what set this routine apart.
        t_level.setText(R.string.est2_rutina_5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // A literal that has to match the 6 entries added in prepareWordsList; it is not computed
        // from the list.
        t_nEjercicios.setText("6");
        ImageView t_Estiramientos;
        t_Estiramientos = findViewById(R.id.image);
        // findViewById is generic here, so no cast is needed for the ImageView.
        t_Estiramientos.setImageResource(R.drawable.est2_rutina_5);
        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after the banner lookup above, since setUpBottomBanner loads an ad into it at
        // once.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Valid only because setSupportActionBar ran first; the back arrow it shows sends
        // android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos9);
        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        // The list's own size does not depend on its items, which lets RecyclerView skip resizing
        // itself when they change.
        mRecyclerView.setHasFixedSize(true);
        // Routes row taps from the adapter to itemClicked below.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Filled last, after the adapter is attached, with no notify call.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        // These eight key names are the whole contract with the detail screen, since the Intent
        // below carries no extras.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit writes synchronously, so the values are stored before the next screen starts;
        // each tap overwrites the same keys, keeping only the last selection.
        mEditor.commit();

        Intent i = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(i);

    }

    /**
     * Builds the six rows in display order.
     */
    private void prepareWordsList(){

        // Each Word gets a video id, one string resource passed twice, a GIF file name, and the
        // hint_secs "20" and hint_series "2" pairs used by every row here.
        Word word = new Word("xW8eKwn_tbY",R.string.est_14,R.string.est_14,"est_14.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("LtVAGRJB0F8",R.string.est_37,R.string.est_37,"est_37.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("-5gda_AtYeU",R.string.est_42,R.string.est_42,"est_42.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("THWOmmaZbug",R.string.est_45,R.string.est_45,"est_45.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("d5MZ8qV73pU",R.string.est_51,R.string.est_51,"est_51.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

        word = new Word("ab16DE8igYM",R.string.est_56,R.string.est_56,"est_56.gif",R.string.hint_secs,"20",R.string.hint_series,"2");
        wordsList.add(word);

    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the share and link ids handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        // Sends the store link as plain text through a chooser, so the user picks the app on each
        // share.
        if (menuItemId == R.id.action_share){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType ("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // This branch and the next do not return; after starting the view the later checks run and
        // the super call supplies the result.
        if (menuItemId == R.id.action_versiongold){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }

        if (menuItemId == R.id.otrasapps){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // Sent by the toolbar's back arrow; finish closes this screen.
        if(item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load starts during onCreate, before the first onResume.
        mBottomBanner.loadAd(bannerRequest);

        // Set the AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }



    //LIFECYCLE FOR PUBLICITY

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is set in onCreate; the null checks make these lifecycle calls do nothing if
        // it never was.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view while the activity is not in the foreground lets it stop its
            // work until onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view, which must not be used after this.
            mBottomBanner.destroy();
        }
    }
}
