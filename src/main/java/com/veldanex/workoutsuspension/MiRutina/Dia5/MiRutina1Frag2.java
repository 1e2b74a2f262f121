/*
 * Shows a second fixed list of 14 exercise cards in a one-column RecyclerView with an ad banner,
 * and opens the detail screen for a tapped card. onCreateView sets up the banner and preferences,
 * gives an empty list to the adapter and then fills it with prepareWordsList. itemClicked saves
 * the tapped Word into the "spWords" preferences and starts WordActivity, which finds the data
 * there and not in the Intent. The banner follows the fragment's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag2  extends Fragment implements RecyclerAdapter2.ClickListener
{
    /**
     * Used as the test device id in every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    RecyclerAdapter2 mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Set only in onCreateView, which is why onResume, onPause and onDestroy check it for null.
     */
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView)  view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // This is the same "spWords" file that MiRutina1Frag1 writes to with the same keys, so
        // whichever fragment had the last tap decides what the detail screen shows.
        mSharedPreferences= getActivity().getSharedPreferences("spWords",0);

        //Con esto se preparan las variables para agregar el contenido que contendran las cartas como el texto y el icon
        wordsList = new ArrayList<>();
        mRecyclerView= (RecyclerView) view.findViewById(R.id.reciclador);
        //Aca se define el adaptador en el cual se definen como se mostraran los elementos para el usuario que esta
        //en la activity.
        mRecyclerAdapter= new RecyclerAdapter2(getContext(), wordsList);
        //El tamaño del recycler view no cambia segun su contenido.
        mRecyclerView.setHasFixedSize(true);
        // Sends card taps to itemClicked below.
        mRecyclerAdapter.setListener(this);
        //Animaciones por defecto para los elementos.
        DefaultItemAnimator itemAnimator= new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        //Grid de una sola columna, creado con el contexto del fragment.
        RecyclerView.LayoutManager mLayoutManager= new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Al ya tener definidas las columnas se agrega al contenedor .
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list object already given to the adapter, with no notify call; the cards show
        // because this runs before the first layout pass.
        prepareWordsList();

        //Se retorna la view
        return view;
    }

    @Override
    public void itemClicked(View view, int position) {
        int pos, texto, word;
        String editText;
        // position indexes wordsList directly, so it is only correct while the adapter shows this
        // exact list in this order.
        Word selectedWord = wordsList.get(position);
        word= selectedWord.getWord();
        pos= selectedWord.getPartOfSpeech();
        final String gif= selectedWord.getGif();
        texto= selectedWord.getTexto();
        editText= selectedWord.getEditText();
        String video= selectedWord.getVideo();

        // All six keys are overwritten together, so nothing from an earlier tap is left behind.
        mEditor= mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);

        // commit saves the values before it returns, so they are in place when WordActivity
        // starts.
        mEditor.commit();
        Intent intent= new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Builds 14 exercises, positions 0 to 13, in the order they are shown; changing the order here
     * also changes which exercise each tapped position opens.
     */
    private void prepareWordsList() {
        Word word= new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_2, "trx_02.gif", R.string.trx_02, "Dia5Ejer_2_1");
        wordsList.add(word);
        word= new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_2, "trx_06.gif", R.string.trx_06, "Dia5Ejer_2_2");
        wordsList.add(word);
        word= new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_2, "trx_12.gif", R.string.trx_12, "Dia5Ejer_2_3");
        wordsList.add(word);
        word= new Word("q9oUsnOHtME",R.string.trx_13, R.string.musculo_2, "trx_13.gif", R.string.trx_13, "Dia5Ejer_2_4");
        wordsList.add(word);
        word= new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_2, "trx_14.gif", R.string.trx_14, "Dia5Ejer_2_5");
        wordsList.add(word);
        word= new Word("llKOsz8iqDg",R.string.trx_22, R.string.musculo_2, "trx_22.gif", R.string.trx_22, "Dia5Ejer_2_6");
        wordsList.add(word);
        word= new Word("PpHk_idgmws",R.string.trx_24, R.string.musculo_2, "trx_24.gif", R.string.trx_24, "Dia5Ejer_2_7");
        wordsList.add(word);
        word= new Word("2lynchmmi9k",R.string.z18, R.string.musculo_2, "z18.gif", R.string.Desc_z18, "Dia5Ejer_2_12");
        wordsList.add(word);
        word= new Word("3HQdnyGzHEU",R.string.z34, R.string.musculo_2, "z34.gif", R.string.Desc_z34, "Dia5Ejer_2_13");
        wordsList.add(word);
        word= new Word("PefclAK8zFk",R.string.z56, R.string.musculo_2, "z56.gif", R.string.Desc_z56, "Dia5Ejer_2_14");
        wordsList.add(word);
        word= new Word("diViHOkOZyg",R.string.z59, R.string.musculo_2, "z59.gif", R.string.Desc_z59, "Dia5Ejer_2_15");
        wordsList.add(word);
        word= new Word("ZcEpO65_OdU",R.string.z86, R.string.musculo_2, "z86.gif", R.string.Desc_z86, "Dia5Ejer_2_16");
        wordsList.add(word);
        word= new Word("v_vhmbfQRcE",R.string.z100, R.string.musculo_2, "z100.gif", R.string.Desc_z100, "Dia5Ejer_2_17");
        wordsList.add(word);
        word= new Word("zZxMxLtjVgI",R.string.z101, R.string.musculo_2, "z101.gif", R.string.Desc_z101, "Dia5Ejer_2_18");
        wordsList.add(word);
    }

    private void setUpBottomBanner() {
        // A new request, marked for the test device, is built and loaded each time this runs.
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
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Resumes the banner paused in onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the fragment is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Frees the banner only when the fragment itself is destroyed.
            mBottomBanner.destroy();
        }
    }
}
