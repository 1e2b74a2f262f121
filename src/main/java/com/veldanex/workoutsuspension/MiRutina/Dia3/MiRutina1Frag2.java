/*
 * Displays a second fixed exercise list for the day in a one-column RecyclerView backed by
 * RecyclerAdapter2, above a banner ad. onCreateView loads the ad, opens the "spWords" preferences,
 * hands the still-empty wordsList to the adapter and then fills it. A row click copies the chosen
 * Word's six fields into "spWords" and opens WordActivity, which has no other source for the
 * selection in this code. The banner is resumed, paused and destroyed alongside the fragment.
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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag2 extends Fragment implements RecyclerAdapter2.ClickListener {

    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    RecyclerAdapter2 mRecyclerAdapter;

    private Context mContext;

    private AdView mBottomBanner;
    /**
     * Sent as the test-device entry on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Runs after the banner lookup because it calls loadAd on that view.
        setUpBottomBanner();

        // Same preferences file and keys as written in itemClicked. getActivity() requires the
        // fragment to be attached.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();

        //Recycler
        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclador);
        // The adapter is handed the same wordsList object that prepareWordsList fills below,
        // before any entries exist.
        mRecyclerAdapter = new RecyclerAdapter2(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Makes this fragment the target of row clicks through itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

        return view;
    }

    @Override
    public void itemClicked(View view, int position) {

        // The adapter's position is used as an index into this fragment's wordsList, so both lists
        // must match entry for entry.
        Word word = wordsList.get(position);

        int word1 = word.getWord();
        int POS = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word1);
        mEditor.putInt("pos", POS);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // Synchronous commit: the values are stored before WordActivity starts and reads them.
        mEditor.commit();

        // No extras are attached; WordActivity reads the choice from "spWords".
        Intent wordActivity = new Intent(getContext(), WordActivity.class);
        startActivity(wordActivity);
    }

    /**
     * Appends 14 entries in display order, all with R.string.musculo_2 as the third argument. trx_
     * entries reuse their title id as the fifth argument, while z entries pass a Desc_ string
     * there.
     */
    private void prepareWordsList() {

        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_2, "trx_02.gif", R.string.trx_02, "Dia3Ejer_2_1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_2, "trx_06.gif", R.string.trx_06, "Dia3Ejer_2_2");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_2, "trx_12.gif", R.string.trx_12, "Dia3Ejer_2_3");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_2, "trx_13.gif", R.string.trx_13, "Dia3Ejer_2_4");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_2, "trx_14.gif", R.string.trx_14, "Dia3Ejer_2_5");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_2, "trx_22.gif", R.string.trx_22, "Dia3Ejer_2_6");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_2, "trx_24.gif", R.string.trx_24, "Dia3Ejer_2_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_2, "z18.gif", R.string.Desc_z18, "Dia3Ejer_2_12");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_2, "z34.gif", R.string.Desc_z34, "Dia3Ejer_2_13");
        wordsList.add(word);

        word = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_2, "z56.gif", R.string.Desc_z56, "Dia3Ejer_2_14");
        wordsList.add(word);

        word = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_2, "z59.gif", R.string.Desc_z59, "Dia3Ejer_2_15");
        wordsList.add(word);

        word = new Word("ZcEpO65_OdU", R.string.z86, R.string.musculo_2, "z86.gif", R.string.Desc_z86, "Dia3Ejer_2_16");
        wordsList.add(word);

        word = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_2, "z100.gif", R.string.Desc_z100, "Dia3Ejer_2_17");
        wordsList.add(word);

        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_2, "z101.gif", R.string.Desc_z101, "Dia3Ejer_2_18");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {

        // Each request carries the DEVICE_ID test-device registration.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad events trigger nothing here.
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
        // mBottomBanner is assigned only in onCreateView, so lifecycle calls made before then skip
        // the banner.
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
        super.onDestroy();
        if (mBottomBanner != null) {
            // Tied to the fragment's onDestroy, which comes after its view is torn down.
            mBottomBanner.destroy();
        }
    }

}
