/*
 * Shows one day-four tab as a single-column list of exercises, with a banner ad below it.
 * onCreateView inflates the layout, starts the ad load, opens the private preferences file
 * "spWords" and attaches an adapter over wordsList, which prepareWordsList then fills in a fixed
 * order. A tap reaches itemClicked through the adapter's listener. It copies the tapped Word's six
 * values into "spWords" and then launches WordActivity with an Intent that carries no extras, so
 * the values travel only through that file. onResume, onPause and onDestroy forward to the banner
 * so its work follows the fragment's lifecycle.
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
import com.veldanex.workoutsuspension.MiRutina.Dia4.adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click callback. onCreateView registers this instance through
 * setListener, so taps are delivered only after the view has been built.
 */
public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device with this
     * hashed ID receives test ads instead of live ones. Other devices get normal requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private Context mContext;

    private AdView mBottomBanner ;

    /**
     * Created in onCreateView with the same wordsList instance that itemClicked later indexes by
     * position.
     */
    RecyclerAdapter3 mRecyclerAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Opened in onCreateView on the file "spWords" in private mode. It is the shared state that
     * itemClicked writes before starting WordActivity.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Replaced with a fresh editor on every click, and committed within that same click.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Holds the exercises in display order, so an adapter position is used directly as an index
     * into it.
     */
    private List<Word> wordsList;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        // This lookup must happen before setUpBottomBanner, which calls loadAd on this field. The
        // lifecycle methods below also rely on it being set.
        mBottomBanner = (AdView) v.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        // MODE_PRIVATE keeps the file readable only by this app.
        mSharedPreferences = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);

        // A new list is created each time the view is created, so rebuilding the view repopulates
        // the list from scratch instead of appending duplicate entries.
        wordsList = new ArrayList<>();

        //Setting up the RecyclerView
        mRecyclerView = (RecyclerView) v.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the items do not trigger a size recalculation.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //calling a method to populate the wordsList
        prepareWordsList();

        return v;
    }

    /**
     * The position comes from the adapter and must lie within wordsList. With the entries added
     * below, that range is 0 to 53, and any other value makes get() throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {
        //Get the word based on the click position of Recycler View
        Word word = wordsList.get(position);
        //Get the values of the element
        int word1 = word.getWord();
        int word2 = word.getPartOfSpeech();
        String word3 = word.getGif();
        int word4 = word.getTexto();
        String word5 = word.getEditText();
        String word6= word.getVideo();
        //Apply the values to the shared Preferences
        mEditor = mSharedPreferences.edit();
        // Every click overwrites the same six keys, so "spWords" only ever holds the most recently
        // tapped exercise. The key "pos" receives getPartOfSpeech(), not the click position.
        mEditor.putInt("word", word1);
        mEditor.putInt("pos", word2);
        mEditor.putString("gif", word3);
        mEditor.putInt("texto", word4);
        mEditor.putString("editText", word5);
        mEditor.putString("video", word6);
        // commit() writes synchronously, so the six values are stored before startActivity runs
        // below.
        mEditor.commit();

        //Using an Intent
        Intent intent = new Intent(getContext(), WordActivity.class);
        // The Intent has no extras; whatever WordActivity shows for the selection has to come from
        // the "spWords" values committed above.
        startActivity(intent);
    }

    //We populate the content of the words list
    private void prepareWordsList() {
        // Entries are added in display order, so the n-th add becomes adapter position n-1; for
        // example, tapping the first row selects this Word. In these first thirteen entries, the
        // same trx resource is passed in both the second and the fifth argument.
        Word myword = new Word("zo6UENcKIsg",R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01, "Dia4Ejer_3_1");
        wordsList.add(myword);
        myword = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06, "Dia4Ejer_3_2");
        wordsList.add(myword);
        myword = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia4Ejer_3_3");
        wordsList.add(myword);
        myword = new Word("puC1GZkIyxA",R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08, "Dia4Ejer_3_4");
        wordsList.add(myword);
        myword = new Word("YzOvnvRDBLQ",R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia4Ejer_3_5");
        wordsList.add(myword);
        myword = new Word("X4llxIUyG6s",R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10, "Dia4Ejer_3_6");
        wordsList.add(myword);
        myword = new Word("Fk57kheTfgQ",R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia4Ejer_3_7");
        wordsList.add(myword);
        myword = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12, "Dia4Ejer_3_8");
        wordsList.add(myword);
        myword =new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia4Ejer_3_9");
        wordsList.add(myword);
        myword = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15, "Dia4Ejer_3_10");
        wordsList.add(myword);
        myword = new Word("66fminpAxmw",R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia4Ejer_3_12");
        wordsList.add(myword);
        myword = new Word("WNcOTAtM6n4",R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21, "Dia4Ejer_3_13");
        wordsList.add(myword);
        myword = new Word("UzcNo31MqDY",R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26, "Dia4Ejer_3_14");
        wordsList.add(myword);

        // From here on, the fifth argument is a separate Desc_ resource instead of a repeat of the
        // name resource. Every entry in the list passes R.string.musculo_12 as the third argument.
        myword =new Word("Y7G1Vp_f314",R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia4Ejer_3_15");
        wordsList.add(myword);
        myword = new Word("nRtDrd__ibI",R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05, "Dia4Ejer_3_16");
        wordsList.add(myword);
        myword =new Word("setxD5B4_Sk",R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06, "Dia4Ejer_3_17");
        wordsList.add(myword);
        myword =new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08, "Dia4Ejer_3_18");
        wordsList.add(myword);
        myword =new Word("L-LGD9r77wg",R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09, "Dia4Ejer_3_19");
        wordsList.add(myword);
        myword = new Word("dCf5YExPDwE",R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10, "Dia4Ejer_3_20");
        wordsList.add(myword);
        myword =new Word("voRLqCVuFsA",R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12, "Dia4Ejer_3_21");
        wordsList.add(myword);
        myword =new Word("GdptS7IsEnQ",R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13, "Dia4Ejer_3_22");
        wordsList.add(myword);
        myword =new Word("mb20Un3wPSY",R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14, "Dia4Ejer_3_23");
        wordsList.add(myword);
        myword =new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15, "Dia4Ejer_3_24");
        wordsList.add(myword);
        myword =new Word("Nevs3w-r_bs",R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16, "Dia4Ejer_3_25");
        wordsList.add(myword);
        myword =new Word("cGd6TOb4q1I",R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20, "Dia4Ejer_3_26");
        wordsList.add(myword);
        myword =new Word("R4repvKqAmw",R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33, "Dia4Ejer_3_27");
        wordsList.add(myword);
        myword =new Word("GzjEFH4ioqY",R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39, "Dia4Ejer_3_28");
        wordsList.add(myword);
        myword =new Word("Gd_n6VHpwJQ",R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45, "Dia4Ejer_3_29");
        wordsList.add(myword);
        myword =new Word("udBYUk9Hyro",R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46, "Dia4Ejer_3_30");
        wordsList.add(myword);
        myword =new Word("D7rwphgy1kY",R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47, "Dia4Ejer_3_31");
        wordsList.add(myword);
        myword =new Word("8BLeDR1QCwc",R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48, "Dia4Ejer_3_32");
        wordsList.add(myword);
        myword =new Word("P7nsub4t6AE",R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49, "Dia4Ejer_3_33");
        wordsList.add(myword);
        myword =new Word("ZCYXlIwMCVw",R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50, "Dia4Ejer_3_34");
        wordsList.add(myword);
        myword =new Word("_GCwqq-gKc4",R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51, "Dia4Ejer_3_35");
        wordsList.add(myword);
        myword =new Word("aKRixbyS1wE",R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53, "Dia4Ejer_3_36");
        wordsList.add(myword);
        myword =new Word("8bOE-awwvdc",R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62, "Dia4Ejer_3_37");
        wordsList.add(myword);
        myword =new Word("BCW8kgr8D9c",R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65, "Dia4Ejer_3_38");
        wordsList.add(myword);
        myword =new Word("DAgKBDxyKpc",R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66, "Dia4Ejer_3_39");
        wordsList.add(myword);
        myword =new Word("mW9Pqq1JOgg",R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67, "Dia4Ejer_3_40");
        wordsList.add(myword);
        myword =new Word("ZOJA0dN1yUw",R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68, "Dia4Ejer_3_41");
        wordsList.add(myword);
        myword =new Word("KgbXYG50FC0",R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69, "Dia4Ejer_3_42");
        wordsList.add(myword);
        myword =new Word("loYlX3awwt0",R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70, "Dia4Ejer_3_43");
        wordsList.add(myword);
        myword =new Word("oJr-W97tVWc",R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71, "Dia4Ejer_3_44");
        wordsList.add(myword);
        myword =new Word("WG-n88Uwyls",R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72, "Dia4Ejer_3_45");
        wordsList.add(myword);
        myword =new Word("RbeZLKiAk50",R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74, "Dia4Ejer_3_46");
        wordsList.add(myword);
        myword =new Word("5P_54Ds7-D4",R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76, "Dia4Ejer_3_47");
        wordsList.add(myword);
        myword =new Word("1uZfCPPS5Hk",R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77, "Dia4Ejer_3_48");
        wordsList.add(myword);
        myword =new Word("P4JLDGwpY1w",R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78, "Dia4Ejer_3_49");
        wordsList.add(myword);
        myword =new Word("p4_2zLcvmLY",R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79, "Dia4Ejer_3_50");
        wordsList.add(myword);
        myword =new Word("4uAg63GuC1I",R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82, "Dia4Ejer_3_51");
        wordsList.add(myword);
        myword =new Word("e84sxfF4Uv0",R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84, "Dia4Ejer_3_52");
        wordsList.add(myword);
        myword =new Word("zVGzY3E61rs",R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85, "Dia4Ejer_3_53");
        wordsList.add(myword);
        myword =new Word("C3TrNDt-qIY",R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87, "Dia4Ejer_3_54");
        wordsList.add(myword);
        // This is the last entry. The 13 trx entries plus these 41 z entries make 54 rows, at
        // positions 0 to 53.
        myword =new Word("1N6IO0p89mQ",R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90, "Dia4Ejer_3_55");
        wordsList.add(myword);

    }

    //This method sets up the bottom banner
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has already been called. Both callbacks have empty
        // bodies, so load and close events trigger nothing in this fragment.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the fragment */
    @Override
    public void onResume() {
        // super.onResume() runs first, and then the banner resumes, so the ad restarts only once
        // the fragment itself is active again.
        super.onResume();
        // mBottomBanner is null if onCreateView never ran, so the check avoids a
        // NullPointerException in that case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the fragment */
    @Override
    public void onPause() {
        // The banner is paused whenever the fragment leaves the foreground, so the ad's work stops
        // while it is not visible.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the fragment is destroyed */
    @Override
    public void onDestroy() {
        // The banner is destroyed when the fragment itself is destroyed, which releases its
        // resources; it cannot be loaded again after this call.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
