/*
 * Fragment that inflates a layout holding a banner ad and a RecyclerView, fills a one-column list
 * with 21 fixed Word entries, and on a click copies the chosen entry's fields into the "spWords"
 * shared preferences before starting WordActivity. onCreateView wires the parts in order: banner
 * lookup and ad load, preferences handle, empty list, adapter with this fragment as click
 * listener, then the list contents. itemClicked indexes wordsList by the clicked position, so the
 * list must keep the same entries in the same order the adapter shows. The banner is resumed,
 * paused and destroyed from the matching fragment callbacks.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1;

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
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the adapter's ClickListener lets onCreateView register this fragment through
 * setListener(this), which is how itemClicked gets called.
 */
public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener  {

    private Context mContext;
    RecyclerAdapter6 mRecyclerAdapter;
    /**
     * Same list object handed to the adapter, so an index here matches the position the adapter
     * reports to itemClicked.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;

    /**
     * Opened in onCreateView and used only in itemClicked, so a click before the view exists would
     * find it null.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    // AdMob Bottom Banner
    private AdView mBottomBanner;
    // Test Banner
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // AdMob Bottom Banner
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because setUpBottomBanner dereferences mBottomBanner
        // without a null check.
        setUpBottomBanner();

        // Shared Preferences for sending to other Activities
        mSharedPreferences = getActivity().getSharedPreferences("spWords", 0);

        // A fresh list on every onCreateView, so a recreated view rebuilds the 21 entries instead
        // of appending a second copy to the old ones.
        wordsList = new ArrayList<>();

        // get reference to the views
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);

        // list of words
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);

        // vertical RecyclerView
        // keep RecyclerView items at a fixed size
        mRecyclerView.setHasFixedSize(true);

        // listen for clicks
        mRecyclerAdapter.setListener(this);
        // The click listener was set on the adapter before it is attached below, so no row can be
        // bound without a listener in place.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 1 column
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        // set the adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // add list items
        prepareWordsList();

        // prepareWordsList ran after setAdapter with no notify call; the rows come from the same
        // wordsList object the adapter was built with.
        return view;
    }

    // listen for item clicks
    @Override
    public void itemClicked(View view, int position) {
        // get the clicked word
        Word w = wordsList.get(position);

        // get word, part of speech, gif, text, edit text key and video
        int word = w.getWord();
        // Four of the six fields are read the same way for every row; for the trx entries word and
        // texto hold the same resource id, for example R.string.trx_02 in both.
        int pos = w.getPartOfSpeech();
        String gif = w.getGif();
        int texto = w.getTexto();
        String editText = w.getEditText();
        String video = w.getVideo();

        // store the selection in shared preferences for WordActivity
        mEditor = mSharedPreferences.edit();
        // Every fragment that uses "spWords" writes these same keys, so each click overwrites the
        // previous selection rather than adding to it.
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously before returning, so the values are already stored when
        // startActivity below launches WordActivity.
        mEditor.commit();

        // open WordActivity
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    // add items to the wordsList
    private void prepareWordsList() {
        // parameters: video id, int word, int part of speech, gif file, int text, edit text key

        Word i = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_7, "trx_02.gif",R.string.trx_02, "Dia1Ejer_6_1");
        // Each entry passes the part-of-speech slot R.string.musculo_7 and an edit text key unique
        // within this list; the first nine keys run Dia1Ejer_6_1 to Dia1Ejer_6_9.
        wordsList.add(i);

        i = new Word("71elshiqis0",R.string.trx_03, R.string.musculo_7, "trx_03.gif",R.string.trx_03, "Dia1Ejer_6_2");
        wordsList.add(i);

        i = new Word("q9oUsnOHtME",R.string.trx_13, R.string.musculo_7, "trx_13.gif",R.string.trx_13, "Dia1Ejer_6_3");
        wordsList.add(i);

        i = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_7, "trx_14.gif",R.string.trx_14, "Dia1Ejer_6_4");
        wordsList.add(i);

        i = new Word("1KuN8DEI60E",R.string.trx_16, R.string.musculo_7, "trx_16.gif",R.string.trx_16, "Dia1Ejer_6_5");
        wordsList.add(i);

        i = new Word("bbwHnc35guY",R.string.trx_17, R.string.musculo_7, "trx_17.gif",R.string.trx_17, "Dia1Ejer_6_6");
        wordsList.add(i);

        i = new Word("wh105gSfmVI",R.string.trx_18, R.string.musculo_7, "trx_18.gif",R.string.trx_18, "Dia1Ejer_6_7");
        wordsList.add(i);

        i = new Word("llKOsz8iqDg",R.string.trx_22, R.string.musculo_7, "trx_22.gif",R.string.trx_22, "Dia1Ejer_6_8");
        wordsList.add(i);

        i = new Word("PpHk_idgmws",R.string.trx_24, R.string.musculo_7, "trx_24.gif",R.string.trx_24, "Dia1Ejer_6_9");
        wordsList.add(i);

        // From here the twelve z entries take their text from a separate Desc_ resource instead of
        // repeating the word id, and their keys continue at Dia1Ejer_6_15 through Dia1Ejer_6_26.
        i = new Word("sNKyT22Drak",R.string.z02, R.string.musculo_7, "z02.gif",R.string.Desc_z02, "Dia1Ejer_6_15");
        wordsList.add(i);

        i = new Word("x08sjIS7Q-Y",R.string.z03, R.string.musculo_7, "z03.gif",R.string.Desc_z03, "Dia1Ejer_6_16");
        wordsList.add(i);

        i = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_7, "z08.gif",R.string.Desc_z08, "Dia1Ejer_6_17");
        wordsList.add(i);

        i = new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_7, "z15.gif",R.string.Desc_z15, "Dia1Ejer_6_18");
        wordsList.add(i);

        i = new Word("8DfxDglAL5Y",R.string.z22, R.string.musculo_7, "z22.gif",R.string.Desc_z22, "Dia1Ejer_6_19");
        wordsList.add(i);

        i = new Word("3HQdnyGzHEU",R.string.z34, R.string.musculo_7, "z34.gif",R.string.Desc_z34, "Dia1Ejer_6_20");
        wordsList.add(i);

        i = new Word("rOk4p4_Rjdc",R.string.z88, R.string.musculo_7, "z88.gif",R.string.Desc_z88, "Dia1Ejer_6_21");
        wordsList.add(i);

        i = new Word("io7QFa_4zgk",R.string.z89, R.string.musculo_7, "z89.gif",R.string.Desc_z89, "Dia1Ejer_6_22");
        wordsList.add(i);

        i = new Word("z53Hkzkpvic",R.string.z91, R.string.musculo_7, "z91.gif",R.string.Desc_z91, "Dia1Ejer_6_23");
        wordsList.add(i);

        i = new Word("Q2eWSg5oHZw",R.string.z93, R.string.musculo_7, "z93.gif",R.string.Desc_z93, "Dia1Ejer_6_24");
        wordsList.add(i);

        i = new Word("zZxMxLtjVgI",R.string.z101, R.string.musculo_7, "z101.gif",R.string.Desc_z101, "Dia1Ejer_6_25");
        wordsList.add(i);

        i = new Word("Yas0kF33MVE",R.string.z105, R.string.musculo_7, "z105.gif",R.string.Desc_z105, "Dia1Ejer_6_26");
        wordsList.add(i);
     }

    /**
     * Runs once per onCreateView, so each new view builds a fresh request and loads a new ad into
     * its own AdView.
     */
    private void setUpBottomBanner() {
        // Build Ad Request with the test device
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //  Load Bottom Banner
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd and both callbacks are empty, so loading or
        // closing an ad changes nothing in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        // Call only when an ad is finished loading
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the fragment being resumed before onCreateView has assigned the
        // banner.
        if (mBottomBanner != null) {
            // Resume Bottom Banner Ad
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView here mirrors the resume in onResume, keeping the banner's state in
        // step with the fragment.
        if (mBottomBanner != null) {
            // Pause Bottom Banner Ad
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up
        if (mBottomBanner != null) {
            // The banner is released in onDestroy, not onDestroyView, and the null check covers a
            // fragment whose view was never created.
            mBottomBanner.destroy();
        }
    }

}
