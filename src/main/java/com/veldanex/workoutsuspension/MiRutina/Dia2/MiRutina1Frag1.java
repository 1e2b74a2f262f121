/*
 * Shows a fixed, one-column list of exercises with a banner ad underneath, and opens WordActivity
 * when a row is tapped. onCreateView builds an empty list, hands it to RecyclerAdapter1, registers
 * this fragment as the click listener, and then fills the list. itemClicked does not pass the
 * tapped Word through the Intent. It copies the Word's fields into the "spWords" preferences file
 * before starting the activity. The banner's resume, pause and destroy calls follow the fragment's
 * own lifecycle.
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
import com.veldanex.workoutsuspension.MiRutina.Dia2.adapter.RecyclerAdapter1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag1 extends Fragment implements RecyclerAdapter1.ClickListener{

    // Constant variables
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Objects
    private Context mContext;
    /**
     * Opened by name in private mode. Any screen in the app that opens "spWords" reads and writes
     * the same stored values.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    RecyclerAdapter1 mRecyclerAdapter;
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is given to the adapter. itemClicked looks rows up here by the position
     * the adapter reports, so the two must keep the same order.
     */
    private List<Word> wordsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // The ad request goes out before the list is built. It is not tied to the list setup.
        setUpBottomBanner();
        //Initialize components
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = rootView.findViewById(R.id.reciclador);
        // The adapter receives the list while it is still empty. prepareWordsList fills it further
        // down, before the view is returned.
        mRecyclerAdapter = new RecyclerAdapter1(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // This fragment receives row taps through its itemClicked method.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so it behaves like a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList(); // Get a list of words ready to show them in the recyclerview.

        return rootView;
    }

    // Allow rows in the recyclerview to have onClick functionality.
    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter's click callback and must fall within wordsList, or
        // get throws IndexOutOfBoundsException.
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
        // Each tap overwrites the keys written by the previous tap, so only the most recently
        // tapped row is stored.
        mEditor.putInt("pos", posToTrans);
        mEditor.putString("gif", gifToTrans);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", descEjercicio);
        mEditor.putString("video", video);
        // commit writes synchronously, unlike apply, so the values are stored before the activity
        // is started on the next line.
        mEditor.commit();
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    // Add data in a list of words also pass the data to the Word class model.
private void prepareWordsList() {

    // Adds 24 rows, in the order they are displayed, and every row uses musculo_1. The first five
    // pass their name resource again as the fifth argument, and the rest pass a matching Desc_
    // resource there.
    Word myWord = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_1, "trx_03.gif", R.string.trx_03, "Dia2Ejer_1_0");
    wordsList.add(myWord);
    myWord = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_1, "trx_13.gif", R.string.trx_13, "Dia2Ejer_1_1");
    wordsList.add(myWord);
    myWord = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_1, "trx_16.gif", R.string.trx_16, "Dia2Ejer_1_2");
    wordsList.add(myWord);
    myWord = new Word("bbwHnc35guY", R.string.trx_17, R.string.musculo_1, "trx_17.gif", R.string.trx_17, "Dia2Ejer_1_3");
    wordsList.add(myWord);
    myWord = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_1, "trx_18.gif", R.string.trx_18, "Dia2Ejer_1_3");
    wordsList.add(myWord);
    myWord = new Word("FgA3zq0ygXE", R.string.z11, R.string.musculo_1, "z11.gif", R.string.Desc_z11, "Dia2Ejer_1_5");
    wordsList.add(myWord);
    myWord = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_1, "z15.gif", R.string.Desc_z15, "Dia2Ejer_1_6");
    wordsList.add(myWord);
    myWord = new Word("mDIeogZ8SYQ", R.string.z17, R.string.musculo_1, "z17.gif", R.string.Desc_z17, "Dia2Ejer_1_7");
    wordsList.add(myWord);
    myWord = new Word("2lynchmmi9k", R.string.z18, R.string.musculo_1, "z18.gif", R.string.Desc_z18, "Dia2Ejer_1_8");
    wordsList.add(myWord);
    myWord = new Word("MXCiTkb6AOU", R.string.z21, R.string.musculo_1, "z21.gif", R.string.Desc_z21, "Dia2Ejer_1_9");
    wordsList.add(myWord);
    myWord = new Word("hovRGLJPQtU", R.string.z23, R.string.musculo_1, "z23.gif", R.string.Desc_z23, "Dia2Ejer_1_10");
    wordsList.add(myWord);
    myWord = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_1, "z34.gif", R.string.Desc_z34, "Dia2Ejer_1_11");
    wordsList.add(myWord);
    myWord = new Word("rOmAC7jScvU", R.string.z37, R.string.musculo_1, "z37.gif", R.string.Desc_z37, "Dia2Ejer_1_12");
    wordsList.add(myWord);
    myWord = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_1, "z40.gif", R.string.Desc_z40, "Dia2Ejer_1_13");
    wordsList.add(myWord);
    myWord = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_1, "z50.gif", R.string.Desc_z50, "Dia2Ejer_1_14");
    wordsList.add(myWord);
    myWord = new Word("yadSyxuu0DA", R.string.z55, R.string.musculo_1, "z55.gif", R.string.Desc_z55, "Dia2Ejer_1_15");
    wordsList.add(myWord);
    myWord = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_1, "z56.gif", R.string.Desc_z56, "Dia2Ejer_1_16");
    wordsList.add(myWord);
    myWord = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_1, "z59.gif", R.string.Desc_z59, "Dia2Ejer_1_17");
    wordsList.add(myWord);
    myWord = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_1, "z75.gif", R.string.Desc_z75, "Dia2Ejer_1_18");
    wordsList.add(myWord);
    myWord = new Word("ua4CCDebjy0", R.string.z80, R.string.musculo_1, "z80.gif", R.string.Desc_z80, "Dia2Ejer_1_19");
    wordsList.add(myWord);
    myWord = new Word("rOk4p4_Rjdc", R.string.z88, R.string.musculo_1, "z88.gif", R.string.Desc_z88, "Dia2Ejer_1_20");
    wordsList.add(myWord);
    myWord = new Word("io7QFa_4zgk", R.string.z89, R.string.musculo_1, "z89.gif", R.string.Desc_z89, "Dia2Ejer_1_21");
    wordsList.add(myWord);
    myWord = new Word("z53Hkzkpvic", R.string.z91, R.string.musculo_1, "z91.gif", R.string.Desc_z91, "Dia2Ejer_1_22");
    wordsList.add(myWord);
    myWord = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_1, "z105.gif", R.string.Desc_z105, "Dia2Ejer_1_23");
    wordsList.add(myWord);
    }

    // Show ads on the fragment.
    private void setUpBottomBanner() {
        //Bottom banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // addTestDevice marks requests from the device whose id matches DEVICE_ID as test
        // requests. Other devices get normal requests.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad triggers no action in this
        // fragment.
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
        // mBottomBanner is assigned only in onCreateView. The null check covers lifecycle calls on
        // a fragment whose view was never created.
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
            // The ad view is released in onDestroy, when the fragment goes away, rather than each
            // time its view is torn down.
            mBottomBanner.destroy();
        }
    }

}
