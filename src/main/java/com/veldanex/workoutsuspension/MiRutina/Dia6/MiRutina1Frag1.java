/*
 * Shows one fixed list of exercises in a single-column RecyclerView above an AdMob banner, and
 * opens WordActivity when a row is tapped. onCreateView builds the banner, opens the "spWords"
 * shared preferences, hands an empty list to RecyclerAdapter1 and only then fills that same list
 * in prepareWordsList. A row tap arrives at itemClicked through the adapter's ClickListener.
 * itemClicked copies the tapped Word's six fields into "spWords" and starts the activity with a
 * bare Intent. The lifecycle overrides keep the banner's pause, resume and destroy in step with
 * the fragment.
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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag1 extends Fragment implements RecyclerAdapter1.ClickListener {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    RecyclerAdapter1 mRecyclerAdapter;
    /**
     * The same list object is given to the adapter and indexed by itemClicked, so adapter
     * positions are taken to follow this list's order.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor mEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // The banner must be found before setUpBottomBanner, which loads an ad into it straight
        // away.
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // Set up bottom banner
        setUpBottomBanner();

        // Initialize shared preferences.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = rootView.findViewById(R.id.reciclador);

        mRecyclerAdapter = new RecyclerAdapter1(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener((RecyclerAdapter1.ClickListener) this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter and adds to the list already passed to the adapter; no notify call
        // follows here.
        prepareWordsList();

        // Return the fragment view/layout
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes this fragment's list directly, so it must be
        // a valid index into wordsList.
        Word thisWord = wordsList.get(position);
        int word = thisWord.getWord();
        int pos = thisWord.getPartOfSpeech();
        String gif = thisWord.getGif();
        int fragTexto = thisWord.getTexto();
        String editText = thisWord.getEditText();
        String video = thisWord.getVideo();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", fragTexto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously, so the values are stored before WordActivity starts; apply
        // would return before the write finished.
        mEditor.commit();
        // The Intent carries no extras; the selection is passed only through the values just
        // committed.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    private void prepareWordsList(){
        // 24 entries, each with muscle group R.string.musculo_1. List order is both display order
        // and the index space for itemClicked, so adding, removing or reordering entries changes
        // which Word a given position opens.
        Word word = new Word("71elshiqis0",R.string.trx_03,R.string.musculo_1,"trx_03.gif",R.string.trx_03,"Dia6Ejer_1_0");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_1,"trx_13.gif",R.string.trx_13,"Dia6Ejer_1_1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E",R.string.trx_16,R.string.musculo_1,"trx_16.gif",R.string.trx_16,"Dia6Ejer_1_2");
        wordsList.add(word);

        word = new Word("bbwHnc35guY",R.string.trx_17,R.string.musculo_1,"trx_17.gif",R.string.trx_17,"Dia6Ejer_1_3");
        wordsList.add(word);

        word = new Word("wh105gSfmVI",R.string.trx_18,R.string.musculo_1,"trx_18.gif",R.string.trx_18,"Dia6Ejer_1_3");
        wordsList.add(word);

        // From here on the fifth argument is a separate Desc_ resource, while the trx_ entries
        // above reuse the name resource in that slot.
        word = new Word("FgA3zq0ygXE",R.string.z11,R.string.musculo_1,"z11.gif",R.string.Desc_z11,"Dia6Ejer_1_5");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U",R.string.z15,R.string.musculo_1,"z15.gif",R.string.Desc_z15,"Dia6Ejer_1_6");
        wordsList.add(word);

        word = new Word("mDIeogZ8SYQ",R.string.z17,R.string.musculo_1,"z17.gif",R.string.Desc_z17,"Dia6Ejer_1_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_1,"z18.gif",R.string.Desc_z18,"Dia6Ejer_1_8");
        wordsList.add(word);

        word = new Word("MXCiTkb6AOU",R.string.z21,R.string.musculo_1,"z21.gif",R.string.Desc_z21,"Dia6Ejer_1_9");
        wordsList.add(word);

        word = new Word("hovRGLJPQtU",R.string.z23,R.string.musculo_1,"z23.gif",R.string.Desc_z23,"Dia6Ejer_1_10");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_1,"z34.gif",R.string.Desc_z34,"Dia6Ejer_1_11");
        wordsList.add(word);

        word = new Word("rOmAC7jScvU",R.string.z37,R.string.musculo_1,"z37.gif",R.string.Desc_z37,"Dia6Ejer_1_12");
        wordsList.add(word);

        word = new Word("Mg-fZKe2OuA",R.string.z40,R.string.musculo_1,"z40.gif",R.string.Desc_z40,"Dia6Ejer_1_13");
        wordsList.add(word);

        word = new Word("ZCYXlIwMCVw",R.string.z50,R.string.musculo_1,"z50.gif",R.string.Desc_z50,"Dia6Ejer_1_14");
        wordsList.add(word);

        word = new Word("yadSyxuu0DA",R.string.z55,R.string.musculo_1,"z55.gif",R.string.Desc_z55,"Dia6Ejer_1_15");
        wordsList.add(word);

        word = new Word("PefclAK8zFk",R.string.z56,R.string.musculo_1,"z56.gif",R.string.Desc_z56,"Dia6Ejer_1_16");
        wordsList.add(word);

        word = new Word("diViHOkOZyg",R.string.z59,R.string.musculo_1,"z59.gif",R.string.Desc_z59,"Dia6Ejer_1_17");
        wordsList.add(word);

        word = new Word("sFNgGBd9M7w",R.string.z75,R.string.musculo_1,"z75.gif",R.string.Desc_z75,"Dia6Ejer_1_18");
        wordsList.add(word);

        word = new Word("ua4CCDebjy0",R.string.z80,R.string.musculo_1,"z80.gif",R.string.Desc_z80,"Dia6Ejer_1_19");
        wordsList.add(word);

        word = new Word("rOk4p4_Rjdc",R.string.z88,R.string.musculo_1,"z88.gif",R.string.Desc_z88,"Dia6Ejer_1_20");
        wordsList.add(word);

        word = new Word("io7QFa_4zgk",R.string.z89,R.string.musculo_1,"z89.gif",R.string.Desc_z89,"Dia6Ejer_1_21");
        wordsList.add(word);

        word = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_1,"z91.gif",R.string.Desc_z91,"Dia6Ejer_1_22");
        wordsList.add(word);

        word = new Word("Yas0kF33MVE",R.string.z105,R.string.musculo_1,"z105.gif",R.string.Desc_z105,"Dia6Ejer_1_23");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        //Admob Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is only assigned in onCreateView; the null check covers lifecycle calls
        // made when no view was created.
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
            // Releases the banner when the fragment itself is destroyed, not when only its view
            // is.
            mBottomBanner.destroy();
        }
    }


}
