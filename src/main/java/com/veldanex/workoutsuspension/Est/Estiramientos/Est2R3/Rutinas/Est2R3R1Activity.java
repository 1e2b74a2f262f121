/*
 * Shows the first stretching routine of this group as a one-column list of four exercises, with a
 * header image, title, level text and count. onCreate lays out the screen, sets up the ad banner
 * and toolbar, and then fills the list that the adapter displays. When an exercise is tapped,
 * itemClicked stores its fields under fixed keys in the shared "spWords" preferences and starts
 * DetailRutinasActivity with an intent that has no extras. Menu handling covers sharing, store
 * links and Up, and the banner follows the activity's pause, resume and destroy calls.
 */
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

import androidx.appcompat.app.ActionBar;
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

public class Est2R3R1Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;

    private AdView mBottomBanner;

    /**
     * Registered through addTestDevice when the ad request is built, so requests from this device
     * are treated as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Toolbar mToolBar;

    private Context mContext;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;

    /**
     * The adapter displays this list directly, and itemClicked looks up the tapped position in it.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout first is required; the findViewById lookups below would find
        // nothing otherwise.
        setContentView(R.layout.activity_rutinas_ejercicios);

        // TEXTOS
        t_level = (TextView) findViewById(R.id.t_level);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_level.setText(R.string.est2_rutina_3);
        // This literal count has no link to the list; it matches the four entries added in
        // prepareWordsList only because it is kept equal by hand.
        t_nEjercicios.setText("4");

        //Anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded before the toolbar is set up, so an ad request goes out even if
        // later setup steps fail.
        setUpBottomBanner();

        // IMAGEN DE CABECERA
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_3);

        // Set up the toolbar.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below only returns this toolbar once it has been installed here.
        setSupportActionBar(mToolBar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.estiramientos1);

        // The name is shared with the other routine screens, and the detail screen relies on the
        // keys written into it on each tap.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the empty list object; the rows are added later by
        // prepareWordsList.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A one-span grid gives one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // No notifyDataSetChanged follows, so the rows appear because they are added during
        // onCreate, before the first layout pass.
        prepareWordsList();
    }
    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0 to 3; anything else makes List.get throw.
        Word temp = wordsList.get(position);
        int titulo_2 = temp.getTitulo();
        int cantidad_2 = temp.getCantidad();
        int series_2 = temp.getSeries();
        String cantidad_a_2 = temp.getCantidad_a();
        String series_a_2 = temp.getSeries_a();
        String gif_2 = temp.getGif();
        String video_2 = temp.getVideo();
        int texto_2 = temp.getTexto();

        // A new editor is taken on each tap, and all eight keys are overwritten together before
        // the single commit.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo_2);
        mEditor.putInt("cantidad", cantidad_2);
        mEditor.putInt("series", series_2);
        mEditor.putString("cantidad_a", cantidad_a_2);
        mEditor.putString("series_a", series_a_2);
        mEditor.putString("gif", gif_2);
        mEditor.putString("video", video_2);
        mEditor.putInt("texto", texto_2);
        // The write is synchronous, so the stored exercise is complete before the next activity
        // starts.
        mEditor.commit();

        // Nothing is put into the intent; the detail screen has to read the exercise from the
        // preferences written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);

        startActivity(intent);
    }

    private void prepareWordsList() {
        // Each Word holds a video id, one string resource given twice, a gif name, and hint
        // resources paired with the values "20" and "2".
        Word word0 = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word0);

        Word word1 = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);

        // Despite its name, word4 is added fourth and so sits at position 3; tapping the last row
        // stores est_02.
        Word word4 = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/menu_share.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share returns at once. The pro-version and other-apps branches start their view intents
        // but do not return, so they go on to the superclass call.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Share the app link
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) { // Show the pro version
            final Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(browserIntent1);

        }
        if (id == R.id.otrasapps) { // Show other apps
            final Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(browserIntent1);

        }

        // The Up arrow enabled in onCreate arrives as android.R.id.home; finish closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // The request is built once and given to loadAd right away; if loading fails, the empty
        // listener below means nothing else reacts.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These checks skip the forwarding when mBottomBanner is null; when it is not, the AdView
        // is paused, resumed and destroyed together with the activity.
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
            mBottomBanner.destroy();
        }
    }

}
