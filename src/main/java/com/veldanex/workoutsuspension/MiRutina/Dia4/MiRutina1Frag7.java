/*
 * Shows a one-column scrolling list of 42 fixed Word entries with a bottom banner ad, and records
 * the tapped entry before opening WordActivity. onCreateView inflates the shared layout, requests
 * the banner and opens "spWords". It then connects RecyclerAdapter7 to an empty list, with this
 * fragment as listener, and fills the list last. itemClicked reads the entry at the tapped
 * position, stores its six fields under the same keys MiRutina1Frag6 uses and starts WordActivity.
 * The three lifecycle overrides forward resume, pause and destroy to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as RecyclerAdapter7's ClickListener, so row taps arrive at itemClicked with the tapped
 * row's position.
 */
public class MiRutina1Frag7 extends Fragment implements RecyclerAdapter7.ClickListener{

    private AdView mBottomBanner;
    /**
     * Used by setUpBottomBanner in addTestDevice, so the device with this id is served test ads;
     * it is public and identical to MiRutina1Frag6.DEVICE_ID.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    RecyclerAdapter7 mRecyclerAdapter;

    private RecyclerView mRecyclerView;


    // SharedPreferences
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * Row order equals insertion order in prepareWordsList, and itemClicked uses the adapter
     * position as a direct index into this list.
     */
    private List<Word> wordsList;

    private Context mContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // Banner de Admod
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner calls loadAd on mBottomBanner, so it has to come after the
        // findViewById that assigns it.
        setUpBottomBanner();

        // getActivity is attached during onCreateView; "spWords" is shared with MiRutina1Frag6,
        // and each fragment overwrites the keys the other wrote last.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The list is recreated with every view, so when the view is rebuilt the 42 entries are
        // added once, not appended to an earlier copy.
        wordsList = new ArrayList<>();


