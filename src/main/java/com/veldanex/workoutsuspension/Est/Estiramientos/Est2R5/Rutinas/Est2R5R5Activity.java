/*
 * Lists a fixed five-exercise stretching routine and hands the tapped exercise to a shared detail
 * screen through preferences. onCreate sets the header texts and image, loads a bottom ad banner,
 * installs the toolbar with an Up arrow, and binds a one-column RecyclerView to wordsList before
 * prepareWordsList fills it. When an item is tapped, itemClicked copies that Word's fields into
 * the private "spWords" file and then starts DetailRutinasActivity. The options menu shares or
 * opens store links, and the pause, resume and destroy callbacks are forwarded to the banner.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Rutinas;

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
import com.veldanex.workoutsuspension.Est.Estiramientos.AdapterEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class Est2R5R5Activity extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    /**
     * Given to addTestDevice when the banner request is built, which marks that device as a test
     * device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;
    TextView t_level;
    TextView t_nEjercicios;
    private Context mContext;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    /**
     * Indexed by the adapter position in itemClicked, so its order must match the order the rows
     * are shown in.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        //Basico
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        //Ejercicios
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Written by hand to match the five entries that prepareWordsList adds; the two must be
        // changed together.
        t_nEjercicios.setText("5");

        //Imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_5);

        //bottom banner AÑADIDO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById call above, since setUpBottomBanner calls loadAd on
        // mBottomBanner directly.
        setUpBottomBanner();

        // Setting ToolBar as ActionBar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to call only after setSupportActionBar, which makes mToolBar the action bar that
        // this call returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Establecer titulo de pagina
        getSupportActionBar().setTitle(R.string.estiramientos5);


        //Initial Recycle View Data
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is built over the list while it is still empty; prepareWordsList later adds
        // entries to that same list.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // No notify call follows, so the five rows depend on the adapter reading the list during
        // the first layout pass, which comes after onCreate returns.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // A position outside 0 to 4 would throw IndexOutOfBoundsException here.
        Word model = wordsList.get(position);
        int titulo          = model.getTitulo();
        int cantidad        = model.getCantidad();
        int series          = model.getSeries();
        String cantidad_a   = model.getCantidad_a();
        String series_a     = model.getSeries_a();
        String gif          = model.getGif();
        String video        = model.getVideo();
        int texto = model.getTexto();

        // Store Value in SharedPreferences for future
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);

        // commit blocks until the write finishes, so the data is stored before
        // DetailRutinasActivity is launched.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRutinasActivity.class));
    }

    private void prepareWordsList(){

        Word w;

        // As in the other entries, the exercise resource appears twice, the gif file carries the
        // same name, and the fixed values are "20" with hint_secs and "2" with hint_series.
        w = new Word("ydIw8LBEdWA",R.string.est_04,R.string.est_04,"est_04.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("tY2H-5ohi9Q",R.string.est_06,R.string.est_06,"est_06.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("UVK4SjvDoQY",R.string.est_07,R.string.est_07,"est_07.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("mAmGvYBPGTQ",R.string.est_48,R.string.est_48,"est_48.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);

        w = new Word("ab16DE8igYM",R.string.est_56,R.string.est_56,"est_56.gif",R.string.hint_secs,"20", R.string.hint_series,"2");
        wordsList.add(w);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        //handle click here
        final int itemId = item.getItemId();
        // Sends the store link as plain text through a chooser and returns true, so nothing after
        // this branch runs.
        if (itemId == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }
        // Without a return, this branch and the next fall through to the home check and then to
        // super.onOptionsItemSelected after the view intent is started.
        if (itemId == R.id.action_versiongold) {

            Intent irPlayStore = new Intent(Intent.ACTION_VIEW);
            irPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(irPlayStore);

        }
        if (itemId == R.id.otrasapps) {

            Intent irOtrasApps = new Intent(Intent.ACTION_VIEW);
            irOtrasApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(irOtrasApps);

        }
        // The Up arrow set up in onCreate sends android.R.id.home; finish ends this activity, and
        // true stops further handling.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so loading or closing an ad triggers nothing in this screen.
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
        // Null checks cover a layout without the banner view, though onCreate would already have
        // failed in that case.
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
        // Releases the banner when the activity is destroyed, after the superclass teardown.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
