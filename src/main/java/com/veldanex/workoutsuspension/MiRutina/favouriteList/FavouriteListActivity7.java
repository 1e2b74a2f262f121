/*
 * Shows the exercises stored for day 7 in a single column and opens the detail screen for a tapped
 * row. onCreate reads the rows once through DBSQLiteHandler7 and passes the list to
 * RecyclerAdapterFavourite7. Positions reported back to itemClicked index that same list. The
 * screen never reloads in place; a pull to refresh restarts the activity, which queries the
 * database again.
 */
package com.veldanex.workoutsuspension.MiRutina.favouriteList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.MiRutina.adapter.RecyclerAdapterFavourite7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler7;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.List;

/**
 * Routine of day 7: the exercises stored by DBSQLiteHandler7, one per row. Tapping a row hands the
 * exercise to WordActivity through the "spWords" preferences; its button takes it out of the day.
 */
public class FavouriteListActivity7 extends AppCompatActivity implements RecyclerAdapterFavourite7.ClickListener {

    RecyclerAdapterFavourite7 mRecyclerAdapter;
    RecyclerView mRecyclerView;

    DBSQLiteHandler7 dbHandler;
    /**
     * Read once in onCreate and shared with the adapter, whose positions index it in itemClicked;
     * order and length must therefore agree.
     */
    public List<Word> wordsListFavourite;
    SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPreferences;

    private AdView mBottomBanner;
    /**
     * Supplied to addTestDevice, so requests from the device with this id are marked as test
     * requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_favword_list);
        setTitle(R.string.mirutina_dia7);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        //Evento del gesto de deslizar para refrescar: se vuelve a abrir la lista leyendo la base de datos
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new instance reruns onCreate, the only load of the list, so exercises added to
                // or removed from day 7 elsewhere appear after the swipe.
                finish();
                startActivity(new Intent(FavouriteListActivity7.this, FavouriteListActivity7.class));
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        dbHandler = new DBSQLiteHandler7(this);
        // Comes before the adapter's construction, since the adapter is built with this list.
        wordsListFavourite = dbHandler.getWords();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapterFavourite7(this, wordsListFavourite);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span, the grid places each row alone on its line, forming a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Set last, once the list and preferences exist, so every tap that reaches itemClicked
        // finds them ready.
        mRecyclerAdapter.setListener(FavouriteListActivity7.this);
    }

    //Guardamos los datos del ejercicio pulsado en sharedPreferences y abrimos el detalle
    @Override
    public void itemClicked(View view, int position) {
        // Position 0 maps to the first element from getWords(); a position past the end throws
        // IndexOutOfBoundsException.
        Word word = wordsListFavourite.get(position);

        // The "spWords" file and these keys are common to all day screens, so each tap replaces
        // the exercise stored before it.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word.getWord());
        mEditor.putInt("pos", word.getPartOfSpeech());
        mEditor.putString("gif", word.getGif());
        mEditor.putInt("texto", word.getTexto());
        mEditor.putString("editText", word.getEditText());
        mEditor.putString("video", word.getVideo());
        // commit() writes before returning, so the values are stored by the time WordActivity
        // starts on the next line.
        mEditor.commit();

        startActivity(new Intent(this, WordActivity.class));
    }

    private void setUpBottomBanner() {
        // A fresh request is built on each onCreate, including each refresh restart.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards resume and pause to the AdView, so the banner works only while this screen is
        // visible.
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
        // Frees the banner whenever the activity ends, also after the finish() in a refresh.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
