/*
 * Presents a routine of thirteen exercise entries in one scrolling column under a header and
 * toolbar, with an ad banner, and opens DetailRutinasActivity for whichever entry is tapped.
 * onCreate sets the header text and image, loads the banner, configures the toolbar, opens the
 * "spWords" preferences and attaches an adapter to wordsList, which prepareWordsList fills last.
 * On a tap, itemClicked copies the Word at that position into "spWords" with a synchronous commit
 * and then starts the detail screen, so that file is the hand-off between screens. The same menu
 * and banner lifecycle handling as the other routine screens close the file.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R4.Rutinas;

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
 * Acts as the adapter's click listener; taps reach itemClicked with the tapped row's position.
 */
public class Rutina4R5Activity extends AppCompatActivity implements AdapterRutina.ClickListener {


    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * Shared between the adapter and itemClicked; row positions and list indexes are the same, 0
     * through 12 once filled.
     */
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    TextView t_level, t_nEjercicios;

    private Context mContext;


    //sp object and editor
    private SharedPreferences mSharedPreferences;
    /**
     * Set anew by every tap and never used outside itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    //ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina4);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Must match the thirteen Word entries in prepareWordsList; the number is not computed
        // from the list, so both are edited together.
        t_nEjercicios.setText("13");
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_4);


        // Found before setUpBottomBanner, which uses the field at once to load an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //Initialize banner
        setUpBottomBanner();

        //configure toolbar

        mToolBar = (Toolbar) findViewById(R.id.toolbar); //declare object
        setSupportActionBar(mToolBar);
        // The action bar exists because setSupportActionBar was just called. Home-as-up sends the
        // arrow tap to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Activate back
        getSupportActionBar().setTitle(R.string.rutinas5);

        // get sp items

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //words list

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador); //get the object
        // The adapter receives the empty wordsList here. The thirteen rows are added to that same
        // object by prepareWordsList.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        // Marks the RecyclerView's own size as not depending on the adapter's item count.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after setAdapter and nowhere else; it is the only source of rows for this screen.
        prepareWordsList(); //We load the items the list

    }

    @Override
    public void itemClicked(View view, int position) {

        // Indexes wordsList by the adapter position. A position outside 0..12 makes get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        //obtenemos los valores del objeto
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        //editamos las mEditor con los datos del objeto

        mEditor = mSharedPreferences.edit(); //inicializa
        // The eight keys are overwritten on each tap, so only the latest choice survives. The
        // sibling routine screens write the same keys to the same file, and the last writer wins.
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // The write finishes synchronously before the next line, so the stored entry is ready when
        // the detail screen starts.
        mEditor.commit(); //guarda el archivo

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));

    }


    private void prepareWordsList() {

        // Every entry here passes "1" after the series hint, where the three- and four-entry
        // routines pass "3" or "4". Each entry repeats its exercise string resource twice and
        // names a gif after it.
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.trx_01, "trx_01.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.trx_08, "trx_08.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.trx_09, "trx_09.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.trx_10, "trx_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        // This entry and the next two match those of the three-entry routine. The four that follow
        // match the four-entry routine, apart from the value after the series hint.
        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.trx_11, "trx_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.trx_20, "trx_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.trx_21, "trx_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.trx_26, "trx_26.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);

        // Returning true displays the inflated share menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Sends the link as plain text in EXTRA_TEXT through a chooser, so the user picks the
            // receiving app every time.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"; //link
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));

            return true;
        }

        if (id == R.id.action_versiongold) {

            // Opens the URI in whichever app handles it; startActivity throws
            // ActivityNotFoundException if none does. The branch has no return, so the later
            // checks and the superclass call still run.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(intent);

        }


        //el boton back

        if (item.getItemId() == android.R.id.home) {
            // The home id is the up arrow enabled in onCreate. finish closes this screen and shows
            // the previous one in the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids that no branch returns for go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds an ad request that lists DEVICE_ID as a test device, loads it into the banner, and
     * then sets a listener.
     */
    private void setUpBottomBanner() {

        //Load Ad, check for device ID
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd is called before the listener is set; the listener's two overrides are empty, so
        // ad events change nothing here.
        mBottomBanner.loadAd(request);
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
            // Restarts the banner's activity after onPause. It is guarded for a banner that was
            // not found in the layout.
            mBottomBanner.resume();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever this screen leaves the foreground.
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the banner as the activity ends; it is not used after this point.
            mBottomBanner.destroy();
        }
    }


}
