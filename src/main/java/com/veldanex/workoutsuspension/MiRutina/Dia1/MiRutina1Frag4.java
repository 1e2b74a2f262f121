/*
 * Shows a single-column scrolling list of 45 fixed exercise entries with a banner ad at the
 * bottom, and when an entry is tapped, saves that entry's fields to the "spWords" preferences file
 * and opens WordActivity. onCreateView inflates the layout, starts the banner load, wires the
 * adapter with this fragment as its click listener, and then fills the list through
 * prepareWordsList. itemClicked indexes the same list the adapter was built with, so a tapped
 * position maps directly onto the order in which prepareWordsList adds entries. The banner is
 * resumed, paused and destroyed along with the fragment's own lifecycle.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter4;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with RecyclerAdapter4 as the click listener, so taps on rows arrive in
 * itemClicked with the adapter position.
 */
public class MiRutina1Frag4 extends Fragment implements RecyclerAdapter4.ClickListener {

    /**
     * Holds the entries in display order; the adapter receives this list at construction and
     * itemClicked reads from it by position.
     */
    private List<Word> wordsList;
    RecyclerAdapter4 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Opened once in onCreateView as the private "spWords" file; every click overwrites the same
     * keys, so only the most recently tapped entry's values remain stored.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    private Context mContext;

