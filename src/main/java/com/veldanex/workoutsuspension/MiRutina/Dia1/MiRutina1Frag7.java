/*
 * Fragment that inflates a layout with a banner ad and a RecyclerView, lists 42 fixed Word entries
 * in a single column, and on a click stores that entry's six fields in the "spWords" shared
 * preferences and then opens WordActivity. onCreateView sets things up in a fixed order: banner
 * lookup and ad load, preferences handle, empty list, adapter with this fragment as listener,
 * layout manager, adapter attachment, then the entries. The click handler looks up the row by
 * adapter position in wordsList, so both must hold the same entries in the same order. Banner
 * pause, resume and destroy follow the fragment lifecycle callbacks.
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
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acting as the adapter's ClickListener is what lets setListener(this) in onCreateView route row
 * clicks to itemClicked.
 */
public class MiRutina1Frag7 extends Fragment implements RecyclerAdapter7.ClickListener  {

    private Context mContext;
    RecyclerAdapter7 mRecyclerAdapter;
    /**
     * Shared with the adapter as one object; itemClicked relies on its order matching the rows on
     * screen.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;

    /**
     * Assigned in onCreateView and read only in itemClicked; the "spWords" file and its keys are
     * shared with every other fragment that writes them.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on each click instead of being kept open between clicks.
     */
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
        // Called only after mBottomBanner has been looked up, since setUpBottomBanner calls loadAd
        // on it directly.
        setUpBottomBanner();

        // Shared Preferences for sending to other Activities
        mSharedPreferences = getActivity().getSharedPreferences("spWords", 0);

        // Built anew each time the view is created, so recreating the view yields 42 entries again
        // rather than 84.
        wordsList = new ArrayList<>();

