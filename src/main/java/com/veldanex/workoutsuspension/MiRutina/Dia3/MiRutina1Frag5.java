/*
 * Shows one day's list of 54 exercises in a single-column scrolling list with a banner ad below
 * it, and opens the tapped exercise in WordActivity. onCreateView inflates the layout, starts the
 * ad load, opens the "spWords" preferences, wires RecyclerAdapter5 to wordsList and then fills
 * that list. A tap reaches itemClicked, which copies the six fields of the Word at that position
 * into "spWords" under fixed keys, commits them and then starts WordActivity, so data passes
 * between the two screens only through those shared preferences. onResume, onPause and onDestroy
 * forward the fragment's lifecycle to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerAdapter5.ClickListener so the adapter can report taps back to itemClicked
 * once registered in onCreateView.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener {

    /**
     * Set in onCreateView before the list exists, so it is always ready by the time any item can
     * be tapped.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Only itemClicked uses it, and each click replaces it with a fresh editor.
     */
    private android.content.SharedPreferences.Editor mEditor;

    RecyclerAdapter5 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private AdView mBottomBanner;
    /**
     * Holds the exercises in display order, and its indexes must match the adapter positions
     * passed to itemClicked.
     */
    private List<Word> wordsList;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // root to the container itself.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        //Prepara AdMob
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // The banner is looked up first, because setUpBottomBanner calls loadAd on mBottomBanner
        // and would fail if it were still null.
        setUpBottomBanner();



        //Obtiene el shared preferences de las palabras
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);


        // This empty list is handed to the adapter below and only filled after the adapter is
        // attached, so the adapter and itemClicked work on the same list.
        wordsList = new ArrayList<>();
        //Vincula el recyclerview
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);

        //Crea el recyclerAdapted
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // measuring itself again when items change.
        mRecyclerView.setHasFixedSize(true);
        // Without this registration, taps would never reach itemClicked and no exercise screen
        // could be opened.
        mRecyclerAdapter.setListener(this);

        //Hace animaciones al scroll
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Configura el gridLayout con 1 columna
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        //Vincula el recyclerAdapter al recyclerView
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //Metodos de creacion de las listas
        prepareWordsList();


        return rootView;
    }

    /**
     * Gets a tapped adapter position, treats it as an index into wordsList and hands that exercise
     * to WordActivity. For example, a tap at position 0 stores the first entry, tagged
     * "Dia3Ejer_5_1", and position 12 stores the first z entry, tagged "Dia3Ejer_5_5_z". A
     * position outside 0 to 53 would throw from wordsList.get.
     */
    @Override
    public void itemClicked(View view, int position) {

        //Obtiene el objeto de la palabra
        Word word = wordsList.get(position);

        //Obtiene los datos individuales para cada palabra
        int word3 = word.getWord();
        int pos3 = word.getPartOfSpeech();
        String gif3 = word.getGif();
        int texto3 = word.getTexto();
        String editText3 = word.getEditText();
        String video3 = word.getVideo();

        //Almacena los datos en las sp individuales
        mEditor = mSharedPreferences.edit();
        // The keys are the same on every click, so each tap overwrites the previous exercise and
        // only the latest one is kept.
        mEditor.putInt("word", word3);
        mEditor.putInt("pos", pos3);
        mEditor.putString("gif", gif3);
        mEditor.putInt("texto", texto3);
        mEditor.putString("editText", editText3);
        mEditor.putString("video", video3);
        // commit writes to storage synchronously before returning, so all six values are saved
        // before WordActivity is started on the next lines.
        mEditor.commit();

        //Inicia el activity de la palabra
        Intent intent = new Intent(getContext(), WordActivity.class);
        // No extras are put on the intent, so the exercise reaches WordActivity only through the
        // values just committed to "spWords".
        startActivity(intent);
    }

    /**
     * Appends 54 fixed entries in display order: 12 trx entries followed by 42 z entries, all with
     * the same R.string.musculo_6 resource. The order matters because itemClicked looks entries up
     * by position, so inserting or moving one shifts which exercise every later row opens.
     */
    private void prepareWordsList() {

        // In the trx entries the same string resource is passed as both the second and the fifth
        // argument, while the z entries below use a separate Desc_ resource in the fifth place.
        Word word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "Dia3Ejer_5_1");
        wordsList.add(word);

        Word word2 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07,
                "Dia3Ejer_5_2");
        wordsList.add(word2);

        Word word3 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08,
                "Dia3Ejer_5_3");
        wordsList.add(word3);

        Word word4 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09,
                "Dia3Ejer_5_4");
        wordsList.add(word4);

        Word word5 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10,
                "Dia3Ejer_5_5");
        wordsList.add(word5);

        Word word6 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12,
                "Dia3Ejer_5_6");
        wordsList.add(word6);

        Word word7 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13,
                "Dia3Ejer_5_7");
        wordsList.add(word7);

        Word word8 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14,
                "Dia3Ejer_5_8");
        wordsList.add(word8);

        Word word9 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15,
                "Dia3Ejer_5_9");
        wordsList.add(word9);

        Word word10 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16,
                "Dia3Ejer_5_10");
        wordsList.add(word10);

        Word word11 = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25,
                "Dia3Ejer_5_11");
        wordsList.add(word11);

        Word word12 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26,
                "Dia3Ejer_5_12");
        wordsList.add(word12);


        // The z entries' last argument follows the pattern "Dia3Ejer_5_<n>_z", with n running from
        // 5 for this entry to 46 for the last one.
        Word word13= new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01,
                "Dia3Ejer_5_5_z");
        wordsList.add(word13);

        Word word14= new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07,
                "Dia3Ejer_5_6_z");
        wordsList.add(word14);

        Word word15= new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15,
                "Dia3Ejer_5_7_z");
        wordsList.add(word15);

        Word word16= new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19,
                "Dia3Ejer_5_8_z");
        wordsList.add(word16);

        Word word17= new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22,
                "Dia3Ejer_5_9_z");
        wordsList.add(word17);

        Word word18= new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32,
                "Dia3Ejer_5_10_z");
        wordsList.add(word18);

        Word word19= new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34,
                "Dia3Ejer_5_11_z");
        wordsList.add(word19);

        Word word20= new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41,
                "Dia3Ejer_5_12_z");
        wordsList.add(word20);

        Word word21= new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42,
                "Dia3Ejer_5_13_z");
        wordsList.add(word21);

        Word word22= new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43,
                "Dia3Ejer_5_14_z");
        wordsList.add(word22);

        Word word23= new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44,
                "Dia3Ejer_5_15_z");
        wordsList.add(word23);

        Word word24= new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48,
                "Dia3Ejer_5_16_z");
        wordsList.add(word24);

        Word word25= new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49,
                "Dia3Ejer_5_17_z");
        wordsList.add(word25);

        Word word26= new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52,
                "Dia3Ejer_5_18_z");
        wordsList.add(word26);

        Word word27= new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53,
                "Dia3Ejer_5_19_z");
        wordsList.add(word27);

        Word word28= new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54,
                "Dia3Ejer_5_20_z");
        wordsList.add(word28);

        Word word29= new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56,
                "Dia3Ejer_5_21_z");
        wordsList.add(word29);

        Word word30= new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57,
                "Dia3Ejer_5_22_z");
        wordsList.add(word30);

        Word word31= new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59,
                "Dia3Ejer_5_23_z");
        wordsList.add(word31);

        Word word32= new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60,
                "Dia3Ejer_5_24_z");
        wordsList.add(word32);

        Word word33= new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61,
                "Dia3Ejer_5_25_z");
        wordsList.add(word33);

        Word word34= new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63,
                "Dia3Ejer_5_26_z");
        wordsList.add(word34);

        Word word35= new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64,
                "Dia3Ejer_5_27_z");
        wordsList.add(word35);

        Word word36= new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73,
                "Dia3Ejer_5_28_z");
        wordsList.add(word36);

        Word word37= new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75,
                "Dia3Ejer_5_29_z");
        wordsList.add(word37);

        Word word38= new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79,
                "Dia3Ejer_5_30_z");
        wordsList.add(word38);

        Word word39= new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83,
                "Dia3Ejer_5_31_z");
        wordsList.add(word39);

        Word word40= new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92,
                "Dia3Ejer_5_32_z");
        wordsList.add(word40);

        Word word41= new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93,
                "Dia3Ejer_5_33_z");
        wordsList.add(word41);

        Word word42= new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94,
                "Dia3Ejer_5_34_z");
        wordsList.add(word42);

        Word word43= new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95,
                "Dia3Ejer_5_35_z");
        wordsList.add(word43);

        Word word44= new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96,
                "Dia3Ejer_5_36_z");
        wordsList.add(word44);

        Word word45= new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97,
                "Dia3Ejer_5_37_z");
        wordsList.add(word45);

        Word word46= new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98,
                "Dia3Ejer_5_38_z");
        wordsList.add(word46);

        Word word47= new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99,
                "Dia3Ejer_5_39_z");
        wordsList.add(word47);

        Word word48= new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100,
                "Dia3Ejer_5_40_z");
        wordsList.add(word48);

        Word word49= new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101,
                "Dia3Ejer_5_41_z");
        wordsList.add(word49);

        Word word50= new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102,
                "Dia3Ejer_5_42_z");
        wordsList.add(word50);

        Word word51= new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103,
                "Dia3Ejer_5_43_z");
        wordsList.add(word51);

        Word word52= new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104,
                "Dia3Ejer_5_44_z");
        wordsList.add(word52);

        Word word53= new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105,
                "Dia3Ejer_5_45_z");
        wordsList.add(word53);

        // This is the 54th and last entry, so the valid tap positions run from 0 to 53.
        Word word54= new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106,
                "Dia3Ejer_5_46_z");
        wordsList.add(word54);

    }

    /**
     * Public constant; in this class its only use is the addTestDevice call in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private void setUpBottomBanner() {
        // addTestDevice marks requests made from the device with this ID as test requests. The
        // request is built and loadAd is called as soon as the view is inflated.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and its two overridden callbacks
        // take no action.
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
        // mBottomBanner is assigned only in onCreateView, so this check skips the call when the
        // view was never created.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView here matches the resume call in onResume, so both follow the
        // fragment's visibility.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy is called on the AdView when the fragment itself is destroyed, and is skipped
        // when the banner was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
