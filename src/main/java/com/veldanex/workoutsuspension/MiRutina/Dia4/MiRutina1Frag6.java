/*
 * Shows a one-column scrolling list of 21 fixed Word entries with a banner ad at the bottom, and
 * saves the tapped entry before opening WordActivity. onCreateView inflates the layout, starts the
 * banner request and opens the "spWords" preferences. It then connects RecyclerAdapter6 to an
 * empty list, with this fragment as click listener, and fills that list last. itemClicked reads
 * the tapped position from the same list, writes the entry's six fields to "spWords" under fixed
 * keys and starts WordActivity. onResume, onPause and onDestroy pass the lifecycle on to the
 * banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia4;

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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's ClickListener, so a tap on a row comes back to itemClicked with that
 * row's position.
 */
public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener{

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when each ad request is built, so the device with this id is served
     * test ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    RecyclerAdapter6 mRecyclerAdapter;

    private RecyclerView mRecyclerView;


    // SharedPreferences
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Order of insertion is display order, and itemClicked uses the adapter position directly as
     * an index into this list.
     */
    private List<Word> wordsList;

    private Context mContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // Banner de Admod
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because setUpBottomBanner calls loadAd on
        // mBottomBanner.
        setUpBottomBanner();

        // "spWords" is the same file MiRutina1Frag7 writes to, under the same keys, so a tap in
        // either fragment overwrites what the other stored.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // A fresh list is created each time the view is built, so prepareWordsList never adds its
        // 21 entries on top of a previous set.
        wordsList = new ArrayList<>();


        // Inizialize RecyclerView component
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);
        // The adapter is built while the list is still empty; prepareWordsList fills this same
        // list object at the end of onCreateView.
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);


        // Improve performance if you know the RecyclerView has a fixed size
        mRecyclerView.setHasFixedSize(true);

        // RecyclerView click listener callback
        mRecyclerAdapter.setListener(this);

        // Default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Inform the Layout Manager to place items in a grid
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        mRecyclerView.setAdapter(mRecyclerAdapter);


        prepareWordsList();

        return view;
    }


    // Implementation of the RecyclerView item clicked for the RecyclerView Adapter
    @Override
    public void itemClicked(View view, int position) {

        // The position must be in 0..20, the indices of the 21 entries; ArrayList.get throws
        // IndexOutOfBoundsException for anything else.
        Word word = wordsList.get(position);

        int mWord = word.getWord();
        int mPartOfSpeech = word.getPartOfSpeech();
        String mGif = word.getGif();
        int mText = word.getTexto();
        String mJustEdit = word.getEditText();
        String mVideo = word.getVideo();

        // Every tap takes a new editor and overwrites the same six keys, so only the most recent
        // selection is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", mWord);
        mEditor.putInt("pos", mPartOfSpeech);
        mEditor.putString("gif", mGif);
        mEditor.putInt("texto", mText);
        mEditor.putString("editText", mJustEdit);
        mEditor.putString("video", mVideo);

        // commit writes synchronously before startActivity runs, and its boolean result is
        // ignored.
        mEditor.commit();

        // The intent carries no extras; the selected entry's fields are left only in the "spWords"
        // preferences.
        Intent startWordActivity = new Intent(getContext(), WordActivity.class);
        startActivity(startWordActivity);
    }


    // private method to prepare the words list we will display
    private void prepareWordsList(){

        // Every entry uses R.string.musculo_7 as its third argument, and the first nine pass the
        // same resource id as their second and fifth arguments.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_7, "trx_02.gif", R.string.trx_02, "Dia4Ejer_6_1");
        wordsList.add(word);

        Word word2 = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_7, "trx_03.gif", R.string.trx_03, "Dia4Ejer_6_2");
        wordsList.add(word2);

        Word word3 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_7, "trx_13.gif", R.string.trx_13, "Dia4Ejer_6_3");
        wordsList.add(word3);

        Word word4 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_7, "trx_14.gif", R.string.trx_14, "Dia4Ejer_6_4");
        wordsList.add(word4);

        Word word5 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_7, "trx_16.gif", R.string.trx_16, "Dia4Ejer_6_5");
        wordsList.add(word5);

        Word word6 = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_7, "trx_17.gif", R.string.trx_17, "Dia4Ejer_6_6");
        wordsList.add(word6);

        Word word7 = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_7, "trx_18.gif", R.string.trx_18, "Dia4Ejer_6_7");
        wordsList.add(word7);

        Word word8 = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_7, "trx_22.gif", R.string.trx_22, "Dia4Ejer_6_8");
        wordsList.add(word8);

        Word word9 = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_7, "trx_24.gif", R.string.trx_24, "Dia4Ejer_6_9");
        wordsList.add(word9);

        // Tag numbers jump from 9 to 15 here: the tenth entry, at position 9, carries
        // "Dia4Ejer_6_15", so a tag number is not position plus one.
        Word word15 = new Word("sNKyT22Drak", R.string.z02, R.string.musculo_7, "z02.gif", R.string.Desc_z02, "Dia4Ejer_6_15");
        wordsList.add(word15);

        Word word16 = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_7, "z03.gif", R.string.Desc_z03, "Dia4Ejer_6_16");
        wordsList.add(word16);

        Word word17 = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_7, "z08.gif", R.string.Desc_z08, "Dia4Ejer_6_17");
        wordsList.add(word17);

        Word word18 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_7, "z15.gif", R.string.Desc_z15, "Dia4Ejer_6_18");
        wordsList.add(word18);

        Word word19 = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_7, "z22.gif", R.string.Desc_z22, "Dia4Ejer_6_19");
        wordsList.add(word19);

        Word word20 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_7, "z34.gif", R.string.Desc_z34, "Dia4Ejer_6_20");
        wordsList.add(word20);

        // From here on the tag number is one below the variable's number; for example word22 sits
        // at position 15 and carries "Dia4Ejer_6_21".
        Word word22 = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_7, "z88.gif", R.string.Desc_z88, "Dia4Ejer_6_21");
        wordsList.add(word22);

        Word word23 = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_7, "z89.gif", R.string.Desc_z89, "Dia4Ejer_6_22");
        wordsList.add(word23);

        Word word24 = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_7, "z91.gif", R.string.Desc_z91, "Dia4Ejer_6_23");
        wordsList.add(word24);

        Word word25 = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_7, "z93.gif", R.string.Desc_z93, "Dia4Ejer_6_24");
        wordsList.add(word25);

        Word word26 = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_7, "z101.gif", R.string.Desc_z101, "Dia4Ejer_6_25");
        wordsList.add(word26);

        Word word27 = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_7, "z105.gif", R.string.Desc_z105, "Dia4Ejer_6_26");
        wordsList.add(word27);

    }


    // Implementation of initial setup up for banner
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd, and both callbacks are empty, so loading or closing
        // the ad triggers nothing in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });

    }


    // onResume Method
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is only assigned in onCreateView, so the null check skips the banner call
        // when no view has been created.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    // onPause Method
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    // onDestroy method
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // destroy releases the AdView's resources, but the field still refers to it afterward.
            mBottomBanner.destroy();
        }
    }

}