        // get reference to the views
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);

        // list of words
        mRecyclerAdapter = new RecyclerAdapter7(getContext(), wordsList);

        // vertical RecyclerView
        // keep RecyclerView items at a fixed size
        mRecyclerView.setHasFixedSize(true);

        // listen for clicks
        mRecyclerAdapter.setListener(this);
        // The listener was registered on the adapter just above, before the adapter is attached to
        // the RecyclerView further down.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 1 column
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        // set the adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // add list items
        prepareWordsList();

        // The list was filled after setAdapter without a notify call; the adapter was constructed
        // with this very wordsList object.
        return view;
    }

    // listen for item clicks
    @Override
    public void itemClicked(View view, int position) {
        // get the clicked word
        Word w = wordsList.get(position);

        // get word, part of speech, gif, text, edit text key and video
        int word = w.getWord();
        // These getters read the stored entry as it is; for trx rows getWord and getTexto return
        // the same id, while z rows return a name id and a separate Desc_ id.
        int pos = w.getPartOfSpeech();
        String gif = w.getGif();
        int texto = w.getTexto();
        String editText = w.getEditText();
        String video = w.getVideo();

        // store the selection in shared preferences for WordActivity
        mEditor = mSharedPreferences.edit();
        // Writes the same six keys as the other fragments using "spWords", so only the most recent
        // click's values remain for WordActivity.
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit is synchronous, so the six values are written before the activity start that
        // follows.
        mEditor.commit();

        // open WordActivity
        startActivity(new Intent(getContext(), WordActivity.class));
    }


    // add items to the wordsList
    private void prepareWordsList() {
        // parameters: video id, int word, int part of speech, gif file, int text, edit text key

        Word i = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_13, "trx_02.gif",R.string.trx_02, "Dia1Ejer_7_1");
        // Every entry here uses R.string.musculo_13 in the part-of-speech slot; the seventeen trx
        // entries take keys Dia1Ejer_7_1 to Dia1Ejer_7_17.
        wordsList.add(i);

        // The trx rows repeat the word resource as their text resource, for example
        // R.string.trx_03 in both slots here.
        i = new Word("71elshiqis0",R.string.trx_03, R.string.musculo_13, "trx_03.gif",R.string.trx_03, "Dia1Ejer_7_2");
        wordsList.add(i);

        i = new Word("YydaGr2-88o",R.string.trx_04, R.string.musculo_13, "trx_04.gif",R.string.trx_04, "Dia1Ejer_7_3");
        wordsList.add(i);

        i = new Word("Le_HtGd7_SU",R.string.trx_05, R.string.musculo_13, "trx_05.gif",R.string.trx_05, "Dia1Ejer_7_4");
        wordsList.add(i);

        i = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_13, "trx_06.gif",R.string.trx_06, "Dia1Ejer_7_5");
        wordsList.add(i);

        i = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.musculo_13, "trx_07.gif",R.string.trx_07, "Dia1Ejer_7_6");
        wordsList.add(i);

        i = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_13, "trx_12.gif",R.string.trx_12, "Dia1Ejer_7_7");
        wordsList.add(i);

        i = new Word("q9oUsnOHtME",R.string.trx_13, R.string.musculo_13, "trx_13.gif",R.string.trx_13, "Dia1Ejer_7_8");
        wordsList.add(i);

        i = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_13, "trx_14.gif",R.string.trx_14, "Dia1Ejer_7_9");
        wordsList.add(i);

        i = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.musculo_13, "trx_15.gif",R.string.trx_15, "Dia1Ejer_7_10");
        wordsList.add(i);

        i = new Word("1KuN8DEI60E",R.string.trx_16, R.string.musculo_13, "trx_16.gif",R.string.trx_16, "Dia1Ejer_7_11");
        wordsList.add(i);

        i = new Word("bbwHnc35guY",R.string.trx_17, R.string.musculo_13, "trx_17.gif",R.string.trx_17, "Dia1Ejer_7_12");
        wordsList.add(i);

        i = new Word("wh105gSfmVI",R.string.trx_18, R.string.musculo_13, "trx_18.gif",R.string.trx_18, "Dia1Ejer_7_13");
        wordsList.add(i);

        i = new Word("IOi_UpRf5a4",R.string.trx_19, R.string.musculo_13, "trx_19.gif",R.string.trx_19, "Dia1Ejer_7_14");
        wordsList.add(i);

        i = new Word("llKOsz8iqDg",R.string.trx_22, R.string.musculo_13, "trx_22.gif",R.string.trx_22, "Dia1Ejer_7_15");
        wordsList.add(i);

        i = new Word("jgL64QfouPQ",R.string.trx_23, R.string.musculo_13, "trx_23.gif",R.string.trx_23, "Dia1Ejer_7_16");
        wordsList.add(i);

        i = new Word("PpHk_idgmws",R.string.trx_24, R.string.musculo_13, "trx_24.gif",R.string.trx_24, "Dia1Ejer_7_17");
        wordsList.add(i);

        // The twenty-five z entries switch to Desc_ resources for their text and number their keys
        // from Dia1Ejer_7_23 to Dia1Ejer_7_47, so no key in this list repeats.
        i = new Word("sNKyT22Drak",R.string.z02, R.string.musculo_13, "z02.gif",R.string.Desc_z02, "Dia1Ejer_7_23");
        wordsList.add(i);

        i = new Word("x08sjIS7Q-Y",R.string.z03, R.string.musculo_13, "z03.gif",R.string.Desc_z03, "Dia1Ejer_7_24");
        wordsList.add(i);

        i = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_13, "z08.gif",R.string.Desc_z08, "Dia1Ejer_7_25");
        wordsList.add(i);

        i = new Word("FgA3zq0ygXE",R.string.z11, R.string.musculo_13, "z11.gif",R.string.Desc_z11, "Dia1Ejer_7_26");
        wordsList.add(i);

        i = new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_13, "z15.gif",R.string.Desc_z15, "Dia1Ejer_7_27");
        wordsList.add(i);

        i = new Word("2lynchmmi9k",R.string.z18, R.string.musculo_13, "z18.gif",R.string.Desc_z18, "Dia1Ejer_7_28");
        wordsList.add(i);

        i = new Word("8DfxDglAL5Y",R.string.z22, R.string.musculo_13, "z22.gif",R.string.Desc_z22, "Dia1Ejer_7_29");
        wordsList.add(i);

        i = new Word("hovRGLJPQtU",R.string.z23, R.string.musculo_13, "z23.gif",R.string.Desc_z23, "Dia1Ejer_7_30");
        wordsList.add(i);

        i = new Word("RpBphrBnkzM",R.string.z28, R.string.musculo_13, "z28.gif",R.string.Desc_z28, "Dia1Ejer_7_31");
        wordsList.add(i);

        i = new Word("3HQdnyGzHEU",R.string.z34, R.string.musculo_13, "z34.gif",R.string.Desc_z34, "Dia1Ejer_7_32");
        wordsList.add(i);

        i = new Word("rOmAC7jScvU",R.string.z37, R.string.musculo_13, "z37.gif",R.string.Desc_z37, "Dia1Ejer_7_33");
        wordsList.add(i);

        i = new Word("Mg-fZKe2OuA",R.string.z40, R.string.musculo_13, "z40.gif",R.string.Desc_z40, "Dia1Ejer_7_34");
        wordsList.add(i);

        i = new Word("P7nsub4t6AE",R.string.z49, R.string.musculo_13, "z49.gif",R.string.Desc_z49, "Dia1Ejer_7_35");
        wordsList.add(i);

        i = new Word("ZCYXlIwMCVw",R.string.z50, R.string.musculo_13, "z50.gif",R.string.Desc_z50, "Dia1Ejer_7_36");
        wordsList.add(i);

        i = new Word("8ZT4m47m0bU",R.string.z54, R.string.musculo_13, "z54.gif",R.string.Desc_z54, "Dia1Ejer_7_37");
        wordsList.add(i);

        i = new Word("yadSyxuu0DA",R.string.z55, R.string.musculo_13, "z55.gif",R.string.Desc_z55, "Dia1Ejer_7_38");
        wordsList.add(i);

        i = new Word("PefclAK8zFk",R.string.z56, R.string.musculo_13, "z56.gif",R.string.Desc_z56, "Dia1Ejer_7_39");
        wordsList.add(i);

        i = new Word("diViHOkOZyg",R.string.z59, R.string.musculo_13, "z59.gif",R.string.Desc_z59, "Dia1Ejer_7_40");
        wordsList.add(i);

        i = new Word("sFNgGBd9M7w",R.string.z75, R.string.musculo_13, "z75.gif",R.string.Desc_z75, "Dia1Ejer_7_41");
        wordsList.add(i);

        i = new Word("ua4CCDebjy0",R.string.z80, R.string.musculo_13, "z80.gif",R.string.Desc_z80, "Dia1Ejer_7_42");
        wordsList.add(i);

        i = new Word("rOk4p4_Rjdc",R.string.z88, R.string.musculo_13, "z88.gif",R.string.Desc_z88, "Dia1Ejer_7_43");
        wordsList.add(i);

        i = new Word("io7QFa_4zgk",R.string.z89, R.string.musculo_13, "z89.gif",R.string.Desc_z89, "Dia1Ejer_7_44");
        wordsList.add(i);

        i = new Word("z53Hkzkpvic",R.string.z91, R.string.musculo_13, "z91.gif",R.string.Desc_z91, "Dia1Ejer_7_45");
        wordsList.add(i);

        i = new Word("zZxMxLtjVgI",R.string.z101, R.string.musculo_13, "z101.gif",R.string.Desc_z101, "Dia1Ejer_7_46");
        wordsList.add(i);

        i = new Word("Yas0kF33MVE",R.string.z105, R.string.musculo_13, "z105.gif",R.string.Desc_z105, "Dia1Ejer_7_47");
        wordsList.add(i);
     }

    /**
     * Runs on each onCreateView, so a recreated view issues a new ad request for its newly
     * inflated AdView.
     */
    private void setUpBottomBanner() {
        // Build Ad Request with the test device
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //  Load Bottom Banner
        mBottomBanner.loadAd(request);
        // The listener is set only after loadAd and both callbacks do nothing, so ad events never
        // alter the fragment's state.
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
        // Guards against onResume running while the banner has not been assigned by onCreateView.
        if (mBottomBanner != null) {
            // Resume Bottom Banner Ad
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner in step with the fragment, mirroring the resume in onResume.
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
            // Destroyed in onDestroy rather than onDestroyView; the null check covers a fragment
            // whose view was never created.
            mBottomBanner.destroy();
        }
    }

}
