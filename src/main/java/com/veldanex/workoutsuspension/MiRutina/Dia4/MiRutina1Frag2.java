/*
 * Shows a fixed list of 14 Word entries in a one-column RecyclerView through RecyclerAdapter2,
 * with a bottom banner ad above or below it as the layout places it. onCreateView finds the banner
 * and requests an ad, opens the "spWords" preferences, attaches the adapter to an empty list and
 * then fills it. A row tap copies the tapped Word's fields into the preferences and opens
 * WordActivity. The banner is resumed, paused and destroyed from the matching fragment callbacks.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag2 extends Fragment implements RecyclerAdapter2.ClickListener {

    private Context mContext;
    private List<Word> wordsList;

    RecyclerAdapter2 mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Registered as a test device in every AdRequest this fragment builds.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView=inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView) theView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Same preference file and keys as MiRutina1Frag1, so a tap in either fragment overwrites
        // the other's stored values.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) theView.findViewById(R.id.reciclador);
        // Built on the still-empty list; prepareWordsList adds the rows to this same object later
        // in onCreateView.
        mRecyclerAdapter = new RecyclerAdapter2(getContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after setAdapter with no notify call afterwards; the entries only change the list
        // object the adapter already holds.
        prepareWordsList();

        return theView;
    }

    @Override
    public void itemClicked(View view, int position) {

        // Indexes the same list the adapter was built on, so the position maps to the order of
        // additions in prepareWordsList, e.g. position 0 is the first Word added there.
        Word word = wordsList.get(position);
        int wordId = word.getWord();
        int wordPOS = word.getPartOfSpeech();
        String wordResult = word.getGif();
        int wordTexto= word.getTexto();
        String wordText= word.getEditText();
        String wordVideo = word.getVideo();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordId);
        mEditor.putInt("pos", wordPOS);
        mEditor.putString("gif", wordResult);
        mEditor.putInt("texto", wordTexto);
        mEditor.putString("editText", wordText);
        mEditor.putString("video", wordVideo);
        // Synchronous write, so all six values are stored before WordActivity is started; the
        // boolean result is not checked.
        mEditor.commit();

        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Entries are added in the order the rows are displayed; their index here is the position
     * itemClicked receives.
     */
    private void prepareWordsList() {

        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_2, "trx_02.gif", R.string.trx_02, "Dia4Ejer_2_1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_2, "trx_06.gif", R.string.trx_06, "Dia4Ejer_2_2");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_2, "trx_12.gif", R.string.trx_12, "Dia4Ejer_2_3");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_2, "trx_13.gif", R.string.trx_13, "Dia4Ejer_2_4");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_2, "trx_14.gif", R.string.trx_14, "Dia4Ejer_2_5");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_2, "trx_22.gif", R.string.trx_22, "Dia4Ejer_2_6");
        wordsList.add(word);

        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_2, "trx_24.gif", R.string.trx_24, "Dia4Ejer_2_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_2, "z18.gif", R.string.Desc_z18, "Dia4Ejer_2_12");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_2, "z34.gif", R.string.Desc_z34, "Dia4Ejer_2_13");
        wordsList.add(word);

        word = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_2, "z56.gif", R.string.Desc_z56, "Dia4Ejer_2_14");
        wordsList.add(word);

        word = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_2, "z59.gif", R.string.Desc_z59, "Dia4Ejer_2_15");
        wordsList.add(word);

        word = new Word("ZcEpO65_OdU", R.string.z86, R.string.musculo_2, "z86.gif", R.string.Desc_z86, "Dia4Ejer_2_16");
        wordsList.add(word);

        word = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_2, "z100.gif", R.string.Desc_z100, "Dia4Ejer_2_17");
        wordsList.add(word);

        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_2, "z101.gif", R.string.Desc_z101, "Dia4Ejer_2_18");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        // Siempre se llama al DEVICE_ID  cuando estamos en modo DEBUG para recibir un ad en el dispositivo
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested before the listener is attached, and the listener's two callbacks do
        // nothing.
        mBottomBanner.loadAd(adRequest);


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
        // Guards against a lifecycle callback arriving while the banner, assigned only in
        // onCreateView, is still null.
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
            mBottomBanner.destroy();
        }
    }
}
