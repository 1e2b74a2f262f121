/*
 * Shows a fixed list of Word entries in a one-column RecyclerView, plus a banner ad, and hands a
 * tapped entry to WordActivity through shared preferences. onCreateView inflates the layout,
 * starts the ad request, and wires RecyclerAdapter5 to the wordsList that prepareWordsList then
 * fills. It also registers this fragment as the adapter's click listener. On a click, itemClicked
 * reads that Word's fields, writes them under fixed keys in the "spWords" preferences file, and
 * then starts WordActivity with an Intent that carries no extras. The lifecycle overrides forward
 * resume, pause and destroy to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia2;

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
import com.veldanex.workoutsuspension.MiRutina.Dia2.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerAdapter5.ClickListener so the adapter can call itemClicked with the tapped
 * row's position; the link is made by setListener in onCreateView.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener{

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Backing list for the adapter and the lookup source for clicks; onCreateView creates it anew
     * before filling it, so a recreated view gets one fresh set of entries rather than appended
     * duplicates.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a new editor from mSharedPreferences on every click.
     */
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    RecyclerAdapter5 mRecyclerAdapter;
    private Context mContext;

    /**
     * Empty public no-argument constructor, which the fragment framework needs in order to
     * re-instantiate the fragment, for example after a configuration change.
     */
    public MiRutina1Frag5() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate el layout  para este fragmento
        View rootView1 = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // AdMob ad (banner)
        mBottomBanner = (AdView) rootView1.findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above first, because setUpBottomBanner
        // dereferences it to load the ad.
        setUpBottomBanner();

        // getActivity() is non-null here because onCreateView runs while the fragment is attached;
        // itemClicked writes into this "spWords" file, so any reader of those values must open the
        // same name.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", getActivity().MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) rootView1.findViewById(R.id.reciclador);
        // The adapter receives the wordsList reference while it is still empty; prepareWordsList
        // fills it later in this method, before the view is returned.
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);
        // Declares that changes to the adapter's items do not change the RecyclerView's own size,
        // which lets it skip relayout of itself on such changes.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 lays the items out as a single column, one
        // row per Word.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Rows appear in the order entries are added here, and that is also the index order
        // itemClicked uses to look them up.
        prepareWordsList();
        return rootView1;
    }

    // click
    @Override
    public void itemClicked(View view, int position) {
        // position must be a valid index into wordsList, 0 to 53 for the entries added in
        // prepareWordsList; the lookup assumes the adapter reports positions in wordsList order.
        Word word = wordsList.get(position);
        int idWord = word.getWord();
        int idPos = word.getPartOfSpeech();
        String gif = word.getGif();
        int idTexto = word.getTexto();
        String idEditText = word.getEditText();
        String Video = word.getVideo();

        // Each click overwrites the same six keys, so the file holds only the most recently tapped
        // Word's values.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", idWord);
        mEditor.putInt("pos", idPos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", idTexto);
        mEditor.putString("editText", idEditText);
        mEditor.putString("video", Video);

        // commit() writes synchronously and returns before startActivity runs, so the values are
        // persisted before WordActivity is launched.
        mEditor.commit();
        // The Intent carries no extras; the tapped Word's data travels through the preferences
        // written above.
        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Appends 54 hard-coded entries in display order, each with R.string.musculo_6 as third
     * argument. The first twelve pass the same trx_ resource as second and fifth arguments, with
     * keys Dia2Ejer_5_1 to Dia2Ejer_5_12. The remaining forty-two pass a z resource and its
     * matching Desc_ resource, with keys ending in _z. It appends without clearing, so it relies
     * on wordsList having just been created.
     */
    private void prepareWordsList() {

        Word word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "Dia2Ejer_5_1"); wordsList.add(word);
        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07, "Dia2Ejer_5_2"); wordsList.add(word);
        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08, "Dia2Ejer_5_3"); wordsList.add(word);
        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09, "Dia2Ejer_5_4"); wordsList.add(word);
        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10, "Dia2Ejer_5_5"); wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12, "Dia2Ejer_5_6"); wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13, "Dia2Ejer_5_7"); wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14, "Dia2Ejer_5_8"); wordsList.add(word);
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15, "Dia2Ejer_5_9"); wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16, "Dia2Ejer_5_10"); wordsList.add(word);
        word = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25, "Dia2Ejer_5_11"); wordsList.add(word);
        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26, "Dia2Ejer_5_12"); wordsList.add(word);

        // This first z entry lands at position 12, right after the twelve trx entries at positions
        // 0 to 11.
        word = new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01, "Dia2Ejer_5_5_z"); wordsList.add(word);
        word = new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07, "Dia2Ejer_5_6_z"); wordsList.add(word);
        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15, "Dia2Ejer_5_7_z"); wordsList.add(word);
        word = new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19, "Dia2Ejer_5_8_z"); wordsList.add(word);
        word = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22, "Dia2Ejer_5_9_z"); wordsList.add(word);
        word = new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32, "Dia2Ejer_5_10_z"); wordsList.add(word);

        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34, "Dia2Ejer_5_11_z"); wordsList.add(word);
        word = new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41, "Dia2Ejer_5_12_z"); wordsList.add(word);
        word = new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42, "Dia2Ejer_5_13_z"); wordsList.add(word);
        word = new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43, "Dia2Ejer_5_14_z"); wordsList.add(word);
        word = new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44, "Dia2Ejer_5_15_z"); wordsList.add(word);
        word = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48, "Dia2Ejer_5_16_z"); wordsList.add(word);
        word = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49, "Dia2Ejer_5_17_z"); wordsList.add(word);

        word = new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52, "Dia2Ejer_5_18_z"); wordsList.add(word);
        word = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53, "Dia2Ejer_5_19_z"); wordsList.add(word);
        word = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54, "Dia2Ejer_5_20_z"); wordsList.add(word);
        word = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56, "Dia2Ejer_5_21_z"); wordsList.add(word);
        word = new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57, "Dia2Ejer_5_22_z"); wordsList.add(word);
        word = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59, "Dia2Ejer_5_23_z"); wordsList.add(word);
        word = new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60, "Dia2Ejer_5_24_z"); wordsList.add(word);

        word = new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61, "Dia2Ejer_5_25_z"); wordsList.add(word);
        word = new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63, "Dia2Ejer_5_26_z"); wordsList.add(word);
        word = new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64, "Dia2Ejer_5_27_z"); wordsList.add(word);
        word = new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73, "Dia2Ejer_5_28_z"); wordsList.add(word);
        word = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75, "Dia2Ejer_5_29_z"); wordsList.add(word);
        word = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79, "Dia2Ejer_5_30_z"); wordsList.add(word);
        word = new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83, "Dia2Ejer_5_31_z"); wordsList.add(word);

        word = new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92, "Dia2Ejer_5_32_z"); wordsList.add(word);
        word = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93, "Dia2Ejer_5_33_z"); wordsList.add(word);
        word = new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94, "Dia2Ejer_5_34_z"); wordsList.add(word);
        word = new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95, "Dia2Ejer_5_35_z"); wordsList.add(word);
        word = new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96, "Dia2Ejer_5_36_z"); wordsList.add(word);
        word = new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97, "Dia2Ejer_5_37_z"); wordsList.add(word);
        word = new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98, "Dia2Ejer_5_38_z"); wordsList.add(word);

        // Last eight entries, positions 46 to 53; the final one added sits at index 53, which is
        // wordsList.size() - 1.
        word = new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99, "Dia2Ejer_5_39_z"); wordsList.add(word);
        word = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100, "Dia2Ejer_5_40_z"); wordsList.add(word);
        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101, "Dia2Ejer_5_41_z"); wordsList.add(word);
        word = new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102, "Dia2Ejer_5_42_z"); wordsList.add(word);
        word = new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103, "Dia2Ejer_5_43_z"); wordsList.add(word);
        word = new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104, "Dia2Ejer_5_44_z"); wordsList.add(word);
        word = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105, "Dia2Ejer_5_45_z"); wordsList.add(word);
        word = new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106, "Dia2Ejer_5_46_z"); wordsList.add(word);
        
    }

    private void setUpBottomBanner(){
        // Builds a request that lists DEVICE_ID through addTestDevice, then starts loading it into
        // the banner found in onCreateView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty, so load and close events trigger no action in this
        // fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where onCreateView has not run, since mBottomBanner is
        // only assigned there; resume() restarts the banner's paused work.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the banner's work is paused whenever the fragment pauses, guarded the
        // same way against a banner that was never assigned.
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner when the fragment itself is destroyed; the field still points to the
        // destroyed view until a later onCreateView assigns a new one.
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
}
