/*
 * Shows one day's exercises as a single-column scrolling list with an ad banner at the bottom, and
 * opens a detail screen when an entry is tapped. onCreateView inflates the layout, starts the
 * banner, opens the "spWords" preferences, attaches RecyclerAdapter3 with this fragment as its
 * click listener, and then fills the shared list. A tap copies the tapped entry's fields into
 * those preferences under fixed keys, commits them, and only then starts WordActivity. The banner
 * follows the fragment's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia3;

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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {

    /**
     * Added as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opened in onCreateView and required by itemClicked, so taps can only be handled after the
     * view has been created.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor on every tap rather than reused across taps.
     */
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    private Context mContext;

    private RecyclerView mRecyclerView;
    /**
     * Package-private, unlike the other fields; it is built over the same list object that
     * prepareWordsList fills.
     */
    RecyclerAdapter3 mRecyclerAdapter;

    /**
     * itemClicked indexes this list with the position the adapter reports, so entry order here
     * decides which data a tap stores.
     */
    private List<Word> wordsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // The banner is started before the list is built, so the ad request goes out even while
        // the list is still empty.
        setUpBottomBanner();

        // Mode 0 is Context.MODE_PRIVATE. Any code that opens "spWords" by the same name sees the
        // values written in itemClicked.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);
        // Tells the RecyclerView that content changes won't alter its own size, so it can skip
        // some layout passes.
        mRecyclerView.setHasFixedSize(true);
        // Registers this fragment so taps reach itemClicked with the tapped position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one column, so the grid behaves like a plain vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter. The adapter was given this same list object, so the entries are
        // added to the list it was built with.
        prepareWordsList();

        return view;
    }

    @Override
    public void itemClicked(View view, int position) {

        // If the position is outside 0 to size minus 1, get throws IndexOutOfBoundsException. For
        // example, with 54 entries the valid range is 0 to 53.
        Word word = wordsList.get(position);

        int oneWord = word.getWord();
        int oneParOfSpeech = word.getPartOfSpeech();
        final String oneGif = word.getGif();
        final int oneTexto = word.getTexto();
        final String oneEditText = word.getEditText();
        final String oneVideo = word.getVideo();

        // Every tap writes all six keys again, so after several taps only the values from the last
        // tapped entry remain.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", oneWord);
        mEditor.putInt("pos", oneParOfSpeech);
        mEditor.putString("gif", oneGif);
        mEditor.putInt("texto", oneTexto);
        mEditor.putString("editText", oneEditText);
        mEditor.putString("video", oneVideo);
        // commit writes synchronously and returns only when done, so the values are stored before
        // startActivity runs on the next line.
        mEditor.commit();

        // The Intent has no extras; the tapped entry's data reaches the next screen only through
        // the "spWords" preferences written above.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    private void prepareWordsList() {
        // Entries are appended in display order, 54 in all, from word to word53. Each passes a
        // quoted string, three string resource ids, a ".gif" file name and a tag string to the
        // Word constructor. The second resource is R.string.musculo_12 in every entry.
        final Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01, "Dia3Ejer_3_1");
        wordsList.add(word);

        // In the first thirteen entries the same resource appears in both the first and third
        // resource positions.
        final Word word1 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06, "Dia3Ejer_3_2");
        wordsList.add(word1);

        final Word word2 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia3Ejer_3_3");
        wordsList.add(word2);

        final Word word3 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08, "Dia3Ejer_3_4");
        wordsList.add(word3);

        final Word word4 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia3Ejer_3_5");
        wordsList.add(word4);

        final Word word5 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10, "Dia3Ejer_3_6");
        wordsList.add(word5);

        final Word word6 = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia3Ejer_3_7");
        wordsList.add(word6);

        final Word word7 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12, "Dia3Ejer_3_8");
        wordsList.add(word7);

        final Word word8 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia3Ejer_3_9");
        wordsList.add(word8);

        final Word word9 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15, "Dia3Ejer_3_10");
        wordsList.add(word9);

        // The tag suffix goes from _10 in the previous entry to _12 here, so the suffixes are not
        // one per entry.
        final Word word10 = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia3Ejer_3_12");
        wordsList.add(word10);

        final Word word11 = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21, "Dia3Ejer_3_13");
        wordsList.add(word11);

        final Word word12 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26, "Dia3Ejer_3_14");
        wordsList.add(word12);

        // From here to the end, the third resource is a separate Desc_ resource rather than a
        // repeat of the first, and the gif name follows the first resource's name.
        final Word word13 = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia3Ejer_3_15");
        wordsList.add(word13);

        final Word word14 = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05, "Dia3Ejer_3_16");
        wordsList.add(word14);

        final Word word15 = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06, "Dia3Ejer_3_17");
        wordsList.add(word15);

        final Word word16 = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08, "Dia3Ejer_3_18");
        wordsList.add(word16);

        final Word word17 = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09, "Dia3Ejer_3_19");
        wordsList.add(word17);

        final Word word18 = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10, "Dia3Ejer_3_20");
        wordsList.add(word18);

        final Word word19 = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12, "Dia3Ejer_3_21");
        wordsList.add(word19);

        final Word word20 = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13, "Dia3Ejer_3_22");
        wordsList.add(word20);

        final Word word21 = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14, "Dia3Ejer_3_23");
        wordsList.add(word21);

        final Word word22 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15, "Dia3Ejer_3_24");
        wordsList.add(word22);

        final Word word23 = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16, "Dia3Ejer_3_25");
        wordsList.add(word23);

        final Word word24 = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20, "Dia3Ejer_3_26");
        wordsList.add(word24);

        final Word word25 = new Word("R4repvKqAmw", R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33, "Dia3Ejer_3_27");
        wordsList.add(word25);

        final Word word26 = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39, "Dia3Ejer_3_28");
        wordsList.add(word26);

        final Word word27 = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45, "Dia3Ejer_3_29");
        wordsList.add(word27);

        final Word word28 = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46, "Dia3Ejer_3_30");
        wordsList.add(word28);

        final Word word29 = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47, "Dia3Ejer_3_31");
        wordsList.add(word29);

        final Word word30 = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48, "Dia3Ejer_3_32");
        wordsList.add(word30);

        final Word word31 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49, "Dia3Ejer_3_33");
        wordsList.add(word31);

        final Word word32 = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50, "Dia3Ejer_3_34");
        wordsList.add(word32);

        final Word word33 = new Word("_GCwqq-gKc4", R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51, "Dia3Ejer_3_35");
        wordsList.add(word33);

        final Word word34 = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53, "Dia3Ejer_3_36");
        wordsList.add(word34);

        final Word word35 = new Word("8bOE-awwvdc", R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62, "Dia3Ejer_3_37");
        wordsList.add(word35);

        final Word word36 = new Word("BCW8kgr8D9c", R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65, "Dia3Ejer_3_38");
        wordsList.add(word36);

        final Word word37 = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66, "Dia3Ejer_3_39");
        wordsList.add(word37);

        final Word word38 = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67, "Dia3Ejer_3_40");
        wordsList.add(word38);

        final Word word39 = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68, "Dia3Ejer_3_41");
        wordsList.add(word39);

        final Word word40 = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69, "Dia3Ejer_3_42");
        wordsList.add(word40);

        final Word word41 = new Word("loYlX3awwt0", R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70, "Dia3Ejer_3_43");
        wordsList.add(word41);

        final Word word42 = new Word("oJr-W97tVWc", R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71, "Dia3Ejer_3_44");
        wordsList.add(word42);

        final Word word43 = new Word("WG-n88Uwyls", R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72, "Dia3Ejer_3_45");
        wordsList.add(word43);

        final Word word44 = new Word("RbeZLKiAk50", R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74, "Dia3Ejer_3_46");
        wordsList.add(word44);

        final Word word45 = new Word("5P_54Ds7-D4", R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76, "Dia3Ejer_3_47");
        wordsList.add(word45);

        final Word word46 = new Word("1uZfCPPS5Hk", R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77, "Dia3Ejer_3_48");
        wordsList.add(word46);

        final Word word47 = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78, "Dia3Ejer_3_49");
        wordsList.add(word47);

        final Word word48 = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79, "Dia3Ejer_3_50");
        wordsList.add(word48);

        final Word word49 = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82, "Dia3Ejer_3_51");
        wordsList.add(word49);

        final Word word50 = new Word("e84sxfF4Uv0", R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84, "Dia3Ejer_3_52");
        wordsList.add(word50);

        final Word word51 = new Word("zVGzY3E61rs", R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85, "Dia3Ejer_3_53");
        wordsList.add(word51);

        final Word word52 = new Word("C3TrNDt-qIY", R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87, "Dia3Ejer_3_54");
        wordsList.add(word52);

        final Word word53 = new Word("1N6IO0p89mQ", R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90, "Dia3Ejer_3_55");
        // This is the last entry; its position in the list is 53.
        wordsList.add(word53);
    }

    /**
     * Called once from onCreateView, right after the banner view is found, so mBottomBanner is
     * non-null here.
     */
    private void setUpBottomBanner() {
        //We need to tell the AdRequest builder that we want to load test ads only on the device we are testing on
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // We add the device ID to the test devices list.
                .build();

        // Loading begins here, before the listener below is attached.
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so the load and close events have no effect on this fragment.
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

    @Override
    public void onResume() {
        // The superclass call comes first, as Fragment lifecycle overrides require, before the
        // banner is resumed.
        super.onResume();
        // mBottomBanner is only assigned in onCreateView, so this check covers a fragment whose
        // view was never created.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused whenever the fragment leaves the foreground and is resumed in
        // onResume.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed in onDestroy, and the mBottomBanner field still refers to it
        // after that call.
        super.onDestroy();
        // Same null guard as onResume and onPause, in case onCreateView never ran.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
