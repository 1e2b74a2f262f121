/*
 * Shows a fixed list of 54 exercise entries in a single-column RecyclerView next to a banner ad,
 * and passes the tapped entry on to WordActivity. onCreateView inflates the layout, starts the
 * banner load, wires RecyclerAdapter5 to wordsList with this fragment as its click listener, and
 * then fills wordsList through prepareWordsList. When a row is tapped, itemClicked copies that
 * Word's six fields into the "spWords" preferences file and launches WordActivity. The lifecycle
 * overrides pass resume, pause and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia6;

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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener, so row taps arrive in itemClicked along with
 * the adapter position.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener{


    private Context mContext;
    /**
     * Opened on the app-private "spWords" file each time the view is created. Every click
     * overwrites the same six keys, so only the last tapped entry is kept.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * A fresh editor is taken on each click and used only inside itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Null until onCreateView finds it, which is why the lifecycle overrides below check it before
     * use.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Row data in display order. The adapter receives this list and itemClicked reads it by
     * position, so both depend on the order in which prepareWordsList adds entries.
     */
    private java.util.List<Word> wordsList;
    private RecyclerView mRecyclerView;
    RecyclerAdapter5 mRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached. MODE_PRIVATE limits the file to this app.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);

        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid behave as a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list after setAdapter. No layout pass has run yet, because the view is
        // attached only after onCreateView returns, so no notify call follows.
        prepareWordsList();

        return view;
    }

    /**
     * Uses position directly as an index into wordsList, so it must lie in 0..53, or get throws
     * IndexOutOfBoundsException. For example, tapping the third row gives position 2 and saves the
     * entry built with R.string.trx_08.
     */
    @Override
    public void itemClicked(View view, int position) {

        Word word = wordsList.get(position);
        int id = word.getWord();
        int pos = word.getPartOfSpeech();

        String gif = word.getGif();

        int texto = word.getTexto();

        String editText = word.getEditText();
        String video = word.getVideo();

        // save to shared preferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", id);
        mEditor.putInt("pos", pos);

        mEditor.putString("gif", gif);

        mEditor.putInt("texto", texto);

        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously and returns before startActivity runs, so the values are
        // already stored when the next screen starts. apply would return before the disk write
        // completes.
        mEditor.commit();

        // Open WordActivity, which reads the selection from shared preferences
        startActivity(new Intent(getContext(), WordActivity.class));

    }

    /**
     * Builds the 54 entries in display order. Every entry passes R.string.musculo_6 as its third
     * argument. In entries 1 to 12 the second and fifth arguments are the same trx_ string
     * resource. From entry 13 on, the fifth argument is the matching Desc_ resource. The last
     * argument is "Dia6Ejer_5_" plus a number. For entries 1 to 12 the number runs from 1 to 12.
     * From entry 13 on, the number restarts at 5 and a "_z" suffix is added, so all 54 values
     * differ.
     */
    private void prepareWordsList() {

        // 1
        Word word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "Dia6Ejer_5_1");
        // Insertion order sets the row position, so inserting a new entry anywhere shifts the
        // position that every later row maps to in itemClicked.
        wordsList.add(word);

        // 2
        Word word1 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07, "Dia6Ejer_5_2");
        wordsList.add(word1);

        // 3
        Word word2 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08, "Dia6Ejer_5_3");
        wordsList.add(word2);

        // 4
        Word word3 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09, "Dia6Ejer_5_4");
        wordsList.add(word3);

        // 5
        Word word4 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10, "Dia6Ejer_5_5");
        wordsList.add(word4);

        // 6
        Word word5 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12, "Dia6Ejer_5_6");
        wordsList.add(word5);

        // 7
        Word word6 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13, "Dia6Ejer_5_7");
        wordsList.add(word6);

        // 8
        Word word7 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14, "Dia6Ejer_5_8");
        wordsList.add(word7);

        // 9
        Word word8 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15, "Dia6Ejer_5_9");
        wordsList.add(word8);

        // 10
        Word word9 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16, "Dia6Ejer_5_10");
        wordsList.add(word9);

        // 11
        Word word10 = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25, "Dia6Ejer_5_11");
        wordsList.add(word10);

        // 12
        Word word11 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26, "Dia6Ejer_5_12");
        wordsList.add(word11);

        // 13
        Word word12 = new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01, "Dia6Ejer_5_5_z");
        // First entry of the z series. The gif name and string resources switch to the z prefix,
        // and the last argument gains the _z suffix, with numbering starting again from 5.
        wordsList.add(word12);

        // 14
        Word word13 = new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07, "Dia6Ejer_5_6_z");
        wordsList.add(word13);

        // 15
        Word word14 = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15, "Dia6Ejer_5_7_z");
        wordsList.add(word14);

        // 16
        Word word15 = new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19, "Dia6Ejer_5_8_z");
        wordsList.add(word15);

        // 17
        Word word16 = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22, "Dia6Ejer_5_9_z");
        wordsList.add(word16);

        // 18
        Word word17 = new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32, "Dia6Ejer_5_10_z");
        wordsList.add(word17);

        // 19
        Word word18 = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34, "Dia6Ejer_5_11_z");
        wordsList.add(word18);

        // 20
        Word word19 = new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41, "Dia6Ejer_5_12_z");
        wordsList.add(word19);

        // 21
        Word word20 = new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42, "Dia6Ejer_5_13_z");
        wordsList.add(word20);

        // 22
        Word word21 = new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43, "Dia6Ejer_5_14_z");
        wordsList.add(word21);

        // 23
        Word word22 = new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44, "Dia6Ejer_5_15_z");
        wordsList.add(word22);

        // 24
        Word word23 = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48, "Dia6Ejer_5_16_z");
        wordsList.add(word23);

        // 25
        Word word24 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49, "Dia6Ejer_5_17_z");
        wordsList.add(word24);

        // 26
        Word word25 = new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52, "Dia6Ejer_5_18_z");
        wordsList.add(word25);

        // 27
        Word word26 = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53, "Dia6Ejer_5_19_z");
        wordsList.add(word26);

        // 28
        Word word27 = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54, "Dia6Ejer_5_20_z");
        wordsList.add(word27);

        // 29
        Word word28 = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56, "Dia6Ejer_5_21_z");
        wordsList.add(word28);

        // 30
        Word word29 = new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57, "Dia6Ejer_5_22_z");
        wordsList.add(word29);

        // 31
        Word word30 = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59, "Dia6Ejer_5_23_z");
        wordsList.add(word30);

        // 32
        Word word31 = new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60, "Dia6Ejer_5_24_z");
        wordsList.add(word31);

        // 33
        Word word32= new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61, "Dia6Ejer_5_25_z");
        wordsList.add(word32);

        // 34
        Word word33 = new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63, "Dia6Ejer_5_26_z");
        wordsList.add(word33);

        // 35
        Word word34 = new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64, "Dia6Ejer_5_27_z");
        wordsList.add(word34);

        // 36
        Word word35 = new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73, "Dia6Ejer_5_28_z");
        wordsList.add(word35);

        // 37
        Word word36 = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75, "Dia6Ejer_5_29_z");
        wordsList.add(word36);

        // 38
        Word word37 = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79, "Dia6Ejer_5_30_z");
        wordsList.add(word37);

        // 39
        Word word38 = new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83, "Dia6Ejer_5_31_z");
        wordsList.add(word38);

        // 40
        Word word39 = new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92, "Dia6Ejer_5_32_z");
        wordsList.add(word39);

        // 41
        Word word40 = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93, "Dia6Ejer_5_33_z");
        wordsList.add(word40);

        // 42
        Word word41 = new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94, "Dia6Ejer_5_34_z");
        wordsList.add(word41);

        // 43
        Word word42 = new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95, "Dia6Ejer_5_35_z");
        wordsList.add(word42);

        // 44
        Word word43 = new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96, "Dia6Ejer_5_36_z");
        wordsList.add(word43);

        // 45
        Word word44 = new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97, "Dia6Ejer_5_37_z");
        wordsList.add(word44);

        // 46
        Word word45 = new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98, "Dia6Ejer_5_38_z");
        wordsList.add(word45);

        // 47
        Word word46 = new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99, "Dia6Ejer_5_39_z");
        wordsList.add(word46);

        // 48
        Word word47 = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100, "Dia6Ejer_5_40_z");
        wordsList.add(word47);

        // 49
        Word word48 = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101, "Dia6Ejer_5_41_z");
        wordsList.add(word48);

        // 50
        Word word49 = new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102, "Dia6Ejer_5_42_z");
        wordsList.add(word49);

        // 51
        Word word50 = new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103, "Dia6Ejer_5_43_z");
        wordsList.add(word50);

        // 52
        Word word51 = new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104, "Dia6Ejer_5_44_z");
        wordsList.add(word51);

        // 53
        Word word52 = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105, "Dia6Ejer_5_45_z");
        wordsList.add(word52);

        // 54
        Word word53 = new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106, "Dia6Ejer_5_46_z");
        // Last entry, so the list ends with 54 items at indices 0 to 53.
        wordsList.add(word53);

    }

    /**
     * Builds one ad request with DEVICE_ID registered as a test device and loads it into the
     * banner. Both listener overrides are empty, so load and close events trigger no action in
     * this fragment.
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

    @Override
    public void onResume() {
        // super is called first, as Fragment requires. The null check covers a fragment whose view
        // was never created.
        super.onResume();
        if (mBottomBanner != null) {
            // Restarts the banner activity that onPause suspended.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Suspends the banner while the fragment is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources. After destroy the banner must not be resumed or
            // loaded again.
            mBottomBanner.destroy();
        }
    }
}
