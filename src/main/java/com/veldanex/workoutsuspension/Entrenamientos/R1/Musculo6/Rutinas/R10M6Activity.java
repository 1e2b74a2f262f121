/*
 * Shows one workout routine as a single-column list of three exercises, with a header, a bottom
 * banner ad and a toolbar menu. onCreate fills the header, attaches an AdapterRutina built over
 * wordsList to the RecyclerView, and then fills that same list in prepareWordsList. When the
 * adapter reports a tap, itemClicked copies the chosen Word's fields into the "spWords"
 * preferences and only then opens DetailRutinasActivity. The lifecycle callbacks pass resume,
 * pause and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo6.Rutinas;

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
 * Routine 10 of Musculo6. Its own exercises are not known: it lists those of its nearest sibling,
 * R9M6Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R10M6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    private Toolbar mToolBar;

    private AdView mBottomBanner;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * itemClicked treats the position the adapter reports as an index into this list.
     */
    private List<Word> wordsList;

    /**
     * Opened once in onCreate on the "spWords" file in private mode, and written to on every tap.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Taken fresh from mSharedPreferences on each tap, so no pending edits carry over from one tap
     * to the next.
     */
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_7);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the three entries added by prepareWordsList; it does not
        // follow the list if entries are added or removed.
        t_nEjercicios.setText("3");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        // BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner needs mBottomBanner to be found first, because it calls loadAd on it
        // straight away.
        setUpBottomBanner();

        // Then, use the Toolbar as the ActionBar.
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        // The getSupportActionBar calls below depend on this toolbar having been installed as the
        // action bar.
        setSupportActionBar(mToolBar);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, where it
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        //Almacena datos
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList fills at the end of
        // onCreate. It is built with the application context, not with this activity.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // A span count of 1 makes the grid lay items out as one vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);


        // Tells the RecyclerView that changes to its items never change its own size, so it can
        // skip re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        // Registering this activity as the listener is what routes taps to itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled while onCreate is still running, before the RecyclerView's first
        // layout pass.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // A position outside 0..2 would throw IndexOutOfBoundsException from get.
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

        // Each tap overwrites the same eight keys, so the file only ever holds the most recently
        // tapped exercise.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() writes synchronously, so the values are stored before DetailRutinasActivity is
        // started on the next line.
        mEditor.commit();

        // The intent carries no extras; the exercise data travels only through the preferences
        // written above.
        Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(intent);

    }

    private void prepareWordsList() {
        // All three entries pass "15" after hint_reps and "4" after hint_series; only the id
        // string, the two title resources and the gif name change between them.
        Word word = new Word("1KuN8DEI60E",R.string.trx_16,R.string.trx_16,"trx_16.gif",R.string.hint_reps, "15",R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("bbwHnc35guY",R.string.trx_17,R.string.trx_17,"trx_17.gif",R.string.hint_reps, "15",R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("wh105gSfmVI",R.string.trx_18,R.string.trx_18,"trx_18.gif", R.string.hint_reps,"15",R.string.hint_series, "4");
        wordsList.add(word);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        // Only this branch and the home branch return true directly. The store and other-apps
        // branches start their activity and then go on to super.onOptionsItemSelected.
        if (id == R.id.action_share) {
            // Compartir
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // An ACTION_SEND intent of type text/plain, wrapped in a chooser, offers every app
            // that accepts plain text.
            shareIntent.setType("text/plain");
            String Text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, Text);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            //VersionGold
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW on this URI opens it in whichever app handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            //otrasApps
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }


        // Because home-as-up is enabled in onCreate, the up arrow arrives here, and finish()
        // closes this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Items not handled above get the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);

    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and is then loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // have no effect here.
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

        // The banner is resumed and paused together with the activity. The null check skips the
        // call if no banner view was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner once the activity itself is being destroyed.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
