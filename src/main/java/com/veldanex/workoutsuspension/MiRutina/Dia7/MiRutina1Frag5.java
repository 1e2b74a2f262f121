/*
 * Shows a fixed list of 54 exercise entries in a one-column RecyclerView and loads a banner ad at
 * the bottom of the same layout. onCreateView builds the view, requests the ad, wires a
 * RecyclerAdapter5 to wordsList and then fills that list in prepareWordsList. When the adapter
 * reports a tap, itemClicked reads the Word at that position, writes its six fields into the
 * "spWords" SharedPreferences file and starts WordActivity with an Intent that carries no extras.
 * wordsList is the state shared by the adapter and the click handler, so its order decides which
 * entry each tapped position maps to. onResume, onPause and onDestroy pass the fragment's
 * lifecycle on to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia7;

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
import com.veldanex.workoutsuspension.MiRutina.Dia7.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment hands itself to the adapter through setListener, so the adapter reports taps by
 * calling itemClicked on this object.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener {

    private Context mContext;
    /**
     * Stays null until onCreateView runs, which is why each lifecycle method checks it before use.
     */
    private AdView mBottomBanner;

    /**
     * Insertion order in prepareWordsList sets each entry's position, and itemClicked uses that
     * position to index this list.
     */
    private List<Word> wordsList;
    RecyclerAdapter5 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on every tap rather than being kept from an
     * earlier one.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so ad requests made from the matching device are
     * sent as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // The banner must be found here before setUpBottomBanner runs, since that method calls
        // mBottomBanner without a null check.
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);


        setUpBottomBanner();

        // Mode 0 is Context.MODE_PRIVATE. getActivity() is dereferenced directly, so this depends
        // on the fragment being attached when its view is created.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", 0);

        // A new list and a new adapter are made on every onCreateView, so recreating the view does
        // not add the entries a second time.
        wordsList = new ArrayList<>();

        mRecyclerView = rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);
        // Tells the RecyclerView that changes in the adapter's contents do not change its own
        // size, which lets it skip some layout work.
        mRecyclerView.setHasFixedSize(true);
        // The listener is set before the adapter is attached, so taps can be reported from the
        // first bound row.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column with one entry per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);



        // The list is filled after setAdapter. The adapter was built with this same wordsList
        // reference.
        prepareWordsList();

        return rootView;
    }

    @Override
    public void itemClicked(View view, int i) {
        // i is the position the adapter passes in. List.get throws IndexOutOfBoundsException if it
        // falls outside 0 to 53.
        Word word = wordsList.get(i);

        int trWord = word.getWord();
        int trWordPos = word.getPartOfSpeech();

        String trWordImage = word.getGif();
        int trWordText = word.getTexto();
        String trWordEditText = word.getEditText();
        String trWordYouTube = word.getVideo();

        // Each put replaces the value stored under the same key, so the file holds only the most
        // recently tapped entry.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", trWord);
        mEditor.putInt("pos", trWordPos);
        mEditor.putString("gif", trWordImage);
        mEditor.putInt("texto", trWordText);
        mEditor.putString("editText", trWordEditText);
        mEditor.putString("video", trWordYouTube);
        // commit writes synchronously and returns only after the write finishes, so the values are
        // stored before the activity below is started. Its boolean result is not checked.
        mEditor.commit();


        // The Intent carries no extras; the selected entry is passed only through the "spWords"
        // keys written above.
        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    private void prepareWordsList() {
        // Every entry shares R.string.musculo_6 as its third argument. In the first twelve
        // entries, the second and fifth arguments are the same string resource, and the last
        // argument is a distinct key string for each entry.
        Word word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "Dia7Ejer_5_1");
        wordsList.add(word);

        Word word1 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07, "Dia7Ejer_5_2");
        wordsList.add(word1);

        Word word2 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08, "Dia7Ejer_5_3");
        wordsList.add(word2);

        Word word3 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09, "Dia7Ejer_5_4");
        wordsList.add(word3);

        Word word4 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10, "Dia7Ejer_5_5");
        wordsList.add(word4);

        Word word5 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12, "Dia7Ejer_5_6");
        wordsList.add(word5);

        Word word6 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13, "Dia7Ejer_5_7");
        wordsList.add(word6);

        Word word7 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14, "Dia7Ejer_5_8");
        wordsList.add(word7);

        Word word8 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15, "Dia7Ejer_5_9");
        wordsList.add(word8);

        Word word9 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16, "Dia7Ejer_5_10");
        wordsList.add(word9);

        Word word10 = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25, "Dia7Ejer_5_11");
        wordsList.add(word10);

        Word word11 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26, "Dia7Ejer_5_12");
        wordsList.add(word11);

        // From this entry on, the fifth argument is a separate Desc_ resource rather than a repeat
        // of the second argument, and the key strings end in "_z".
        Word word12 = new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01, "Dia7Ejer_5_5_z");
        wordsList.add(word12);

        Word word13 = new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07, "Dia7Ejer_5_6_z");
        wordsList.add(word13);

        Word word14 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15, "Dia7Ejer_5_7_z");
        wordsList.add(word14);

        Word word15 = new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19, "Dia7Ejer_5_8_z");
        wordsList.add(word15);

        Word word16 = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22, "Dia7Ejer_5_9_z");
        wordsList.add(word16);

        Word word17 = new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32, "Dia7Ejer_5_10_z");
        wordsList.add(word17);

        Word word18 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34, "Dia7Ejer_5_11_z");
        wordsList.add(word18);

        Word word19 = new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41, "Dia7Ejer_5_12_z");
        wordsList.add(word19);

        Word word20 = new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42, "Dia7Ejer_5_13_z");
        wordsList.add(word20);

        Word word21 = new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43, "Dia7Ejer_5_14_z");
        wordsList.add(word21);

        Word word22 = new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44, "Dia7Ejer_5_15_z");
        wordsList.add(word22);

        Word word23 = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48, "Dia7Ejer_5_16_z");
        wordsList.add(word23);

        Word word24 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49, "Dia7Ejer_5_17_z");
        wordsList.add(word24);

        Word word25 = new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52, "Dia7Ejer_5_18_z");
        wordsList.add(word25);

        Word word26 = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53, "Dia7Ejer_5_19_z");
        wordsList.add(word26);

        Word word27 = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54, "Dia7Ejer_5_20_z");
        wordsList.add(word27);

        Word word28 = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56, "Dia7Ejer_5_21_z");
        wordsList.add(word28);

        Word word29 = new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57, "Dia7Ejer_5_22_z");
        wordsList.add(word29);

        Word word30 = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59, "Dia7Ejer_5_23_z");
        wordsList.add(word30);

        Word word31 = new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60, "Dia7Ejer_5_24_z");
        wordsList.add(word31);

        Word word32 = new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61, "Dia7Ejer_5_25_z");
        wordsList.add(word32);

        Word word33 = new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63, "Dia7Ejer_5_26_z");
        wordsList.add(word33);

        Word word34 = new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64, "Dia7Ejer_5_27_z");
        wordsList.add(word34);

        Word word35 = new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73, "Dia7Ejer_5_28_z");
        wordsList.add(word35);

        Word word36 = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75, "Dia7Ejer_5_29_z");
        wordsList.add(word36);

        Word word37 = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79, "Dia7Ejer_5_30_z");
        wordsList.add(word37);

        Word word38 = new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83, "Dia7Ejer_5_31_z");
        wordsList.add(word38);

        Word word39 = new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92, "Dia7Ejer_5_32_z");
        wordsList.add(word39);

        Word word40 = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93, "Dia7Ejer_5_33_z");
        wordsList.add(word40);

        Word word41 = new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94, "Dia7Ejer_5_34_z");
        wordsList.add(word41);

        Word word42 = new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95, "Dia7Ejer_5_35_z");
        wordsList.add(word42);

        Word word43 = new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96, "Dia7Ejer_5_36_z");
        wordsList.add(word43);

        Word word44 = new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97, "Dia7Ejer_5_37_z");
        wordsList.add(word44);

        Word word45 = new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98, "Dia7Ejer_5_38_z");
        wordsList.add(word45);

        Word word46 = new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99, "Dia7Ejer_5_39_z");
        wordsList.add(word46);

        Word word47 = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100, "Dia7Ejer_5_40_z");
        wordsList.add(word47);

        Word word48 = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101, "Dia7Ejer_5_41_z");
        wordsList.add(word48);

        Word word49 = new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102, "Dia7Ejer_5_42_z");
        wordsList.add(word49);

        Word word50 = new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103, "Dia7Ejer_5_43_z");
        wordsList.add(word50);

        Word word51 = new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104, "Dia7Ejer_5_44_z");
        wordsList.add(word51);

        Word word52 = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105, "Dia7Ejer_5_45_z");
        wordsList.add(word52);

        Word word53 = new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106, "Dia7Ejer_5_46_z");
        // This is the last of the 54 entries, so index 53 is the highest position itemClicked can
        // read.
        wordsList.add(word53);

    }

    private void setUpBottomBanner() {
        // The builder adds nothing to the request beyond the test-device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading starts as soon as the view is created, before the recycler list is built.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so neither a loaded nor a closed ad changes anything in the
        // fragment.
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
        // super is called first, and then the banner is resumed along with the fragment.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the fragment keeps the AdView paused while the fragment is not
        // in the resumed state.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released in onDestroy, not onDestroyView. If only the view is torn down,
        // the field keeps the old AdView until onCreateView assigns a new one.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
