/*
 * Builds a one-column list of 21 fixed exercise entries and opens WordActivity for whichever entry
 * is tapped. onCreateView inflates the layout, starts the banner ad, opens the "spWords"
 * preferences, wires the RecyclerView to RecyclerAdapter6 with this fragment as click listener,
 * and only then fills wordsList. On a tap, itemClicked copies six fields of the chosen Word into
 * those preferences and starts the activity, so the data travels through storage rather than
 * Intent extras. The lifecycle overrides forward resume, pause and destroy to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the adapter's ClickListener lets setListener(this) route row taps back into
 * itemClicked.
 */
public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Entries in the order they are added; itemClicked uses the position it receives directly as
     * an index into this list.
     */
    private List<Word> wordsList;
    RecyclerAdapter6 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The preferences file name and the keys written in itemClicked are the same in
        // MiRutina1Frag7, so whichever fragment saw the last tap decides what is stored.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter, filling the list object that was handed to the adapter above.
        prepareWordsList();
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {

        // position must lie in 0..20 here; any other value makes get throw
        // IndexOutOfBoundsException.
        Word clickedWord = wordsList.get(position);
        int word = clickedWord.getWord();
        int pos = clickedWord.getPartOfSpeech();
        String gif = clickedWord.getGif();
        int texto = clickedWord.getTexto();
        String edit = clickedWord.getEditText();
        String video = clickedWord.getVideo();

        // A fresh editor per tap; every put overwrites the same six keys, so only the most recent
        // entry is kept.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif",gif);
        mEditor.putInt("texto",texto);
        mEditor.putString("editText",edit);
        mEditor.putString("video",video);

        // commit writes synchronously before returning, so the values are already stored when
        // startActivity runs below.
        mEditor.commit();
        Intent i = new Intent(getContext(), WordActivity.class);
        startActivity(i);

    }
    //add and arrange the word's Array in the list
    private void prepareWordsList() {

        // Each entry takes a video id, a name string id, the muscle string id (musculo_7
        // throughout), a GIF file name, a text string id and a key string; the trx rows pass the
        // same string id as name and text.
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_7, "trx_02.gif", R.string.trx_02, "Dia6Ejer_6_1");
        wordsList.add(word);
        word = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_7, "trx_03.gif", R.string.trx_03, "Dia6Ejer_6_2");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_7, "trx_13.gif", R.string.trx_13, "Dia6Ejer_6_3");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_7, "trx_14.gif", R.string.trx_14, "Dia6Ejer_6_4");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_7, "trx_16.gif", R.string.trx_16, "Dia6Ejer_6_5");
        wordsList.add(word);
        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_7, "trx_17.gif", R.string.trx_17, "Dia6Ejer_6_6");
        wordsList.add(word);
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_7, "trx_18.gif", R.string.trx_18, "Dia6Ejer_6_7");
        wordsList.add(word);
        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_7, "trx_22.gif", R.string.trx_22, "Dia6Ejer_6_8");
        wordsList.add(word);
        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_7, "trx_24.gif", R.string.trx_24, "Dia6Ejer_6_9");
        wordsList.add(word);
        // From here the text id is a separate Desc_ resource. This entry sits at index 9, so a tap
        // at position 9 stores its fields, while its key ends in 15, not 10.
        word = new Word("sNKyT22Drak", R.string.z02, R.string.musculo_7, "z02.gif", R.string.Desc_z02, "Dia6Ejer_6_15");
        wordsList.add(word);
        word = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_7, "z03.gif", R.string.Desc_z03, "Dia6Ejer_6_16");
        wordsList.add(word);
        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_7, "z08.gif", R.string.Desc_z08, "Dia6Ejer_6_17");
        wordsList.add(word);
        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_7, "z15.gif", R.string.Desc_z15, "Dia6Ejer_6_18");
        wordsList.add(word);
        word = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_7, "z22.gif", R.string.Desc_z22, "Dia6Ejer_6_19");
        wordsList.add(word);
        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_7, "z34.gif", R.string.Desc_z34, "Dia6Ejer_6_20");
        wordsList.add(word);
        word = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_7, "z88.gif", R.string.Desc_z88,"Dia6Ejer_6_21");
        wordsList.add(word);
        word = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_7, "z89.gif", R.string.Desc_z89, "Dia6Ejer_6_22");
        wordsList.add(word);
        word = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_7, "z91.gif", R.string.Desc_z91, "Dia6Ejer_6_23");
        wordsList.add(word);
        word = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_7, "z93.gif", R.string.Desc_z93, "Dia6Ejer_6_24");
        wordsList.add(word);
        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_7, "z101.gif", R.string.Desc_z101,"Dia6Ejer_6_25");
        wordsList.add(word);
        word = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_7, "z105.gif", R.string.Desc_z105, "Dia6Ejer_6_26");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before loadAd sends it.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomRequest);
        // Both callbacks are empty, so ad load and close events change nothing here.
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
        // The null check covers a resume that runs before onCreateView has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Uses onDestroy rather than onDestroyView, so the banner is released only when the
        // fragment itself is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
