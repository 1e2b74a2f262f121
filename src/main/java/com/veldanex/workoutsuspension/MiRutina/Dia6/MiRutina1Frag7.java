/*
 * Shows a one-column list of 42 fixed exercise entries, all tagged with the musculo_13 string, and
 * hands the tapped one to WordActivity. onCreateView inflates the shared exercise layout, loads a
 * banner ad, opens the "spWords" preferences and attaches RecyclerAdapter7, with this fragment as
 * its click listener, to the RecyclerView before filling wordsList. itemClicked copies the chosen
 * Word's six fields into preferences under fixed keys, commits them and then launches WordActivity
 * with an Intent that carries no extras. onResume, onPause and onDestroy keep the banner's state
 * in step with the fragment.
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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acting as RecyclerAdapter7's ClickListener is what lets the adapter report taps to itemClicked
 * below.
 */
public class MiRutina1Frag7 extends Fragment implements RecyclerAdapter7.ClickListener {

    /**
     * The value registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Rows in insertion order; itemClicked treats its position argument as an index into this
     * list, so order here defines what each row opens.
     */
    private List<Word> wordsList;
    RecyclerAdapter7 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Assigned in onCreateView; stays null until then, which is why the lifecycle overrides check
     * it.
     */
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout resource as MiRutina1Frag6; only the adapter class and the entry list
        // differ.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // The banner must be found before setUpBottomBanner runs, since that method dereferences
        // it straight away.
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // getActivity is non-null while onCreateView runs because the fragment is attached at that
        // point.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter7(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a span count of 1 the grid manager lays rows out as a single vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // The adapter was given wordsList before this call; the entries are added to that same
        // list object afterwards.
        prepareWordsList();
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {

        // Valid positions are 0..41; anything else throws IndexOutOfBoundsException from get.
        Word clickedWord = wordsList.get(position);
        int word = clickedWord.getWord();
        int pos = clickedWord.getPartOfSpeech();
        String gif = clickedWord.getGif();
        int texto = clickedWord.getTexto();
        String edit = clickedWord.getEditText();
        String video = clickedWord.getVideo();

        // Each tap creates a new editor, and its puts replace whatever an earlier tap in either
        // fragment stored under these keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif",gif);
        mEditor.putInt("texto",texto);
        mEditor.putString("editText",edit);
        mEditor.putString("video",video);

        // commit blocks until the values are written, so the store is finished before WordActivity
        // is started.
        mEditor.commit();
        Intent i = new Intent(getContext(), WordActivity.class);
        // No data goes into the Intent itself; the values committed above are the only information
        // this method passes on.
        startActivity(i);

    }
    //add and arrange the word's Array in the list
    private void prepareWordsList() {

        // Arguments are, in order, a video id, a name string id, the muscle string id, a GIF file
        // name, a text string id and a key string. For trx rows the name and text ids are the same
        // resource.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_13, "trx_02.gif", R.string.trx_02, "Dia6Ejer_7_1");
        wordsList.add(word);
        word = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_13, "trx_03.gif", R.string.trx_03, "Dia6Ejer_7_2");
        wordsList.add(word);
        // Rows with the same GIF as MiRutina1Frag6 reuse the same video id and string ids; the
        // muscle id and key prefix differ.
        word = new Word("YydaGr2-88o", R.string.trx_04, R.string.musculo_13, "trx_04.gif", R.string.trx_04, "Dia6Ejer_7_3");
        wordsList.add(word);
        word = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.musculo_13, "trx_05.gif", R.string.trx_05, "Dia6Ejer_7_4");
        wordsList.add(word);
        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_13, "trx_06.gif", R.string.trx_06, "Dia6Ejer_7_5");
        wordsList.add(word);
        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_13, "trx_07.gif", R.string.trx_07, "Dia6Ejer_7_6");
        wordsList.add(word);
        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_13, "trx_12.gif", R.string.trx_12, "Dia6Ejer_7_7");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_13, "trx_13.gif", R.string.trx_13, "Dia6Ejer_7_8");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_13, "trx_14.gif", R.string.trx_14, "Dia6Ejer_7_9");
        wordsList.add(word);
        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_13, "trx_15.gif", R.string.trx_15, "Dia6Ejer_7_10");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_13, "trx_16.gif", R.string.trx_16, "Dia6Ejer_7_11");
        wordsList.add(word);
        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_13, "trx_17.gif", R.string.trx_17, "Dia6Ejer_7_12");
        wordsList.add(word);
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_13, "trx_18.gif", R.string.trx_18, "Dia6Ejer_7_13");
        wordsList.add(word);
        word = new Word("IOi_UpRf5a4", R.string.trx_19, R.string.musculo_13, "trx_19.gif", R.string.trx_19, "Dia6Ejer_7_14");
        wordsList.add(word);
        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_13, "trx_22.gif", R.string.trx_22, "Dia6Ejer_7_15");
        wordsList.add(word);
        word = new Word("jgL64QfouPQ", R.string.trx_23, R.string.musculo_13, "trx_23.gif", R.string.trx_23, "Dia6Ejer_7_16");
        wordsList.add(word);
        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_13, "trx_24.gif", R.string.trx_24,"Dia6Ejer_7_17");
        wordsList.add(word);
        // First row whose text id is a separate Desc_ resource. It is index 17, so a tap at
        // position 17 stores it, yet its key ends in 23: key numbers jump from 17 to 23 and do not
        // track list positions.
        word = new Word("sNKyT22Drak", R.string.z02, R.string.musculo_13, "z02.gif", R.string.Desc_z02,"Dia6Ejer_7_23");
        wordsList.add(word);
        word = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_13, "z03.gif", R.string.Desc_z03,"Dia6Ejer_7_24");
        wordsList.add(word);
        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_13, "z08.gif", R.string.Desc_z08,"Dia6Ejer_7_25");
        wordsList.add(word);
        word = new Word("FgA3zq0ygXE", R.string.z11, R.string.musculo_13, "z11.gif", R.string.Desc_z11,"Dia6Ejer_7_26");
        wordsList.add(word);
        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_13, "z15.gif", R.string.Desc_z15,"Dia6Ejer_7_27");
        wordsList.add(word);
        word = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_13, "z18.gif", R.string.Desc_z18,"Dia6Ejer_7_28");
        wordsList.add(word);
        word = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_13, "z22.gif", R.string.Desc_z22,"Dia6Ejer_7_29");
        wordsList.add(word);
        word = new Word("hovRGLJPQtU", R.string.z23, R.string.musculo_13, "z23.gif", R.string.Desc_z23,"Dia6Ejer_7_30");
        wordsList.add(word);
        word = new Word("RpBphrBnkzM", R.string.z28, R.string.musculo_13, "z28.gif", R.string.Desc_z28,"Dia6Ejer_7_31");
        wordsList.add(word);
        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_13, "z34.gif", R.string.Desc_z34,"Dia6Ejer_7_32");
        wordsList.add(word);
        word = new Word("rOmAC7jScvU", R.string.z37, R.string.musculo_13, "z37.gif", R.string.Desc_z37,"Dia6Ejer_7_33");
        wordsList.add(word);
        word = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_13, "z40.gif", R.string.Desc_z40,"Dia6Ejer_7_34");
        wordsList.add(word);
        word = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_13, "z49.gif", R.string.Desc_z49,"Dia6Ejer_7_35");
        wordsList.add(word);
        word = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_13, "z50.gif", R.string.Desc_z50,"Dia6Ejer_7_36");
        wordsList.add(word);
        word = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_13, "z54.gif", R.string.Desc_z54,"Dia6Ejer_7_37");
        wordsList.add(word);
        word = new Word("yadSyxuu0DA", R.string.z55, R.string.musculo_13, "z55.gif", R.string.Desc_z55,"Dia6Ejer_7_38");
        wordsList.add(word);
        word = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_13, "z56.gif", R.string.Desc_z56,"Dia6Ejer_7_39");
        wordsList.add(word);
        word = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_13, "z59.gif", R.string.Desc_z59,"Dia6Ejer_7_40");
        wordsList.add(word);
        word = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_13, "z75.gif", R.string.Desc_z75,"Dia6Ejer_7_41");
        wordsList.add(word);
        word = new Word("ua4CCDebjy0", R.string.z80, R.string.musculo_13, "z80.gif", R.string.Desc_z80,"Dia6Ejer_7_42");
        wordsList.add(word);
        word = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_13, "z88.gif", R.string.Desc_z88,"Dia6Ejer_7_43");
        wordsList.add(word);
        word = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_13, "z89.gif", R.string.Desc_z89,"Dia6Ejer_7_44");
        wordsList.add(word);
        word = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_13, "z91.gif", R.string.Desc_z91,"Dia6Ejer_7_45");
        wordsList.add(word);
        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_13, "z101.gif", R.string.Desc_z101,"Dia6Ejer_7_46");
        wordsList.add(word);
        // Last row, index 41; the list ends at 42 entries.
        word = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_13, "z105.gif", R.string.Desc_z105,"Dia6Ejer_7_47");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        // Built fresh each time the view is created, with the test device added before build.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomRequest);
        // The listener is set after loadAd is called, and both overridden callbacks do nothing.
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
        // Guards against onResume running when onCreateView never assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the fragment is paused stops its ad activity until onResume
            // calls resume again.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed only in onDestroy, not when the view is torn down, so it stays
        // alive across view recreation until the fragment ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