        // Inizialize RecyclerView component
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);
        // The adapter receives the list while it is empty; the 42 entries are added to this same
        // list object at the end of onCreateView.
        mRecyclerAdapter = new RecyclerAdapter7(getContext(), wordsList);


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

        // Valid positions are 0..41; any other value makes ArrayList.get throw
        // IndexOutOfBoundsException before anything is written.
        Word word = wordsList.get(position);

        int mWord = word.getWord();
        int mPartOfSpeech = word.getPartOfSpeech();
        String mGif = word.getGif();
        int mText = word.getTexto();
        String mJustEdit = word.getEditText();
        String mVideo = word.getVideo();

        // A new editor is taken on every tap, and the six puts become visible together when commit
        // runs.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", mWord);
        mEditor.putInt("pos", mPartOfSpeech);
        mEditor.putString("gif", mGif);
        mEditor.putInt("texto", mText);
        mEditor.putString("editText", mJustEdit);
        mEditor.putString("video", mVideo);

        // commit writes synchronously, so the six values are already stored when WordActivity is
        // started; its result is not checked.
        mEditor.commit();

        // Nothing is put on the intent itself; the tapped entry's fields are handed over only
        // through the "spWords" keys written above.
        Intent startWordActivity = new Intent(getContext(), WordActivity.class);
        startActivity(startWordActivity);
    }


    // private method to prepare the words list we will display
    private void prepareWordsList(){

        // Every entry here uses R.string.musculo_13 as its third argument, and the first 17 repeat
        // their second argument as their fifth.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_13, "trx_02.gif", R.string.trx_02, "Dia4Ejer_7_1");
        wordsList.add(word);

        Word word2 = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_13, "trx_03.gif", R.string.trx_03, "Dia4Ejer_7_2");
        wordsList.add(word2);

        Word word3 = new Word("YydaGr2-88o", R.string.trx_04, R.string.musculo_13, "trx_04.gif", R.string.trx_04, "Dia4Ejer_7_3");
        wordsList.add(word3);

        Word word4 = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.musculo_13, "trx_05.gif", R.string.trx_05, "Dia4Ejer_7_4");
        wordsList.add(word4);

        Word word5 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_13, "trx_06.gif", R.string.trx_06, "Dia4Ejer_7_5");
        wordsList.add(word5);

        Word word6 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_13, "trx_07.gif", R.string.trx_07, "Dia4Ejer_7_6");
        wordsList.add(word6);

        // Variable names skip from word6 to word12, but the tags stay continuous: this seventh
        // entry, at position 6, is "Dia4Ejer_7_7".
        Word word12 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_13, "trx_12.gif", R.string.trx_12, "Dia4Ejer_7_7");
        wordsList.add(word12);

        Word word13 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_13, "trx_13.gif", R.string.trx_13, "Dia4Ejer_7_8");
        wordsList.add(word13);

        Word word14 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_13, "trx_14.gif", R.string.trx_14, "Dia4Ejer_7_9");
        wordsList.add(word14);

        Word word15 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_13, "trx_15.gif", R.string.trx_15, "Dia4Ejer_7_10");
        wordsList.add(word15);

        Word word16 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_13, "trx_16.gif", R.string.trx_16, "Dia4Ejer_7_11");
        wordsList.add(word16);

        Word word17 = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_13, "trx_17.gif", R.string.trx_17, "Dia4Ejer_7_12");
        wordsList.add(word17);

        Word word18 = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_13, "trx_18.gif", R.string.trx_18, "Dia4Ejer_7_13");
        wordsList.add(word18);

        Word word19 = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.musculo_13, "trx_19.gif", R.string.trx_19, "Dia4Ejer_7_14");
        wordsList.add(word19);

        Word word20 = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_13, "trx_22.gif", R.string.trx_22, "Dia4Ejer_7_15");
        wordsList.add(word20);

        Word word21 = new Word("jgL64QfouPQ", R.string.trx_23, R.string.musculo_13, "trx_23.gif", R.string.trx_23, "Dia4Ejer_7_16");
        wordsList.add(word21);

        Word word22 = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_13, "trx_24.gif", R.string.trx_24, "Dia4Ejer_7_17");
        wordsList.add(word22);

        // The tag number jumps from 17 to 23 here: position 17 carries "Dia4Ejer_7_23", and from
        // here on a tag is position plus six. Entries from here pass a Desc_ resource as the fifth
        // argument instead of repeating the second.
        Word word28 = new Word("sNKyT22Drak", R.string.z02, R.string.musculo_13, "z02.gif", R.string.Desc_z02, "Dia4Ejer_7_23");
        wordsList.add(word28);

        Word word29 = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_13, "z03.gif", R.string.Desc_z03, "Dia4Ejer_7_24");
        wordsList.add(word29);

        Word word30 = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_13, "z08.gif", R.string.Desc_z08, "Dia4Ejer_7_25");
        wordsList.add(word30);

        Word word31 = new Word("FgA3zq0ygXE", R.string.z11, R.string.musculo_13, "z11.gif", R.string.Desc_z11, "Dia4Ejer_7_26");
        wordsList.add(word31);

        Word word32 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_13, "z15.gif", R.string.Desc_z15, "Dia4Ejer_7_27");
        wordsList.add(word32);

        Word word33 = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_13, "z18.gif", R.string.Desc_z18, "Dia4Ejer_7_28");
        wordsList.add(word33);

        Word word34 = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_13, "z22.gif", R.string.Desc_z22, "Dia4Ejer_7_29");
        wordsList.add(word34);

        Word word35 = new Word("hovRGLJPQtU", R.string.z23, R.string.musculo_13, "z23.gif", R.string.Desc_z23, "Dia4Ejer_7_30");
        wordsList.add(word35);

        Word word36 = new Word("RpBphrBnkzM", R.string.z28, R.string.musculo_13, "z28.gif", R.string.Desc_z28, "Dia4Ejer_7_31");
        wordsList.add(word36);

        Word word37 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_13, "z34.gif", R.string.Desc_z34, "Dia4Ejer_7_32");
        wordsList.add(word37);

        Word word38 = new Word("rOmAC7jScvU", R.string.z37, R.string.musculo_13, "z37.gif", R.string.Desc_z37, "Dia4Ejer_7_33");
        wordsList.add(word38);

        Word word39 = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_13, "z40.gif", R.string.Desc_z40, "Dia4Ejer_7_34");
        wordsList.add(word39);

        Word word40 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_13, "z49.gif", R.string.Desc_z49, "Dia4Ejer_7_35");
        wordsList.add(word40);

        Word word41 = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_13, "z50.gif", R.string.Desc_z50, "Dia4Ejer_7_36");
        wordsList.add(word41);

        Word word42 = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_13, "z54.gif", R.string.Desc_z54, "Dia4Ejer_7_37");
        wordsList.add(word42);

        Word word43 = new Word("yadSyxuu0DA", R.string.z55, R.string.musculo_13, "z55.gif", R.string.Desc_z55, "Dia4Ejer_7_38");
        wordsList.add(word43);

        Word word44 = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_13, "z56.gif", R.string.Desc_z56, "Dia4Ejer_7_39");
        wordsList.add(word44);

        Word word45 = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_13, "z59.gif", R.string.Desc_z59, "Dia4Ejer_7_40");
        wordsList.add(word45);

        Word word46 = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_13, "z75.gif", R.string.Desc_z75, "Dia4Ejer_7_41");
        wordsList.add(word46);

        Word word47 = new Word("ua4CCDebjy0", R.string.z80, R.string.musculo_13, "z80.gif", R.string.Desc_z80, "Dia4Ejer_7_42");
        wordsList.add(word47);

        Word word48 = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_13, "z88.gif", R.string.Desc_z88, "Dia4Ejer_7_43");
        wordsList.add(word48);

        Word word49 = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_13, "z89.gif", R.string.Desc_z89, "Dia4Ejer_7_44");
        wordsList.add(word49);

        Word word50 = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_13, "z91.gif", R.string.Desc_z91, "Dia4Ejer_7_45");
        wordsList.add(word50);

        Word word51 = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_13, "z101.gif", R.string.Desc_z101, "Dia4Ejer_7_46");
        wordsList.add(word51);

        // Last of 42 entries, at position 41 with tag "Dia4Ejer_7_47", which gives the upper bound
        // for positions passed to itemClicked.
        Word word52 = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_13, "z105.gif", R.string.Desc_z105, "Dia4Ejer_7_47");
        wordsList.add(word52);

    }


    // Implementation of initial setup up for banner
    private void setUpBottomBanner(){

        // Every request is built with DEVICE_ID as a test device, so the registered device gets
        // test ads and other devices get normal requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Registered only after loadAd has already been called; both overrides are empty, so ad
        // load and close events have no effect here.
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
        // The banner exists only once onCreateView has run; the null check keeps resume from being
        // called on an unset field.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    // onPause Method
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            // Pausing the AdView here matches the resume call in onResume, so the banner only runs
            // while the fragment is resumed.
            mBottomBanner.pause();
        }
    }

    // onDestroy method
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // destroy frees the AdView when the fragment itself is destroyed; the field keeps
            // referring to the destroyed view.
            mBottomBanner.destroy();
        }
    }

}
