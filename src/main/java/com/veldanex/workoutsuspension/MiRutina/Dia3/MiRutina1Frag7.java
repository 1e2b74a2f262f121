/*
 * Shows a fixed list of 42 exercise entries, all tagged with R.string.musculo_13, in a
 * single-column RecyclerView with an ad banner, and opens WordActivity when one is tapped.
 * onCreateView inflates the layout, loads the banner, opens the spWords preferences and binds
 * RecyclerAdapter7 to wordsList before prepareWordsList fills it. When the adapter reports a tap,
 * itemClicked looks the entry up by position, stores its six fields in spWords and launches
 * WordActivity. The resume, pause and destroy callbacks forward to the banner whenever it exists.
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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerAdapter7.ClickListener and registers itself through setListener, so taps on
 * rows arrive in itemClicked with the row position.
 */
public class MiRutina1Frag7 extends Fragment implements RecyclerAdapter7.ClickListener {

    private Context mContext;
    /**
     * Sent to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * The single list that the adapter receives, prepareWordsList appends to and itemClicked
     * reads; a new list is made on each onCreateView, so a recreated view starts empty before
     * refilling.
     */
    private List<Word> wordsList;
    RecyclerAdapter7 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Assigned anew on every click from mSharedPreferences.edit(); it holds no state between
     * clicks.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // The banner request is issued before the list is built, so the ad starts loading
        // regardless of the list contents.
        setUpBottomBanner();

        // The file name spWords and MODE_PRIVATE are the same as in MiRutina1Frag6, so both
        // fragments write to one preferences file and share its keys.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);
        // The adapter is created with the still-empty wordsList; entries are added to that same
        // object by prepareWordsList at the end of this method.
        mRecyclerAdapter = new RecyclerAdapter7(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with one span lays rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly and must be within 0..41; for example, position 17
        // is z02, tagged Dia3Ejer_7_23, and position 41 is z105, tagged Dia3Ejer_7_47.
        Word word = wordsList.get(position);
        int wordId = word.getWord();
        int pos = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();

        // The keys word, pos, gif, texto, editText and video are overwritten on each tap, so a
        // later tap here or in MiRutina1Frag6 replaces the earlier selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordId);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit blocks until the write finishes, so the stored selection is complete before
        // startActivity runs.
        mEditor.commit();

        // No extras are attached; the only record of the chosen entry is what was just stored in
        // spWords.
        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the list in display order: seventeen trx items tagged Dia3Ejer_7_1 to Dia3Ejer_7_17,
     * then twenty-five z items tagged Dia3Ejer_7_23 to Dia3Ejer_7_47. Because the tags skip 18 to
     * 22, an entry's tag number equals its position plus one only for the trx items; from z02 on
     * it equals position plus six. The trx items pass their name resource again as the fifth
     * argument, while the z items pass a matching Desc_ resource.
     */
    private void prepareWordsList() {

        Word trx02 = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.musculo_13,"trx_02.gif",R.string.trx_02,"Dia3Ejer_7_1");
        wordsList.add(trx02);

        Word trx03 = new Word("71elshiqis0",R.string.trx_03,R.string.musculo_13,"trx_03.gif",R.string.trx_03,"Dia3Ejer_7_2");
        wordsList.add(trx03);

        Word trx04 = new Word("YydaGr2-88o",R.string.trx_04,R.string.musculo_13,"trx_04.gif",R.string.trx_04,"Dia3Ejer_7_3");
        wordsList.add(trx04);

        Word trx05 = new Word("Le_HtGd7_SU",R.string.trx_05,R.string.musculo_13,"trx_05.gif",R.string.trx_05,"Dia3Ejer_7_4");
        wordsList.add(trx05);

        Word trx06 = new Word("k7OD8v9VTC8",R.string.trx_06,R.string.musculo_13,"trx_06.gif",R.string.trx_06,"Dia3Ejer_7_5");
        wordsList.add(trx06);

        Word trx07 = new Word("s-ImSgX1Fl4",R.string.trx_07,R.string.musculo_13,"trx_07.gif",R.string.trx_07,"Dia3Ejer_7_6");
        wordsList.add(trx07);

        Word trx12 = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.musculo_13,"trx_12.gif",R.string.trx_12,"Dia3Ejer_7_7");
        wordsList.add(trx12);

