/*
 * Shows a fixed, single-column list of exercise entries for one routine day, with a banner ad at
 * the bottom. onCreateView inflates the layout, starts the ad request, opens the "spWords"
 * preferences and wires a RecyclerAdapter4 to wordsList, which prepareWordsList then fills with 45
 * hard-coded Word objects. A tap comes back through itemClicked, which copies the tapped Word's
 * six fields into the shared preferences and then opens WordActivity. The lifecycle overrides
 * forward pause, resume and destroy to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter4;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's ClickListener so that row taps are handled here; the adapter receives
 * this fragment through setListener during onCreateView.
 */
public class MiRutina1Frag4 extends Fragment implements RecyclerAdapter4.ClickListener
{
    private RecyclerView mRecyclerView;
    RecyclerAdapter4 mRecyclerAdapter;
    /**
     * List handed to the adapter at construction; positions reported by the adapter are looked up
     * here by index, so the order of entries matters for itemClicked.
     */
    private List<Word> wordsList;
    private AdView mBottomBanner;
    /**
     * A fresh editor is taken from mSharedPreferences on every click rather than being kept open
     * between clicks.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);
        // The banner must be found before setUpBottomBanner runs, since that method calls loadAd
        // on this field and would throw NullPointerException if it were still null.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // getActivity() and getContext() are expected to be non-null here because the fragment is
        // attached while onCreateView runs; MODE_PRIVATE is a static constant reached through the
        // instance.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", getContext().MODE_PRIVATE);

        // A new empty list is created on each view creation, so prepareWordsList rebuilds the 45
        // entries from scratch instead of appending duplicates to an old list.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter4(getContext(), wordsList);
        // setHasFixedSize(true) lets RecyclerView skip re-measuring itself when adapter contents
        // change, which holds only while the layout gives the list a size independent of its
        // items.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so each Word gets a full-width row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

        return view;
    }




    @Override
    public void itemClicked(View view, int position) {
        // position is used directly as an index into wordsList, so a position outside 0 to 44
        // would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int wordId = word.getWord();
        int partOfSpeech = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();
        // Six keys are written: "word", "pos" and "texto" as ints, "gif", "editText" and "video"
        // as strings; each click overwrites the values stored by the previous click.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word",wordId);
        mEditor.putInt("pos",partOfSpeech);
        mEditor.putString("gif",gif);
        mEditor.putInt("texto",texto);
        mEditor.putString("editText",editText);
        mEditor.putString("video",video);
        // commit() writes synchronously, so the values are persisted before startActivity below
        // runs, unlike apply(), which writes in the background.
        mEditor.commit();
        // No extras are put on the Intent; the chosen entry travels only through the preferences
        // written above.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Every entry gets R.string.musculo_5 as its third argument. The first 13 pass the same trx_
     * string id twice with a matching trx_ GIF name; the remaining 32 pair a z string id with its
     * Desc_z counterpart and a z GIF name. The last argument runs from "Dia4Ejer_4_2" to
     * "Dia4Ejer_4_46" in order, one per entry, so entry 0 carries suffix 2 and entry 44 carries
     * suffix 46.
     */
    private void prepareWordsList() {
        // One local variable is reused for each entry; every add stores a distinct new Word, so
        // reassigning the variable does not alter items already in the list.
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_5, "trx_01.gif", R.string.trx_01, "Dia4Ejer_4_2");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_5, "trx_06.gif", R.string.trx_06, "Dia4Ejer_4_3");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_5, "trx_07.gif", R.string.trx_07, "Dia4Ejer_4_4");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_5, "trx_08.gif", R.string.trx_08, "Dia4Ejer_4_5");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_5, "trx_09.gif", R.string.trx_09, "Dia4Ejer_4_6");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_5, "trx_10.gif", R.string.trx_10, "Dia4Ejer_4_7");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_5, "trx_11.gif", R.string.trx_11, "Dia4Ejer_4_8");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_5, "trx_12.gif", R.string.trx_12, "Dia4Ejer_4_9");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_5, "trx_14.gif", R.string.trx_14, "Dia4Ejer_4_10");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_5, "trx_15.gif", R.string.trx_15, "Dia4Ejer_4_11");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_5, "trx_20.gif", R.string.trx_20, "Dia4Ejer_4_12");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_5, "trx_21.gif", R.string.trx_21, "Dia4Ejer_4_13");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_5, "trx_26.gif", R.string.trx_26, "Dia4Ejer_4_14");
        wordsList.add(word);

        word = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_5, "z04.gif", R.string.Desc_z04, "Dia4Ejer_4_15");
        wordsList.add(word);

        word = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_5, "z05.gif", R.string.Desc_z05, "Dia4Ejer_4_16");
        wordsList.add(word);

        word = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_5, "z06.gif", R.string.Desc_z06, "Dia4Ejer_4_17");
        wordsList.add(word);

        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_5, "z08.gif", R.string.Desc_z08, "Dia4Ejer_4_18");
        wordsList.add(word);

        word = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_5, "z09.gif", R.string.Desc_z09, "Dia4Ejer_4_19");
        wordsList.add(word);

        word = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_5, "z10.gif", R.string.Desc_z10, "Dia4Ejer_4_20");
        wordsList.add(word);

        word = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_5, "z12.gif", R.string.Desc_z12, "Dia4Ejer_4_21");
        wordsList.add(word);

        word = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_5, "z13.gif", R.string.Desc_z13, "Dia4Ejer_4_22");
        wordsList.add(word);

        word = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_5, "z14.gif", R.string.Desc_z14, "Dia4Ejer_4_23");
        wordsList.add(word);

        word = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_5, "z16.gif", R.string.Desc_z16, "Dia4Ejer_4_24");
        wordsList.add(word);

        word = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_5, "z20.gif", R.string.Desc_z20, "Dia4Ejer_4_25");
        wordsList.add(word);

        word = new Word("Dimhm8K_8T0", R.string.z24, R.string.musculo_5, "z24.gif", R.string.Desc_z24, "Dia4Ejer_4_26");
        wordsList.add(word);

        word = new Word("5aByLdI89G0", R.string.z25, R.string.musculo_5, "z25.gif", R.string.Desc_z25, "Dia4Ejer_4_27");
        wordsList.add(word);

        word = new Word("G0eYxz1su6s", R.string.z26, R.string.musculo_5, "z26.gif", R.string.Desc_z26, "Dia4Ejer_4_28");
        wordsList.add(word);

        word = new Word("kR7dpUDUtXc", R.string.z27, R.string.musculo_5, "z27.gif", R.string.Desc_z27, "Dia4Ejer_4_29");
        wordsList.add(word);

        word = new Word("YQVcMTwQ0Jw", R.string.z29, R.string.musculo_5, "z29.gif", R.string.Desc_z29, "Dia4Ejer_4_30");
        wordsList.add(word);

        word = new Word("uFcrpTqOOzQ", R.string.z30, R.string.musculo_5, "z30.gif", R.string.Desc_z30, "Dia4Ejer_4_31");
        wordsList.add(word);

        word = new Word("DXePV3AtvkU", R.string.z31, R.string.musculo_5, "z31.gif", R.string.Desc_z31, "Dia4Ejer_4_32");
        wordsList.add(word);

        word = new Word("BOc-AiqYbpA", R.string.z35, R.string.musculo_5, "z35.gif", R.string.Desc_z35, "Dia4Ejer_4_33");
        wordsList.add(word);

        word = new Word("eeswH9_hBGk", R.string.z36, R.string.musculo_5, "z36.gif", R.string.Desc_z36, "Dia4Ejer_4_34");
        wordsList.add(word);

        word = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_5, "z39.gif", R.string.Desc_z39, "Dia4Ejer_4_35");
        wordsList.add(word);

        word = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_5, "z45.gif", R.string.Desc_z45, "Dia4Ejer_4_36");
        wordsList.add(word);

        word = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_5, "z46.gif", R.string.Desc_z46, "Dia4Ejer_4_37");
        wordsList.add(word);

        word = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_5, "z47.gif", R.string.Desc_z47, "Dia4Ejer_4_38");
        wordsList.add(word);

        word = new Word("OSR8Vqetjc8", R.string.z58, R.string.musculo_5, "z58.gif", R.string.Desc_z58, "Dia4Ejer_4_39");
        wordsList.add(word);

        word = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_5, "z66.gif", R.string.Desc_z66, "Dia4Ejer_4_40");
        wordsList.add(word);

        word = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_5, "z67.gif", R.string.Desc_z67, "Dia4Ejer_4_41");
        wordsList.add(word);

        word = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_5, "z68.gif", R.string.Desc_z68, "Dia4Ejer_4_42");
        wordsList.add(word);

        word = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_5, "z69.gif", R.string.Desc_z69, "Dia4Ejer_4_43");
        wordsList.add(word);

        word = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_5, "z78.gif", R.string.Desc_z78, "Dia4Ejer_4_44");
        wordsList.add(word);

        word = new Word("RGWa4Ae7KJc", R.string.z81, R.string.musculo_5, "z81.gif", R.string.Desc_z81, "Dia4Ejer_4_45");
        wordsList.add(word);

        word = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_5, "z82.gif", R.string.Desc_z82, "Dia4Ejer_4_46");
        wordsList.add(word);


    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, starts loading it into the
     * banner, and then attaches a listener to the banner.
     */
    private void setUpBottomBanner() {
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

    /**
     * Called when the fragment is paused
     */
    @Override public void onPause() {
        // super is called first as the Fragment contract requires; the null check covers the case
        // where onCreateView never ran and the banner was never assigned.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }



    /**
     * Called when the fragment is resumed
     */
    @Override public void onResume() {
        // Resumes the banner that onPause paused, guarded by the same null check so a fragment
        // without a created view does not throw.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the fragment is destroyed
     */
    @Override public void onDestroy() {
        // Releases the banner's resources when the fragment is destroyed; the guard makes this a
        // no-op if the view was never created.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
