/*
 * Builds a fragment that shows a single-column list of exercise entries and loads a banner ad.
 * onCreateView inflates the layout, starts the ad, wires the list's RecyclerView to a
 * RecyclerAdapter5 over wordsList, and then fills that list with hard-coded Word entries. When a
 * row is tapped, the adapter calls back into itemClicked, which copies that entry's fields into
 * the "spWords" preferences file and opens WordActivity with a plain Intent. The lifecycle
 * overrides forward resume, pause and destroy to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter as its ClickListener, so row taps arrive in itemClicked with
 * the tapped row's position.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener{

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner's request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3" ;
    private AdView mBottomBanner;
    /**
     * Replaced with a new editor on every tap; it is only used inside itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    RecyclerAdapter5 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Row order in this list is the position the adapter reports, so itemClicked can index it
     * directly.
     */
    private List<Word> wordsList;
    /**
     * Opened in onCreateView; itemClicked depends on it being set before any row can be tapped.
     */
    private android.content.SharedPreferences mSharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated view is not attached to the container, because the fragment manager adds
        // the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);


        // Find the ad view
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // Runs before the list is built, so the ad request is already sent while the rows are
        // still being set up.
        setUpBottomBanner();

        // Mode 0 is Context.MODE_PRIVATE; every tap writes into this same "spWords" file.
        mSharedPreferences= getActivity().getSharedPreferences("spWords", 0);
        wordsList= new ArrayList<>();

        mRecyclerView=(RecyclerView) rootView.findViewById(R.id.reciclador);
        // The adapter is given wordsList while it is still empty; prepareWordsList fills it at the
        // end of this method.
        mRecyclerAdapter = new RecyclerAdapter5(getContext(),wordsList);
        // Tells RecyclerView that adapter changes do not resize the view itself, so it can skip a
        // full relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so it lays rows out like a vertical
        // list.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager1);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //Rellenado la lista de Palabras
        prepareWordsList();
        // At this point wordsList holds every entry added by prepareWordsList.
        return rootView;
    }


    @Override
    public void itemClicked(View view, int position) {
        // The position must be between 0 and wordsList.size() - 1, otherwise get throws
        // IndexOutOfBoundsException; with the 54 entries added below, valid positions are 0 to 53.
        Word word = wordsList.get(position);
        // Each getter's value is stored under its own key: getWord under "word", getPartOfSpeech
        // under "pos", getGif under "gif", getTexto under "texto", getEditText under "editText"
        // and getVideo under "video".
        int wordId = word.getWord();
        int pos = word.getPartOfSpeech();
        String gif =  word.getGif();
        int texto1 =  word.getTexto();
        String text =  word.getEditText();
        String video=  word.getVideo();

        mEditor = mSharedPreferences.edit();
        // Keys are overwritten on each tap, so the file only ever holds the most recently tapped
        // entry.
        mEditor.putInt("word",wordId );
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto1);
        mEditor.putString("editText", text);
        mEditor.putString("video", video);
        // commit writes synchronously, so all six values are stored before startActivity runs
        // below.
        mEditor.commit();
        // The Intent carries no extras; the tapped entry is passed on only through the preferences
        // written above.
        Intent irPalabra= new Intent(getContext(), WordActivity.class);
        startActivity(irPalabra);

    }

    /**
     * Adds entries in display order, so a row's position is its index in this sequence, from the
     * first entry at 0 to the last at 53. Every entry passes R.string.musculo_6 as its third
     * argument and a file name ending in ".gif" as its fourth.
     */
    private void prepareWordsList (){
        // Create a list of words
        Word word=new Word("k7OD8v9VTC8",R.string.trx_06,R.string.musculo_6,"trx_06.gif", R.string.trx_06, "Dia4Ejer_5_1");
        // The local variable is reused, but each constructor call creates a new object, so the
        // list holds separate Word instances.
        wordsList.add(word);

        // In the first twelve entries, the same resource id is passed as both the second and the
        // fifth argument, for example R.string.trx_07 twice here.
        word=new Word("s-ImSgX1Fl4", R.string.trx_07,R.string.musculo_6,"trx_07.gif", R.string.trx_07, "Dia4Ejer_5_2");
        wordsList.add(word);

        word=new Word("puC1GZkIyxA", R.string.trx_08,R.string.musculo_6,"trx_08.gif", R.string.trx_08, "Dia4Ejer_5_3");
        wordsList.add(word);

        word=new Word("YzOvnvRDBLQ", R.string.trx_09,R.string.musculo_6,"trx_09.gif", R.string.trx_09, "Dia4Ejer_5_4");
        wordsList.add(word);

        word=new Word("X4llxIUyG6s", R.string.trx_10,R.string.musculo_6,"trx_10.gif", R.string.trx_10, "Dia4Ejer_5_5");
        wordsList.add(word);

        word=new Word("0ClPx1LCoBg", R.string.trx_12,R.string.musculo_6,"trx_12.gif", R.string.trx_12, "Dia4Ejer_5_6");
        wordsList.add(word);

        word=new Word("q9oUsnOHtME", R.string.trx_13,R.string.musculo_6,"trx_13.gif", R.string.trx_13, "Dia4Ejer_5_7");
        wordsList.add(word);

        word=new Word("fb1c0VB7pAc", R.string.trx_14,R.string.musculo_6,"trx_14.gif", R.string.trx_14, "Dia4Ejer_5_8");
        wordsList.add(word);

        word=new Word("1vX7DHlMyOo", R.string.trx_15,R.string.musculo_6,"trx_15.gif", R.string.trx_15, "Dia4Ejer_5_9");
        wordsList.add(word);

        word=new Word("1KuN8DEI60E", R.string.trx_16,R.string.musculo_6,"trx_16.gif", R.string.trx_16, "Dia4Ejer_5_10");
        wordsList.add(word);

        word=new Word("UH_BNBmGvnc", R.string.trx_25,R.string.musculo_6,"trx_25.gif", R.string.trx_25, "Dia4Ejer_5_11");
        wordsList.add(word);

        word=new Word("UzcNo31MqDY", R.string.trx_26,R.string.musculo_6,"trx_26.gif", R.string.trx_26, "Dia4Ejer_5_12");
        wordsList.add(word);

        // From here on, the fifth argument is a separate Desc_ resource that matches the second,
        // as with R.string.z01 and R.string.Desc_z01, and the last string ends in "_z".
        word=new Word("qcRAk5ydfu0", R.string.z01,R.string.musculo_6,"z01.gif", R.string.Desc_z01, "Dia4Ejer_5_5_z");
        wordsList.add(word);

        word=new Word("HPfyY8XATxo", R.string.z07,R.string.musculo_6,"z07.gif", R.string.Desc_z07, "Dia4Ejer_5_6_z");
        wordsList.add(word);

        word=new Word("SzlE8B9SV6U", R.string.z15,R.string.musculo_6,"z15.gif", R.string.Desc_z15, "Dia4Ejer_5_7_z");
        wordsList.add(word);

        word=new Word("huQF5U68EGE", R.string.z19,R.string.musculo_6,"z19.gif", R.string.Desc_z19, "Dia4Ejer_5_8_z");
        wordsList.add(word);

        word=new Word("8DfxDglAL5Y", R.string.z22,R.string.musculo_6,"z22.gif", R.string.Desc_z22, "Dia4Ejer_5_9_z");
        wordsList.add(word);

        word=new Word("PCZJbQdYpsI", R.string.z32,R.string.musculo_6,"z32.gif", R.string.Desc_z32, "Dia4Ejer_5_10_z");
        wordsList.add(word);

        word=new Word("3HQdnyGzHEU", R.string.z34,R.string.musculo_6,"z34.gif", R.string.Desc_z34, "Dia4Ejer_5_11_z");
        wordsList.add(word);

        word=new Word("dfI5p6mjDFo", R.string.z41,R.string.musculo_6,"z41.gif", R.string.Desc_z41, "Dia4Ejer_5_12_z");
        wordsList.add(word);

        word=new Word("KM56YRZ-RJ8", R.string.z42,R.string.musculo_6,"z42.gif", R.string.Desc_z42, "Dia4Ejer_5_13_z");
        wordsList.add(word);

        word=new Word("4h8Kr1iYGqs", R.string.z43,R.string.musculo_6,"z43.gif", R.string.Desc_z43, "Dia4Ejer_5_14_z");
        wordsList.add(word);

        word=new Word("47MsLuknI1w", R.string.z44,R.string.musculo_6,"z44.gif", R.string.Desc_z44, "Dia4Ejer_5_15_z");
        wordsList.add(word);

        word=new Word("8BLeDR1QCwc", R.string.z48,R.string.musculo_6,"z48.gif", R.string.Desc_z48, "Dia4Ejer_5_16_z");
        wordsList.add(word);

        word=new Word("P7nsub4t6AE", R.string.z49,R.string.musculo_6,"z49.gif", R.string.Desc_z49, "Dia4Ejer_5_17_z");
        wordsList.add(word);

        word=new Word("E0H8ps7zvb8", R.string.z52,R.string.musculo_6,"z52.gif", R.string.Desc_z52, "Dia4Ejer_5_18_z");
        wordsList.add(word);

        word=new Word("aKRixbyS1wE", R.string.z53,R.string.musculo_6,"z53.gif", R.string.Desc_z53, "Dia4Ejer_5_19_z");
        wordsList.add(word);

        word=new Word("8ZT4m47m0bU", R.string.z54,R.string.musculo_6,"z54.gif", R.string.Desc_z54, "Dia4Ejer_5_20_z");
        wordsList.add(word);

        word=new Word("PefclAK8zFk", R.string.z56,R.string.musculo_6,"z56.gif", R.string.Desc_z56, "Dia4Ejer_5_21_z");
        wordsList.add(word);

        word=new Word("MqFVcLfKbnI", R.string.z57,R.string.musculo_6,"z57.gif", R.string.Desc_z57, "Dia4Ejer_5_22_z");
        wordsList.add(word);

        word=new Word("diViHOkOZyg", R.string.z59,R.string.musculo_6,"z59.gif", R.string.Desc_z59, "Dia4Ejer_5_23_z");
        wordsList.add(word);

        word=new Word("dfI5p6mjDFo", R.string.z60,R.string.musculo_6,"z60.gif", R.string.Desc_z60, "Dia4Ejer_5_24_z");
        wordsList.add(word);

        word=new Word("KM56YRZ-RJ8", R.string.z61,R.string.musculo_6,"z61.gif", R.string.Desc_z61, "Dia4Ejer_5_25_z");
        wordsList.add(word);

        word=new Word("W-whbDygCLM", R.string.z63,R.string.musculo_6,"z63.gif", R.string.Desc_z63, "Dia4Ejer_5_26_z");
        wordsList.add(word);

        word=new Word("kJTcAzsC1Go", R.string.z64,R.string.musculo_6,"z64.gif", R.string.Desc_z64, "Dia4Ejer_5_27_z");
        wordsList.add(word);

        word=new Word("CfPpScpPQVc", R.string.z73,R.string.musculo_6,"z73.gif", R.string.Desc_z73, "Dia4Ejer_5_28_z");
        wordsList.add(word);

        word=new Word("sFNgGBd9M7w", R.string.z75,R.string.musculo_6,"z75.gif", R.string.Desc_z75, "Dia4Ejer_5_29_z");
        wordsList.add(word);

        word=new Word("p4_2zLcvmLY", R.string.z79,R.string.musculo_6,"z79.gif", R.string.Desc_z79, "Dia4Ejer_5_30_z");
        wordsList.add(word);

        word=new Word("gRpViqO-H6M", R.string.z83,R.string.musculo_6,"z83.gif", R.string.Desc_z83, "Dia4Ejer_5_31_z");
        wordsList.add(word);

        word=new Word("-yK3pmNJ6eI", R.string.z92,R.string.musculo_6,"z92.gif", R.string.Desc_z92, "Dia4Ejer_5_32_z");
        wordsList.add(word);

        word=new Word("Q2eWSg5oHZw", R.string.z93,R.string.musculo_6,"z93.gif", R.string.Desc_z93, "Dia4Ejer_5_33_z");
        wordsList.add(word);

        word=new Word("CtCXpxIJpZs", R.string.z94,R.string.musculo_6,"z94.gif", R.string.Desc_z94, "Dia4Ejer_5_34_z");
        wordsList.add(word);

        word=new Word("GvXwMoOGGiE", R.string.z95,R.string.musculo_6,"z95.gif", R.string.Desc_z95, "Dia4Ejer_5_35_z");
        wordsList.add(word);

        word=new Word("R99ADR9aIxI", R.string.z96,R.string.musculo_6,"z96.gif", R.string.Desc_z96, "Dia4Ejer_5_36_z");
        wordsList.add(word);

        word=new Word("gcFTKTqT-1Y", R.string.z97,R.string.musculo_6,"z97.gif", R.string.Desc_z97, "Dia4Ejer_5_37_z");
        wordsList.add(word);

        word=new Word("sMMFQFeQhh8", R.string.z98,R.string.musculo_6,"z98.gif", R.string.Desc_z98, "Dia4Ejer_5_38_z");
        wordsList.add(word);

        word=new Word("eEH107-AsGI", R.string.z99,R.string.musculo_6,"z99.gif", R.string.Desc_z99, "Dia4Ejer_5_39_z");
        wordsList.add(word);

        word=new Word("v_vhmbfQRcE", R.string.z100,R.string.musculo_6,"z100.gif", R.string.Desc_z100, "Dia4Ejer_5_40_z");
        wordsList.add(word);

        word=new Word("zZxMxLtjVgI", R.string.z101,R.string.musculo_6,"z101.gif", R.string.Desc_z101, "Dia4Ejer_5_41_z");
        wordsList.add(word);

        word=new Word("qWGC6RQJqGk", R.string.z102,R.string.musculo_6,"z102.gif", R.string.Desc_z102, "Dia4Ejer_5_42_z");
        wordsList.add(word);

        word=new Word("DILcloQLjns", R.string.z103,R.string.musculo_6,"z103.gif", R.string.Desc_z103, "Dia4Ejer_5_43_z");
        wordsList.add(word);

        word=new Word("ee5gWZl_jPw", R.string.z104,R.string.musculo_6,"z104.gif", R.string.Desc_z104, "Dia4Ejer_5_44_z");
        wordsList.add(word);

        word=new Word("Yas0kF33MVE", R.string.z105,R.string.musculo_6,"z105.gif", R.string.Desc_z105, "Dia4Ejer_5_45_z");
        wordsList.add(word);

        // This is the last entry, at index 53; anything added after it appears at the end of the
        // list.
        word=new Word("iZVyrm-bR1Y", R.string.z106,R.string.musculo_6,"z106.gif", R.string.Desc_z106, "Dia4Ejer_5_46_z");
        wordsList.add(word);
    }

    /**
     * Sets up the banner at the bottom of the screen.
     */
    private void setUpBottomBanner() {

        // The builder takes the DEVICE_ID constant as a test device before building the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // loadAd returns at once, and the ad arrives later on its own.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events have no effect in this fragment.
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
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set only in onCreateView, so the null check covers lifecycle calls that
        // come before any view has been created.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever the fragment pauses, the reverse of the resume call in
            // onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the banner once the fragment itself is destroyed, after super.onDestroy has
            // run.
            mBottomBanner.destroy();
        }
    }

}