        Word trx13 = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_13,"trx_13.gif",R.string.trx_13,"Dia3Ejer_7_8");
        wordsList.add(trx13);

        Word trx14 = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.musculo_13,"trx_14.gif",R.string.trx_14,"Dia3Ejer_7_9");
        wordsList.add(trx14);

        Word trx15 = new Word("1vX7DHlMyOo",R.string.trx_15,R.string.musculo_13,"trx_15.gif",R.string.trx_15,"Dia3Ejer_7_10");
        wordsList.add(trx15);

        Word trx16 = new Word("1KuN8DEI60E",R.string.trx_16,R.string.musculo_13,"trx_16.gif",R.string.trx_16,"Dia3Ejer_7_11");
        wordsList.add(trx16);

        Word trx17 = new Word("bbwHnc35guY",R.string.trx_17,R.string.musculo_13,"trx_17.gif",R.string.trx_17,"Dia3Ejer_7_12");
        wordsList.add(trx17);

        Word trx18 = new Word("wh105gSfmVI",R.string.trx_18,R.string.musculo_13,"trx_18.gif",R.string.trx_18,"Dia3Ejer_7_13");
        wordsList.add(trx18);

        Word trx19 = new Word("IOi_UpRf5a4",R.string.trx_19,R.string.musculo_13,"trx_19.gif",R.string.trx_19,"Dia3Ejer_7_14");
        wordsList.add(trx19);

        Word trx22 = new Word("llKOsz8iqDg",R.string.trx_22,R.string.musculo_13,"trx_22.gif",R.string.trx_22,"Dia3Ejer_7_15");
        wordsList.add(trx22);

        Word trx23 = new Word("jgL64QfouPQ",R.string.trx_23,R.string.musculo_13,"trx_23.gif",R.string.trx_23,"Dia3Ejer_7_16");
        wordsList.add(trx23);

        Word trx24 = new Word("PpHk_idgmws",R.string.trx_24,R.string.musculo_13,"trx_24.gif",R.string.trx_24,"Dia3Ejer_7_17");
        wordsList.add(trx24);

        Word z02 = new Word("sNKyT22Drak",R.string.z02,R.string.musculo_13,"z02.gif",R.string.Desc_z02,"Dia3Ejer_7_23");
        wordsList.add(z02);

        Word z03 = new Word("x08sjIS7Q-Y",R.string.z03,R.string.musculo_13,"z03.gif",R.string.Desc_z03,"Dia3Ejer_7_24");
        wordsList.add(z03);

        Word z08 = new Word("OzBfHyk3uvc",R.string.z08,R.string.musculo_13,"z08.gif",R.string.Desc_z08,"Dia3Ejer_7_25");
        wordsList.add(z08);

        Word z11 = new Word("FgA3zq0ygXE",R.string.z11,R.string.musculo_13,"z11.gif",R.string.Desc_z11,"Dia3Ejer_7_26");
        wordsList.add(z11);

        Word z15 = new Word("SzlE8B9SV6U",R.string.z15,R.string.musculo_13,"z15.gif",R.string.Desc_z15,"Dia3Ejer_7_27");
        wordsList.add(z15);

        Word z18 = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_13,"z18.gif",R.string.Desc_z18,"Dia3Ejer_7_28");
        wordsList.add(z18);

        Word z22 = new Word("8DfxDglAL5Y",R.string.z22,R.string.musculo_13,"z22.gif",R.string.Desc_z22,"Dia3Ejer_7_29");
        wordsList.add(z22);

        Word z23 = new Word("hovRGLJPQtU",R.string.z23,R.string.musculo_13,"z23.gif",R.string.Desc_z23,"Dia3Ejer_7_30");
        wordsList.add(z23);

        Word z28 = new Word("RpBphrBnkzM",R.string.z28,R.string.musculo_13,"z28.gif",R.string.Desc_z28,"Dia3Ejer_7_31");
        wordsList.add(z28);

        Word z34 = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_13,"z34.gif",R.string.Desc_z34,"Dia3Ejer_7_32");
        wordsList.add(z34);

        Word z37 = new Word("rOmAC7jScvU",R.string.z37,R.string.musculo_13,"z37.gif",R.string.Desc_z37,"Dia3Ejer_7_33");
        wordsList.add(z37);

        Word z40 = new Word("Mg-fZKe2OuA",R.string.z40,R.string.musculo_13,"z40.gif",R.string.Desc_z40,"Dia3Ejer_7_34");
        wordsList.add(z40);

        Word z49 = new Word("P7nsub4t6AE",R.string.z49,R.string.musculo_13,"z49.gif",R.string.Desc_z49,"Dia3Ejer_7_35");
        wordsList.add(z49);

        Word z50 = new Word("ZCYXlIwMCVw",R.string.z50,R.string.musculo_13,"z50.gif",R.string.Desc_z50,"Dia3Ejer_7_36");
        wordsList.add(z50);

        Word z54 = new Word("8ZT4m47m0bU",R.string.z54,R.string.musculo_13,"z54.gif",R.string.Desc_z54,"Dia3Ejer_7_37");
        wordsList.add(z54);

        Word z55 = new Word("yadSyxuu0DA",R.string.z55,R.string.musculo_13,"z55.gif",R.string.Desc_z55,"Dia3Ejer_7_38");
        wordsList.add(z55);

        Word z56 = new Word("PefclAK8zFk",R.string.z56,R.string.musculo_13,"z56.gif",R.string.Desc_z56,"Dia3Ejer_7_39");
        wordsList.add(z56);

        Word z59 = new Word("diViHOkOZyg",R.string.z59,R.string.musculo_13,"z59.gif",R.string.Desc_z59,"Dia3Ejer_7_40");
        wordsList.add(z59);

        Word z75 = new Word("sFNgGBd9M7w",R.string.z75,R.string.musculo_13,"z75.gif",R.string.Desc_z75,"Dia3Ejer_7_41");
        wordsList.add(z75);

        Word z80 = new Word("ua4CCDebjy0",R.string.z80,R.string.musculo_13,"z80.gif",R.string.Desc_z80,"Dia3Ejer_7_42");
        wordsList.add(z80);

        Word z88 = new Word("rOk4p4_Rjdc",R.string.z88,R.string.musculo_13,"z88.gif",R.string.Desc_z88,"Dia3Ejer_7_43");
        wordsList.add(z88);

        Word z89 = new Word("io7QFa_4zgk",R.string.z89,R.string.musculo_13,"z89.gif",R.string.Desc_z89,"Dia3Ejer_7_44");
        wordsList.add(z89);

        Word z91 = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_13,"z91.gif",R.string.Desc_z91,"Dia3Ejer_7_45");
        wordsList.add(z91);

        Word z101 = new Word("zZxMxLtjVgI",R.string.z101,R.string.musculo_13,"z101.gif",R.string.Desc_z101,"Dia3Ejer_7_46");
        wordsList.add(z101);

        Word z105 = new Word("Yas0kF33MVE",R.string.z105,R.string.musculo_13,"z105.gif",R.string.Desc_z105,"Dia3Ejer_7_47");
        wordsList.add(z105);
    }

    /**
     * Builds one request with DEVICE_ID as a test device, loads it into mBottomBanner and attaches
     * a listener; it runs once per onCreateView and needs mBottomBanner to be already found in the
     * inflated view.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load an ad and set the AdListener for the AdView.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both overrides are empty, so ad events
        // produce no effect in this fragment.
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
        // Skipped when onCreateView has not run yet, because mBottomBanner is only assigned there.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner whenever the fragment pauses, provided the banner was created.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the fragment is destroyed; the guard covers a fragment that
        // never built its view.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
