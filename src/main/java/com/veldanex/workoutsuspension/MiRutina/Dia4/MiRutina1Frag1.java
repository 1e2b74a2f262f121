/*
 * Shows a fixed list of 24 Word entries in a one-column RecyclerView through RecyclerAdapter1 and
 * hosts a bottom banner ad. onCreateView inflates the layout, starts the ad request, opens the
 * "spWords" preferences, attaches the adapter to an empty list and only then fills that list.
 * Tapping a row writes the tapped Word's fields into those preferences under fixed keys and starts
 * WordActivity. The banner's resume, pause and destroy calls follow the fragment's own lifecycle
 * callbacks.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag1 extends Fragment implements RecyclerAdapter1.ClickListener {

    private Context mContext;
    private List<Word> wordsList;

    RecyclerAdapter1 mRecyclerAdapter;
    private RecyclerView mRecyclerView;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Passed to AdRequest.Builder.addTestDevice each time setUpBottomBanner builds a request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView=inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // Looked up before setUpBottomBanner runs, since that method calls loadAd and
        // setAdListener on this view.
        mBottomBanner = (AdView) theView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Both fragments open the same "spWords" file with MODE_PRIVATE and write the same keys,
        // so whichever row was tapped last in either fragment is what the file holds.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) theView.findViewById(R.id.reciclador);
        // The adapter receives this list object while it is still empty; prepareWordsList fills it
        // further down.
        mRecyclerAdapter = new RecyclerAdapter1(getContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays out one item per row, the same as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter, and no notify call follows, so the entries are only added to the
        // list object the adapter was given.
        prepareWordsList();

        return theView;
    }

    @Override
    public void itemClicked(View view, int position) {

        // The position indexes wordsList directly, the same list the adapter was built on, so
        // position 0 is the first entry prepareWordsList added. The six fields read here go into
        // the editor under the keys word, pos, gif, texto, editText and video.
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
        // commit() writes synchronously and returns after storing, so the values are saved before
        // startActivity runs; the returned success flag is ignored.
        mEditor.commit();

        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Appends entries in display order; each entry's index here is the position itemClicked later
     * receives. The strings and resource ids are passed straight to the Word constructor without
     * being checked.
     */
    private void prepareWordsList() {
        Word word = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_1, "trx_03.gif", R.string.trx_03, "Dia4Ejer_1_0");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_1, "trx_13.gif", R.string.trx_13, "Dia4Ejer_1_1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_1, "trx_16.gif", R.string.trx_16, "Dia4Ejer_1_2");
        wordsList.add(word);

        word = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_1, "trx_17.gif", R.string.trx_17, "Dia4Ejer_1_3");
        wordsList.add(word);

        word = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_1, "trx_18.gif", R.string.trx_18, "Dia4Ejer_1_3");
        wordsList.add(word);

        word = new Word("FgA3zq0ygXE", R.string.z11, R.string.musculo_1, "z11.gif", R.string.Desc_z11, "Dia4Ejer_1_5");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_1, "z15.gif", R.string.Desc_z15, "Dia4Ejer_1_6");
        wordsList.add(word);

        word = new Word("mDIeogZ8SYQ", R.string.z17, R.string.musculo_1, "z17.gif", R.string.Desc_z17, "Dia4Ejer_1_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_1, "z18.gif", R.string.Desc_z18, "Dia4Ejer_1_8");
        wordsList.add(word);

        word = new Word("MXCiTkb6AOU", R.string.z21, R.string.musculo_1, "z21.gif", R.string.Desc_z21, "Dia4Ejer_1_9");
        wordsList.add(word);

        word = new Word("hovRGLJPQtU", R.string.z23, R.string.musculo_1, "z23.gif", R.string.Desc_z23, "Dia4Ejer_1_10");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_1, "z34.gif", R.string.Desc_z34, "Dia4Ejer_1_11");
        wordsList.add(word);

        word = new Word("rOmAC7jScvU", R.string.z37, R.string.musculo_1, "z37.gif", R.string.Desc_z37, "Dia4Ejer_1_12");
        wordsList.add(word);

        word = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_1, "z40.gif", R.string.Desc_z40, "Dia4Ejer_1_13");
        wordsList.add(word);

        word = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_1, "z50.gif", R.string.Desc_z50, "Dia4Ejer_1_14");
        wordsList.add(word);

        word = new Word("yadSyxuu0DA", R.string.z55, R.string.musculo_1, "z55.gif", R.string.Desc_z55, "Dia4Ejer_1_15");
        wordsList.add(word);

        word = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_1, "z56.gif", R.string.Desc_z56, "Dia4Ejer_1_16");
        wordsList.add(word);

        word = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_1, "z59.gif", R.string.Desc_z59, "Dia4Ejer_1_17");
        wordsList.add(word);

        word = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_1, "z75.gif", R.string.Desc_z75, "Dia4Ejer_1_18");
        wordsList.add(word);

        word = new Word("ua4CCDebjy0", R.string.z80, R.string.musculo_1, "z80.gif", R.string.Desc_z80, "Dia4Ejer_1_19");
        wordsList.add(word);

        word = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_1, "z88.gif", R.string.Desc_z88, "Dia4Ejer_1_20");
        wordsList.add(word);

        word = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_1, "z89.gif", R.string.Desc_z89, "Dia4Ejer_1_21");
        wordsList.add(word);

        word = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_1, "z91.gif", R.string.Desc_z91, "Dia4Ejer_1_22");
        wordsList.add(word);

        word = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_1, "z105.gif", R.string.Desc_z105, "Dia4Ejer_1_23");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        // Siempre se llama al DEVICE_ID  cuando estamos en modo DEBUG para recibir un ad en el dispositivo
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the ad first and sets the listener afterwards; both listener overrides are empty,
        // so load and close events cause no action here.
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
        // The banner field is only set in onCreateView, so the null check covers lifecycle calls
        // that reach here before the view has been created.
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
