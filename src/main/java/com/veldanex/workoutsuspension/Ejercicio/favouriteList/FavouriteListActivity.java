/*
 * Shows the favourite exercises stored by DBSQLiteHandler in a two-column grid under a bottom
 * banner ad, and opens the tapped one in WordActivity. The list is read from the database once in
 * onCreate and handed to RecyclerAdapterFavourite, which reports taps back through itemClicked. A
 * tap hands the exercise over by writing its fields to the shared "spWords" preferences before
 * starting WordActivity, so that write has to finish before the new screen reads it.
 */
package com.veldanex.workoutsuspension.Ejercicio.favouriteList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Ejercicio.adapter.RecyclerAdapterFavourite;
import com.veldanex.workoutsuspension.Ejercicio.model.Word;
import com.veldanex.workoutsuspension.Ejercicio.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.List;

/**
 * The exercises kept as favourites from the catalogues, in the catalogues' two-column grid;
 * unstarring one takes it off the list, and tapping one opens it as the catalogues do.
 */
public class FavouriteListActivity extends AppCompatActivity implements RecyclerAdapterFavourite.ClickListener {

    /**
     * The same list object the adapter shows; itemClicked indexes it with the adapter's position,
     * so both must keep the same order and length.
     */
    private List<Word> wordsList;
    private SharedPreferences sp;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the catalogue layout, so the toolbar, banner and reciclador ids come from it.
        setContentView(R.layout.activity_ejercicio_gym);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        mBottomBanner.loadAd(new AdRequest.Builder().build());

        // Mode 0 is MODE_PRIVATE.
        sp = getSharedPreferences("spWords", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.ejercicio_favoritos);

        // Read only here: favourites added or removed on other screens show up when this activity
        // is created again.
        wordsList = new DBSQLiteHandler(this).getWords();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        RecyclerAdapterFavourite adapter = new RecyclerAdapterFavourite(this, wordsList);
        recyclerView.setHasFixedSize(true);
        adapter.setListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);

        // WordActivity reads the exercise from these preference keys, as the catalogues write them.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("word", word.getWord());
        editor.putInt("pos", word.getPartOfSpeech());
        editor.putString("gif", word.getGif());
        editor.putInt("texto", word.getTexto());
        editor.putString("video", word.getVideo());
        // commit() writes synchronously, so the values are stored before WordActivity starts and
        // reads them.
        editor.commit();
        startActivity(new Intent(getApplication(), WordActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner that was loaded in onCreate.
        mBottomBanner.destroy();
    }
}
