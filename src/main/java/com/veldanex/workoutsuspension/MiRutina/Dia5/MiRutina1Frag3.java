/*
 * Shows a single-column scrolling list of exercise entries for one routine page, with a banner ad
 * at the bottom. onCreateView inflates the layout, starts the ad load, opens the "spWords"
 * preferences file and builds the list. It then hands that list to RecyclerAdapter3 and fills it
 * with 54 fixed Word entries. A tap on a row reaches itemClicked through the adapter's
 * ClickListener. itemClicked copies that entry's fields into "spWords" and then opens
 * WordActivity. The lifecycle overrides pass resume, pause and destroy through to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia5;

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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener, so row taps come back into itemClicked with
 * the adapter position.
 */
public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {

    private RecyclerView mRecyclerView;

    RecyclerAdapter3 mRecyclerAdapter;
    /**
     * Backing data for the adapter; itemClicked indexes it with the clicked position, so its order
     * must match what the adapter shows.
     */
    private List<Word> wordsList;
    private Context mContext;

    private AdView mBottomBanner;

    /**
     * Set in onCreateView and used by itemClicked; a click that arrived before onCreateView ran
     * would find it null.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Passed to the ad request builder as a test device, so ad requests from that device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public MiRutina1Frag3(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false means the returned view is not attached here; the fragment manager adds it
        // to the container itself.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Uses the host activity's context with MODE_PRIVATE, so only this app can read the file;
        // the same file name must be used wherever these values are read.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // A fresh list on every view creation means entries are not duplicated when the view is
        // rebuilt, because prepareWordsList only appends.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents,
        // which lets it skip relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid behave as a vertical one-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after the adapter is attached but still inside onCreateView, before the view is
        // first laid out, so the filled list is what the first layout pass draws.
        prepareWordsList();

        return rootView;
    }

    /**
     * Called back by RecyclerAdapter3 with the tapped row's position, which must be a valid index
     * into wordsList or get will throw.
     */
    @Override
    public void itemClicked(View view, int position) {

        // Reads the six getters of the tapped Word so they can be written to preferences as one
        // batch.
        Word word = wordsList.get(position);
        int word1= word.getWord();
        int word2 = word.getPartOfSpeech();
        String word3 = word.getGif();
        int word4 = word.getTexto();
        String word5 = word.getEditText();
        String word6 = word.getVideo();

        // Each call opens a new editor, and every key below overwrites the value left by the
        // previous click. For example, tapping row 0 and then row 3 leaves only row 3's values.
        // The "pos" key holds getPartOfSpeech, not the list position.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word1);
        mEditor.putInt("pos", word2);
        mEditor.putString("gif", word3);
        mEditor.putInt("texto", word4);
        mEditor.putString("editText", word5);
        mEditor.putString("video", word6);
        // commit writes to storage synchronously before startActivity runs, so code that reads
        // this file after the activity starts sees the new values.
        mEditor.commit();

        // The intent carries no extras; the only data passed to the next screen is what was just
        // stored in "spWords".
        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);

    }

    /**
     * Appends the fixed entries in display order; their index here is the position itemClicked
     * later receives. Each call adds all of them again, which is why onCreateView creates an empty
     * list first.
     */
    private void prepareWordsList() {

        // In the first group the same string resource is given as both the second and the fifth
        // argument, and every entry passes R.string.musculo_12 as the third argument.
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01,"Dia5Ejer_3_1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06, "Dia5Ejer_3_2");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia5Ejer_3_3");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08, "Dia5Ejer_3_4");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia5Ejer_3_5");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10, "Dia5Ejer_3_6");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia5Ejer_3_7");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12, "Dia5Ejer_3_8");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia5Ejer_3_9");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15, "Dia5Ejer_3_10");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia5Ejer_3_12");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21, "Dia5Ejer_3_13");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26, "Dia5Ejer_3_14");
        wordsList.add(word);

        // From here on, the fifth argument is a separate Desc_ resource rather than the same
        // resource as the second argument.
        word = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia5Ejer_3_15");
        wordsList.add(word);

        word = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05, "Dia5Ejer_3_16");
        wordsList.add(word);

        word = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06, "Dia5Ejer_3_17");
        wordsList.add(word);

        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08, "Dia5Ejer_3_18");
        wordsList.add(word);

        word = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09, "Dia5Ejer_3_19");
        wordsList.add(word);

        word = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10, "Dia5Ejer_3_20");
        wordsList.add(word);

        word = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12, "Dia5Ejer_3_21");
        wordsList.add(word);

        word = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13, "Dia5Ejer_3_22");
        wordsList.add(word);

        word = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14, "Dia5Ejer_3_23");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15, "Dia5Ejer_3_24");
        wordsList.add(word);

        word = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16, "Dia5Ejer_3_25");
        wordsList.add(word);

        word = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20, "Dia5Ejer_3_26");
        wordsList.add(word);

        word = new Word("R4repvKqAmw", R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33, "Dia5Ejer_3_27");
        wordsList.add(word);

        word = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39, "Dia5Ejer_3_28");
        wordsList.add(word);

        word = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45, "Dia5Ejer_3_29");
        wordsList.add(word);

        word = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46, "Dia5Ejer_3_30");
        wordsList.add(word);

        word = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47, "Dia5Ejer_3_31");
        wordsList.add(word);

        word = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48, "Dia5Ejer_3_32");
        wordsList.add(word);

        word = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49, "Dia5Ejer_3_33");
        wordsList.add(word);

        word = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50, "Dia5Ejer_3_34");
        wordsList.add(word);

        word = new Word("_GCwqq-gKc4", R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51, "Dia5Ejer_3_35");
        wordsList.add(word);

        word = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53, "Dia5Ejer_3_36");
        wordsList.add(word);

        word = new Word("8bOE-awwvdc", R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62, "Dia5Ejer_3_37");
        wordsList.add(word);

        word = new Word("BCW8kgr8D9c", R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65, "Dia5Ejer_3_38");
        wordsList.add(word);

        word = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66, "Dia5Ejer_3_39");
        wordsList.add(word);

        word = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67, "Dia5Ejer_3_40");
        wordsList.add(word);

        word = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68, "Dia5Ejer_3_41");
        wordsList.add(word);

        word = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69, "Dia5Ejer_3_42");
        wordsList.add(word);

        word = new Word("loYlX3awwt0", R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70, "Dia5Ejer_3_43");
        wordsList.add(word);

        word = new Word("oJr-W97tVWc", R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71, "Dia5Ejer_3_44");
        wordsList.add(word);

        word = new Word("WG-n88Uwyls", R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72, "Dia5Ejer_3_45");
        wordsList.add(word);

        word = new Word("RbeZLKiAk50", R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74, "Dia5Ejer_3_46");
        wordsList.add(word);

        word = new Word("5P_54Ds7-D4", R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76, "Dia5Ejer_3_47");
        wordsList.add(word);

        word = new Word("1uZfCPPS5Hk", R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77, "Dia5Ejer_3_48");
        wordsList.add(word);

        word = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78, "Dia5Ejer_3_49");
        wordsList.add(word);

        word = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79, "Dia5Ejer_3_50");
        wordsList.add(word);

        word = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82,"Dia5Ejer_3_51");
        wordsList.add(word);

        word = new Word("e84sxfF4Uv0", R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84, "Dia5Ejer_3_52");
        wordsList.add(word);

        word = new Word("zVGzY3E61rs", R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85, "Dia5Ejer_3_53");
        wordsList.add(word);

        word = new Word("C3TrNDt-qIY", R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87, "Dia5Ejer_3_54");
        wordsList.add(word);

        word = new Word("1N6IO0p89mQ", R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90,"Dia5Ejer_3_55");
        wordsList.add(word);

    }


    /**
     * Loads the bottom banner ad and attaches an empty AdListener
     */
    private void setUpBottomBanner() {

        // Builds one request, marked for the test device, and starts loading it when the view is
        // created; the result arrives asynchronously.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener overrides onAdLoaded and onAdClosed with empty bodies, so load and close
        // events cause no change in this fragment.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * The null check covers a resume that happens before onCreateView has assigned the banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner whenever the fragment leaves the foreground; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the fragment is destroyed; after this, the banner must
     * not be resumed or loaded again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
