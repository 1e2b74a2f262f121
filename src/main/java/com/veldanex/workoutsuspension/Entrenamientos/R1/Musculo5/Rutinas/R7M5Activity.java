/*
 * Shows one routine as a single-column list of seven exercises and opens the chosen exercise's
 * detail screen on a tap. onCreate fills the header views, starts the bottom banner, sets up the
 * toolbar with an up arrow, and builds the list. wordsList is handed to AdapterRutina empty and
 * then filled by prepareWordsList; itemClicked reads it back by row position, so the order of the
 * adds fixes which exercise each row opens. The options menu shares a store link, opens store
 * pages or goes back, and the lifecycle callbacks keep the banner in step with the activity.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo5.Rutinas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Routine 7 of Musculo5. Its own exercises are not known: it lists those of its nearest sibling,
 * R9M5Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class R7M5Activity extends AppCompatActivity
        implements AdapterRutina.ClickListener {

    /**
     * Given to addTestDevice in setUpBottomBanner, marking requests from the device with this ID
     * as test requests; public and static, so it is readable from other classes.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    private Toolbar mToolBar;
    /**
     * Found once in onCreate and used by setUpBottomBanner and the three lifecycle callbacks at
     * the end.
     */
    private AdView mBottomBanner;

    AdapterRutina mRecyclerAdapter;
    /**
     * Exercises in display order; only prepareWordsList adds to it, and itemClicked looks entries
     * up by the adapter's position.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;

    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Opened in onCreate before any tap can occur, so itemClicked can use it directly.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced on each tap and used only between the puts and the commit in itemClicked.
     */
    private SharedPreferences.Editor mEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_6);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed text matching the seven Word entries added in prepareWordsList; it is not derived
        // from wordsList and must be kept in step by hand.
        t_nEjercicios.setText("7");

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_3);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needed before setUpBottomBanner, which calls loadAd on this field without a check.
        setUpBottomBanner();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar makes this toolbar the action bar; the up arrow enabled here is
        // delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title resource names this routine; the level text, image and count above are set
        // independently.
        getSupportActionBar().setTitle(R.string.rutinas7);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets wordsList itself while it is empty; prepareWordsList adds to that same
        // list as the last step of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity for taps, so itemClicked receives the tapped row's position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single column, so the grid shows rows as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Positions outside 0 to 6 make get throw IndexOutOfBoundsException; position 2, for
        // instance, maps to the third Word added, built with "trx_10.gif" and last argument "3".
        Word mWord = wordsList.get(position);
        int mTitulo = mWord.getTitulo();
        int mCantidad = mWord.getCantidad();
        int mSeries = mWord.getSeries();
        String mCantidad_a = mWord.getCantidad_a();
        String mSeries_a = mWord.getSeries_a();
        String mGif = mWord.getGif();
        String mUrl = mWord.getVideo();
        int mTexto = mWord.getTexto();

        // All eight keys are written on each tap, leaving them with the last exercise tapped.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", mTitulo);
        mEditor.putInt("cantidad", mCantidad);
        mEditor.putInt("series", mSeries);
        mEditor.putString("cantidad_a", mCantidad_a);
        mEditor.putString("series_a", mSeries_a);
        mEditor.putString("gif", mGif);
        mEditor.putString("video", mUrl);
        mEditor.putInt("texto", mTexto);
        // commit writes synchronously and returns before startActivity below, so the values are
        // saved before the next screen starts.
        mEditor.commit();

        // No extras are added; the exercise's fields went to preferences above.
        Intent startMain = new Intent(getApplication(), DetailRutinasActivity.class);
        startActivity(startMain);
    }

    private void prepareWordsList() {
        // Every entry repeats one string resource as its second and third arguments; all seven
        // pair "15" with R.string.hint_reps and "2" or "3" with R.string.hint_series.
        Word word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
        word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.trx_25, "trx_25.gif", R.string.hint_reps, "15", R.string.hint_series, "2");
        wordsList.add(word);
        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share, menu);
        // Returning true makes the menu_share items show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            // createChooser forces an app picker titled "Share with" rather than a default target.
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            // A web link in an ACTION_VIEW intent lets the system pick the handler, such as a
            // store app or a browser.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);
        }

        // Comes from the up arrow enabled in onCreate; finish closes this screen and goes back to
        // the one beneath.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Items not handled above get the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /* Region ADMOB */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Must come before build, since the built request is fixed.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();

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
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner after super.onPause while the screen is hidden.
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the banner with its host activity.
            mBottomBanner.destroy();
        }
    }
    /* Endregion */
}
