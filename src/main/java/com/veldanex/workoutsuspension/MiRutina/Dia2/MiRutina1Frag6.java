/*
 * Shows a one-column list of 21 fixed Word entries with a banner ad at the bottom, and opens
 * WordActivity when an entry is tapped. onCreateView inflates the layout, requests the banner,
 * connects a RecyclerAdapter6 over wordsList with this fragment as its click listener, and then
 * fills the list through prepareWordsList. A tap reaches itemClicked with a list position. The six
 * values of the chosen entry are committed under fixed keys to the "spWords" preferences before
 * the activity starts, so the selection travels through preferences and not through Intent extras.
 * The banner follows the fragment's resume, pause and destroy callbacks.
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
import com.veldanex.workoutsuspension.MiRutina.Dia2.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Set as the adapter's ClickListener in onCreateView, so row taps come back to itemClicked with
 * the row's position.
 */
public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener {

    // ADMOB
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    private RecyclerView mRecyclerView;
    RecyclerAdapter6 mRecyclerAdapter;
    // Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is taken from mSharedPreferences on every click and is only used for that
     * click's put calls and commit.
     */
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        //----//ADMOB SETTINGS//----//
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Variables para SharedPreferences
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Para el RecyclerView
        wordsList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.reciclador);

        // The adapter is built over wordsList while the list is still empty. prepareWordsList adds
        // the entries afterwards, and this method issues no change notification.
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(MiRutina1Frag6.this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 puts exactly one item in each row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after setAdapter, so the 21 entries are appended to the list object the adapter was
        // given.
        prepareWordsList();

        return view;
    }


    /**
     * position indexes wordsList directly and must be 0..20. Any other value makes get throw
     * IndexOutOfBoundsException. Example: position 9 selects the first z entry, whose last
     * argument is "Dia2Ejer_6_15", so that suffix is not position + 1.
     */
    @Override
    public void itemClicked(View view, int position) {
        //  Settea las variables (Recibe la información de la lista)
        final Word selectedWord = wordsList.get(position);
        int word = selectedWord.getWord();
        int partOfSpeech = selectedWord.getPartOfSpeech();
        String gif = selectedWord.getGif();
        int texto = selectedWord.getTexto();
        String editText = selectedWord.getEditText();
        String video = selectedWord.getVideo();

        //----//SharedPreferences//----//
        // Crea el SharedPreferences al click del item con la información recibida (de la lista)
        mEditor = mSharedPreferences.edit();
        // MiRutina1Frag7 writes the same six keys to the same "spWords" file, so each click from
        // either list overwrites the previous selection.
        mEditor.putInt("word", word);
        mEditor.putInt("pos", partOfSpeech);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously, and its boolean result is ignored. Because it runs before
        // startActivity, the values are stored before the activity is launched.
        mEditor.commit();

        // Genera el Activity
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Appends nine trx entries and then twelve z entries, in display order. trx entries pass the
     * same resource ID as second and fifth argument, while z entries pass a separate Desc_
     * resource as the fifth. Every entry uses musculo_7. The tag suffixes run 6_1 to 6_9 and then
     * 6_15 to 6_26.
     */
    private void prepareWordsList() {
        //  Define los valores de los items individuales
        Word word = new Word("S8EtXsz4uhk", R.string.trx_02, R.string.musculo_7, "trx_02.gif", R.string.trx_02, "Dia2Ejer_6_1");
        wordsList.add(word);
        word = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_7, "trx_03.gif", R.string.trx_03, "Dia2Ejer_6_2");
        wordsList.add(word);
        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_7, "trx_13.gif", R.string.trx_13, "Dia2Ejer_6_3");
        wordsList.add(word);
        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_7, "trx_14.gif", R.string.trx_14, "Dia2Ejer_6_4");
        wordsList.add(word);
        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_7, "trx_16.gif", R.string.trx_16, "Dia2Ejer_6_5");
        wordsList.add(word);
        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_7, "trx_17.gif", R.string.trx_17, "Dia2Ejer_6_6");
        wordsList.add(word);
        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_7, "trx_18.gif", R.string.trx_18, "Dia2Ejer_6_7");
        wordsList.add(word);
        word = new Word("llKOsz8iqDg", R.string.trx_22, R.string.musculo_7, "trx_22.gif", R.string.trx_22, "Dia2Ejer_6_8");
        wordsList.add(word);
        word = new Word("PpHk_idgmws", R.string.trx_24, R.string.musculo_7, "trx_24.gif", R.string.trx_24, "Dia2Ejer_6_9");
        wordsList.add(word);


        word = new Word("sNKyT22Drak", R.string.z02, R.string.musculo_7, "z02.gif", R.string.Desc_z02, "Dia2Ejer_6_15");
        wordsList.add(word);
        word = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_7, "z03.gif", R.string.Desc_z03, "Dia2Ejer_6_16");
        wordsList.add(word);
        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_7, "z08.gif", R.string.Desc_z08, "Dia2Ejer_6_17");
        wordsList.add(word);
        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_7, "z15.gif", R.string.Desc_z15, "Dia2Ejer_6_18");
        wordsList.add(word);
        word = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_7, "z22.gif", R.string.Desc_z22, "Dia2Ejer_6_19");
        wordsList.add(word);
        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_7, "z34.gif", R.string.Desc_z34,"Dia2Ejer_6_20");
        wordsList.add(word);
        word = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_7, "z88.gif", R.string.Desc_z88, "Dia2Ejer_6_21");
        wordsList.add(word);
        word = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_7, "z89.gif", R.string.Desc_z89, "Dia2Ejer_6_22");
        wordsList.add(word);
        word = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_7, "z91.gif", R.string.Desc_z91, "Dia2Ejer_6_23");
        wordsList.add(word);
        word = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_7, "z93.gif", R.string.Desc_z93, "Dia2Ejer_6_24");
        wordsList.add(word);
        word = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_7, "z101.gif", R.string.Desc_z101, "Dia2Ejer_6_25");
        wordsList.add(word);
        word = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_7, "z105.gif", R.string.Desc_z105, "Dia2Ejer_6_26");
        wordsList.add(word);
    }

    //----//ADMOB SETTINGS//----//
    private void setUpBottomBanner() {
        // addTestDevice makes the device with this ID receive test ads for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MiRutina1Frag6.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events cause nothing here.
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
        // Skips the call if onCreateView has not assigned the banner.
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