    /**
     * Passed to addTestDevice when the banner request is built, so a device matching this ID
     * receives test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View VistaDiaria = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = VistaDiaria.findViewById(R.id.av_bottom_banner);
        // Must run after the banner view is found above, because setUpBottomBanner calls loadAd on
        // mBottomBanner.
        setUpBottomBanner();

        // getActivity() is used here because onCreateView runs while the fragment is attached to
        // its activity.
        mSharedPreferences = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = VistaDiaria.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter4(getContext(), wordsList);

        //animacion del item reciclerview
        mRecyclerView.setHasFixedSize(true);
        // Set before the adapter is attached, so the adapter already has a listener to forward
        // taps to.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column, one entry per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills wordsList after the adapter has been created with that list and attached to the
        // RecyclerView.
        prepareWordsList();

        return VistaDiaria;
    }

    /**
     * Copies all six fields of the tapped entry into preferences and then opens WordActivity. For
     * example, position 13 is the z04 entry, because the 13 trx entries occupy positions 0 to 12.
     * A position outside 0 to 44 would make wordsList.get throw.
     */
    public void itemClicked(View view, int position){

        Word clickedWord = wordsList.get(position);
        int word = clickedWord.getWord();
        int posicion = clickedWord.getPartOfSpeech();
        String gif = clickedWord.getGif();
        int texto = clickedWord.getTexto();
        String editText = clickedWord.getEditText();
        String mVideo = clickedWord.getVideo();

        // A fresh editor is taken on every click; all six values are written as one batch.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", posicion);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto",texto);
        mEditor.putString("editText",editText);
        // The getter-to-key mapping: getEditText() is stored under "editText" and
        // getVideo() under "video"; keep
        // the key strings as they are, since the opened activity reads them by these names.
        mEditor.putString("video",mVideo);
        // commit writes synchronously, so the values are stored before WordActivity is started on
        // the next line.
        mEditor.commit();

        // The activity gets no extras; everything it needs has just been written to preferences.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Adds 45 entries in a fixed order that sets both their on-screen order and the position
     * itemClicked looks up. Every entry passes R.string.musculo_5 as its third argument, and the
     * sixth argument runs from "Dia1Ejer_4_2" to "Dia1Ejer_4_46", one per entry.
     */
    private void prepareWordsList(){

        // In the trx entries the second and fifth arguments are the same string resource, while
        // the z entries below pass a separate Desc_ resource as the fifth argument.
        Word word = new Word("zo6UENcKIsg",R.string.trx_01, R.string.musculo_5,"trx_01.gif",R.string.trx_01,"Dia1Ejer_4_2");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8",R.string.trx_06,R.string.musculo_5,"trx_06.gif",R.string.trx_06,"Dia1Ejer_4_3");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4",R.string.trx_07,R.string.musculo_5,"trx_07.gif",R.string.trx_07,"Dia1Ejer_4_4");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA",R.string.trx_08,R.string.musculo_5,"trx_08.gif",R.string.trx_08,"Dia1Ejer_4_5");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ",R.string.trx_09,R.string.musculo_5,"trx_09.gif",R.string.trx_09,"Dia1Ejer_4_6");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s",R.string.trx_10,R.string.musculo_5,"trx_10.gif",R.string.trx_10,"Dia1Ejer_4_7");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ",R.string.trx_11,R.string.musculo_5,"trx_11.gif",R.string.trx_11,"Dia1Ejer_4_8");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.musculo_5,"trx_12.gif",R.string.trx_12,"Dia1Ejer_4_9");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.musculo_5,"trx_14.gif",R.string.trx_14,"Dia1Ejer_4_10");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo",R.string.trx_15,R.string.musculo_5,"trx_15.gif",R.string.trx_15,"Dia1Ejer_4_11");
        wordsList.add(word);

        word = new Word("66fminpAxmw",R.string.trx_20,R.string.musculo_5,"trx_20.gif",R.string.trx_20,"Dia1Ejer_4_12");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4",R.string.trx_21,R.string.musculo_5,"trx_21.gif",R.string.trx_21,"Dia1Ejer_4_13");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY",R.string.trx_26,R.string.musculo_5,"trx_26.gif",R.string.trx_26,"Dia1Ejer_4_14");
        wordsList.add(word);

        // First of the z entries; from here on each gif name matches the resource name, such as
        // z04 with "z04.gif".
        word = new Word("Y7G1Vp_f314",R.string.z04,R.string.musculo_5,"z04.gif",R.string.Desc_z04,"Dia1Ejer_4_15");
        wordsList.add(word);

        word = new Word("nRtDrd__ibI",R.string.z05,R.string.musculo_5,"z05.gif",R.string.Desc_z05,"Dia1Ejer_4_16");
        wordsList.add(word);

        word = new Word("setxD5B4_Sk",R.string.z06,R.string.musculo_5,"z06.gif",R.string.Desc_z06,"Dia1Ejer_4_17");
        wordsList.add(word);

        word = new Word("OzBfHyk3uvc",R.string.z08,R.string.musculo_5,"z08.gif",R.string.Desc_z08,"Dia1Ejer_4_18");
        wordsList.add(word);

        word = new Word("L-LGD9r77wg",R.string.z09,R.string.musculo_5,"z09.gif",R.string.Desc_z09,"Dia1Ejer_4_19");
        wordsList.add(word);

        word = new Word("dCf5YExPDwE",R.string.z10,R.string.musculo_5,"z10.gif",R.string.Desc_z10,"Dia1Ejer_4_20");
        wordsList.add(word);

        word = new Word("voRLqCVuFsA",R.string.z12,R.string.musculo_5,"z12.gif",R.string.Desc_z12,"Dia1Ejer_4_21");
        wordsList.add(word);

        word = new Word("GdptS7IsEnQ",R.string.z13,R.string.musculo_5,"z13.gif",R.string.Desc_z13,"Dia1Ejer_4_22");
        wordsList.add(word);

        word = new Word("mb20Un3wPSY",R.string.z14,R.string.musculo_5,"z14.gif",R.string.Desc_z14,"Dia1Ejer_4_23");
        wordsList.add(word);

        word = new Word("Nevs3w-r_bs",R.string.z16,R.string.musculo_5,"z16.gif",R.string.Desc_z16,"Dia1Ejer_4_24");
        wordsList.add(word);

        word = new Word("cGd6TOb4q1I",R.string.z20,R.string.musculo_5,"z20.gif",R.string.Desc_z20,"Dia1Ejer_4_25");
        wordsList.add(word);

        word = new Word("Dimhm8K_8T0",R.string.z24,R.string.musculo_5,"z24.gif",R.string.Desc_z24,"Dia1Ejer_4_26");
        wordsList.add(word);

        word = new Word("5aByLdI89G0",R.string.z25,R.string.musculo_5,"z25.gif",R.string.Desc_z25,"Dia1Ejer_4_27");
        wordsList.add(word);

        word = new Word("G0eYxz1su6s",R.string.z26,R.string.musculo_5,"z26.gif",R.string.Desc_z26,"Dia1Ejer_4_28");
        wordsList.add(word);

        word = new Word("kR7dpUDUtXc",R.string.z27,R.string.musculo_5,"z27.gif",R.string.Desc_z27,"Dia1Ejer_4_29");
        wordsList.add(word);

        word = new Word("YQVcMTwQ0Jw",R.string.z29,R.string.musculo_5,"z29.gif",R.string.Desc_z29,"Dia1Ejer_4_30");
        wordsList.add(word);

        word = new Word("uFcrpTqOOzQ",R.string.z30,R.string.musculo_5,"z30.gif",R.string.Desc_z30,"Dia1Ejer_4_31");
        wordsList.add(word);

        word = new Word("DXePV3AtvkU",R.string.z31,R.string.musculo_5,"z31.gif",R.string.Desc_z31,"Dia1Ejer_4_32");
        wordsList.add(word);

        word = new Word("BOc-AiqYbpA",R.string.z35,R.string.musculo_5,"z35.gif",R.string.Desc_z35,"Dia1Ejer_4_33");
        wordsList.add(word);

        word = new Word("eeswH9_hBGk",R.string.z36,R.string.musculo_5,"z36.gif",R.string.Desc_z36,"Dia1Ejer_4_34");
        wordsList.add(word);

        word = new Word("GzjEFH4ioqY",R.string.z39,R.string.musculo_5,"z39.gif",R.string.Desc_z39,"Dia1Ejer_4_35");
        wordsList.add(word);

        word = new Word("Gd_n6VHpwJQ",R.string.z45,R.string.musculo_5,"z45.gif",R.string.Desc_z45,"Dia1Ejer_4_36");
        wordsList.add(word);

        word = new Word("udBYUk9Hyro",R.string.z46,R.string.musculo_5,"z46.gif",R.string.Desc_z46,"Dia1Ejer_4_37");
        wordsList.add(word);

        word = new Word("D7rwphgy1kY",R.string.z47,R.string.musculo_5,"z47.gif",R.string.Desc_z47,"Dia1Ejer_4_38");
        wordsList.add(word);

        word = new Word("OSR8Vqetjc8",R.string.z58,R.string.musculo_5,"z58.gif",R.string.Desc_z58,"Dia1Ejer_4_39");
        wordsList.add(word);

        word = new Word("DAgKBDxyKpc",R.string.z66,R.string.musculo_5,"z66.gif",R.string.Desc_z66,"Dia1Ejer_4_40");
        wordsList.add(word);

        word = new Word("mW9Pqq1JOgg",R.string.z67,R.string.musculo_5,"z67.gif",R.string.Desc_z67,"Dia1Ejer_4_41");
        wordsList.add(word);

        word = new Word("ZOJA0dN1yUw",R.string.z68,R.string.musculo_5,"z68.gif",R.string.Desc_z68,"Dia1Ejer_4_42");
        wordsList.add(word);

        word = new Word("KgbXYG50FC0",R.string.z69,R.string.musculo_5,"z69.gif",R.string.Desc_z69,"Dia1Ejer_4_43");
        wordsList.add(word);

        word = new Word("P4JLDGwpY1w",R.string.z78,R.string.musculo_5,"z78.gif",R.string.Desc_z78,"Dia1Ejer_4_44");
        wordsList.add(word);

        word = new Word("RGWa4Ae7KJc",R.string.z81,R.string.musculo_5,"z81.gif",R.string.Desc_z81,"Dia1Ejer_4_45");
        wordsList.add(word);

        word = new Word("4uAg63GuC1I",R.string.z82,R.string.musculo_5,"z82.gif",R.string.Desc_z82,"Dia1Ejer_4_46");
        wordsList.add(word);

    }

    /**
     * Builds the ad request, loads it into the banner, and then attaches a listener whose
     * onAdLoaded and onAdClosed callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading starts asynchronously; the view fills in once an ad arrives.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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
        // The null check covers the case where onCreateView has not run and the banner was never
        // assigned.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner while the fragment is not in the foreground stops its ad activity
        // until onResume resumes it.
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources; after this it cannot be resumed, so
        // nothing may call it later.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
