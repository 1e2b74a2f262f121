/*
 * Same screen pattern as the first tab, with a shorter exercise list and RecyclerAdapter2 in place
 * of RecyclerAdapter1. onCreateView loads the banner ad, wires the adapter and this fragment's
 * click listener to an empty list, then fills the list. A row tap writes the chosen Word's fields
 * into the "spWords" preferences and opens WordActivity, which is how the exercise data reaches
 * the next screen. The banner is resumed, paused and destroyed along with the fragment.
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
import com.veldanex.workoutsuspension.MiRutina.Dia2.adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag2 extends Fragment implements RecyclerAdapter2.ClickListener{

    // Constant variables
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Objects
    private Context mContext;
    /**
     * Uses the same "spWords" preferences file name as the other tab, so both tabs write the same
     * keys.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    RecyclerAdapter2 mRecyclerAdapter;
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    /**
     * This list is shared with the adapter. Positions reported by the adapter index into it.
     */
    private List<Word> wordsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Initialize components
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The list starts empty and is filled by prepareWordsList after the adapter is attached.
        wordsList = new ArrayList<>();

        mRecyclerView = rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter2(getContext(), wordsList);
        // Tells RecyclerView that changes to the adapter's contents won't change the
        // RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With one span, each row takes the full width.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList(); // Get a list of words ready to show them in the recyclerview.

        return rootView;
    }

    // Allow rows in the recyclerview to have onClick functionality.
    @Override
    public void itemClicked(View view, int position) {
        // Looks up the tapped row by position. A position outside the list throws
        // IndexOutOfBoundsException.
        Word tempWord = wordsList.get(position);
        final int wordToTrans = tempWord.getWord();
        final int posToTrans = tempWord.getPartOfSpeech();
        final String gifToTrans = tempWord.getGif();
        final int texto = tempWord.getTexto();
        final String descEjercicio = tempWord.getEditText();
        final String video = tempWord.getVideo();
        mEditor = mSharedPreferences.edit();
        // Set data from selected row to shared preferences to use them in the next activity
        mEditor.putInt("word", wordToTrans);
        // The keys match the other tab's, so a tap here replaces whatever the other tab stored.
        mEditor.putInt("pos", posToTrans);
        mEditor.putString("gif", gifToTrans);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", descEjercicio);
        mEditor.putString("video", video);
        // commit blocks until the values are written, so they are in place before startActivity
        // runs.
        mEditor.commit();
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    // Add data in a list of words also pass the data to the Word class model.
    private void prepareWordsList() {

        // Adds 14 rows in display order, all using musculo_2. The seven trx_ rows reuse their name
        // resource as the fifth argument, and the seven z rows use a Desc_ resource.
        Word myWord = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_2, "trx_02.gif", R.string.trx_02, "Dia2Ejer_2_1");
        wordsList.add(myWord);
        myWord = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_2, "trx_06.gif", R.string.trx_06, "Dia2Ejer_2_2");
        wordsList.add(myWord);
        myWord = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_2, "trx_12.gif", R.string.trx_12, "Dia2Ejer_2_3");
        wordsList.add(myWord);
        myWord = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_2, "trx_13.gif", R.string.trx_13, "Dia2Ejer_2_4");
        wordsList.add(myWord);
        myWord = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_2, "trx_14.gif", R.string.trx_14, "Dia2Ejer_2_5");
        wordsList.add(myWord);
        myWord = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_2, "trx_22.gif", R.string.trx_22, "Dia2Ejer_2_6");
        wordsList.add(myWord);
        myWord = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_2, "trx_24.gif", R.string.trx_24, "Dia2Ejer_2_7");
        wordsList.add(myWord);

        // The z rows come after the trx rows, so they appear below them in the list.
        myWord = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_2, "z18.gif", R.string.Desc_z18, "Dia2Ejer_2_12");
        wordsList.add(myWord);
        myWord = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_2, "z34.gif", R.string.Desc_z34, "Dia2Ejer_2_13");
        wordsList.add(myWord);
        myWord = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_2, "z56.gif", R.string.Desc_z56, "Dia2Ejer_2_14");
        wordsList.add(myWord);
        myWord = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_2, "z59.gif", R.string.Desc_z59, "Dia2Ejer_2_15");
        wordsList.add(myWord);
        myWord = new Word("ZcEpO65_OdU", R.string.z86, R.string.musculo_2, "z86.gif", R.string.Desc_z86, "Dia2Ejer_2_16");
        wordsList.add(myWord);
        myWord = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_2, "z100.gif", R.string.Desc_z100, "Dia2Ejer_2_17");
        wordsList.add(myWord);
        myWord = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_2, "z101.gif", R.string.Desc_z101, "Dia2Ejer_2_18");
        wordsList.add(myWord);
    }

    // Show ads on the fragment.
    private void setUpBottomBanner() {
        //Bottom banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with addTestDevice, so only the device matching DEVICE_ID is
        // treated as a test device.
        mBottomBanner.loadAd(adRequest);
        // The listener overrides only two callbacks, and both are empty.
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
        // mBottomBanner is set only in onCreateView, so this check skips the call when no view was
        // created.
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
            // Releases the ad view when the fragment is destroyed.
            mBottomBanner.destroy();
        }
    }

}
