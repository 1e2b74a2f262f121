/*
 * Shows a fixed list of exercise entries in a one-column RecyclerView, with an ad banner in the
 * same layout, and opens a detail screen when an entry is tapped. onCreateView inflates the
 * layout, starts the banner load, registers this fragment as RecyclerAdapter3's click listener and
 * fills wordsList. When the adapter reports a tap, itemClicked copies that entry's fields into the
 * "spWords" shared preferences and starts WordActivity with a plain Intent, so the preferences
 * file is the only hand-off between the two screens. The lifecycle overrides pass resume, pause
 * and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia7;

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
import com.veldanex.workoutsuspension.MiRutina.Dia7.adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field except DEVICE_ID is filled in onCreateView. itemClicked reads wordsList and
 * mSharedPreferences, so it can only work once the view has been created.
 */
public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, which registers this id as a
     * test device for the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    RecyclerAdapter3 mRecyclerAdapter;
    /**
     * The adapter receives this list, and the row position it reports back is used as an index
     * into it. The order of the add calls in prepareWordsList is therefore both the display order
     * and the lookup order.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until onCreateView runs. itemClicked writes the selected entry here, and each tap
     * overwrites the previous entry's values under the same keys.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view a second parent.
        final View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // The ad request starts as soon as the banner view is found, before the list is built, so
        // loading the banner does not wait on the list setup.
        setUpBottomBanner();
        // MODE_PRIVATE limits the "spWords" file to this app. getActivity() is used here, so the
        // fragment must be attached to an activity when its view is created.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not trigger a relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        //utilized to control clicks
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, so each entry fills one full-width
        // row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // wordsList is a new ArrayList on every onCreateView call, so rebuilding the view refills
        // the list from empty and does not duplicate the entries.
        prepareWordsList();
        return view;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be between 0 and wordsList.size() - 1, or get throws
        // IndexOutOfBoundsException. For example, position 0 is the entry built with
        // R.string.trx_01 and the tag "Dia7Ejer_3_1".
        Word word = wordsList.get(position);
        int titulo = word.getWord();
        int category = word.getPartOfSpeech();
        String img = word.getGif();
        int descripcion = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();

        // Six keys are written. "pos" receives the entry's getPartOfSpeech value, not the tapped
        // row position. "word" and "texto" hold int resource ids rather than the text itself.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", titulo);
        mEditor.putInt("pos", category);
        mEditor.putString("gif", img);
        mEditor.putInt("texto", descripcion);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously and finishes before startActivity is called, so the stored
        // values are already in the file when the next screen is launched.
        mEditor.commit();

        // The Intent carries no extras. Everything about the selected entry travels only through
        // the preferences written above.
        Intent i = new Intent(getContext(), WordActivity.class);
        startActivity(i);

    }

    /**
     * Each call appends one Word, so the order of these lines is exactly the row order on screen.
     * All entries pass R.string.musculo_12 as the third argument and end with a "Dia7Ejer_3_" tag.
     */
    private void prepareWordsList() {
        //El fin me sirve para el id del ejercicio
        Word a1 = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01, "Dia7Ejer_3_1");
        // In the trx entries the same string resource is passed as both the second and fifth
        // argument, for example R.string.trx_01 twice here.
        wordsList.add(a1);

        Word a6 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06, "Dia7Ejer_3_2");
        wordsList.add(a6);

        Word a7 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia7Ejer_3_3");
        wordsList.add(a7);

        Word a8 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08, "Dia7Ejer_3_4");
        wordsList.add(a8);

        Word a9 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia7Ejer_3_5");
        wordsList.add(a9);

        Word a10 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10, "Dia7Ejer_3_6");
        wordsList.add(a10);

        Word a11 = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia7Ejer_3_7");
        wordsList.add(a11);

        Word a12= new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12, "Dia7Ejer_3_8");
        wordsList.add(a12);

        Word a14= new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia7Ejer_3_9");
        wordsList.add(a14);

        Word a15= new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15, "Dia7Ejer_3_10");
        wordsList.add(a15);

        Word a20 = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia7Ejer_3_12");
        wordsList.add(a20);

        Word a21 = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21, "Dia7Ejer_3_13");
        wordsList.add(a21);

        Word a26 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26, "Dia7Ejer_3_14");
        wordsList.add(a26);

        // From this entry on, the fifth argument is a separate Desc_ string resource instead of
        // repeating the second argument, and the gif name follows the z-numbered naming.
        Word b04 = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia7Ejer_3_15");
        wordsList.add(b04);

        Word b05 = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05, "Dia7Ejer_3_16");
        wordsList.add(b05);

        Word b06 = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06, "Dia7Ejer_3_17");
        wordsList.add(b06);

        Word b08= new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08, "Dia7Ejer_3_18");
        wordsList.add(b08);

        Word b09= new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09, "Dia7Ejer_3_19");
        wordsList.add(b09);

        Word b10= new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10, "Dia7Ejer_3_20");
        wordsList.add(b10);

        Word b12= new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12, "Dia7Ejer_3_21");
        wordsList.add(b12);

        Word b13= new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13, "Dia7Ejer_3_22");
        wordsList.add(b13);

        Word b14= new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14, "Dia7Ejer_3_23");
        wordsList.add(b14);

        Word b15= new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15, "Dia7Ejer_3_24");
        wordsList.add(b15);

        Word b16= new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16, "Dia7Ejer_3_25");
        wordsList.add(b16);

        Word b20= new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20, "Dia7Ejer_3_26");
        wordsList.add(b20);

        Word b33= new Word("R4repvKqAmw", R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33, "Dia7Ejer_3_27");
        wordsList.add(b33);

        Word b39= new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39, "Dia7Ejer_3_28");
        wordsList.add(b39);

        Word b45 = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45, "Dia7Ejer_3_29");
        wordsList.add(b45);

        Word b46= new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46, "Dia7Ejer_3_30");
        wordsList.add(b46);

        Word b47= new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47, "Dia7Ejer_3_31");
        wordsList.add(b47);

        Word b48= new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48, "Dia7Ejer_3_32");
        wordsList.add(b48);

        Word b49= new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49, "Dia7Ejer_3_33");
        wordsList.add(b49);

        Word b50= new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50, "Dia7Ejer_3_34");
        wordsList.add(b50);

        Word b51= new Word("_GCwqq-gKc4", R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51, "Dia7Ejer_3_35");
        wordsList.add(b51);

        Word b53= new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53, "Dia7Ejer_3_36");
        wordsList.add(b53);

        Word b62= new Word("8bOE-awwvdc", R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62, "Dia7Ejer_3_37");
        wordsList.add(b62);

        Word b65= new Word("BCW8kgr8D9c", R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65, "Dia7Ejer_3_38");
        wordsList.add(b65);

        Word b66= new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66, "Dia7Ejer_3_39");
        wordsList.add(b66);

        Word b67= new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67, "Dia7Ejer_3_40");
        wordsList.add(b67);

        Word b68= new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68, "Dia7Ejer_3_41");
        wordsList.add(b68);

        Word b69= new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69, "Dia7Ejer_3_42");
        wordsList.add(b69);

        Word b70= new Word("loYlX3awwt0", R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70, "Dia7Ejer_3_43");
        wordsList.add(b70);

        Word b71= new Word("oJr-W97tVWc", R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71, "Dia7Ejer_3_44");
        wordsList.add(b71);

        Word b72= new Word("WG-n88Uwyls", R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72, "Dia7Ejer_3_45");
        wordsList.add(b72);

        Word b74= new Word("RbeZLKiAk50", R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74, "Dia7Ejer_3_46");
        wordsList.add(b74);

        Word b76= new Word("5P_54Ds7-D4", R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76, "Dia7Ejer_3_47");
        wordsList.add(b76);

        Word b77= new Word("1uZfCPPS5Hk", R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77, "Dia7Ejer_3_48");
        wordsList.add(b77);

        Word b78= new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78, "Dia7Ejer_3_49");
        wordsList.add(b78);

        Word b79= new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79, "Dia7Ejer_3_50");
        wordsList.add(b79);

        Word b82= new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82, "Dia7Ejer_3_51");
        wordsList.add(b82);

        Word b84= new Word("e84sxfF4Uv0", R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84, "Dia7Ejer_3_52");
        wordsList.add(b84);

        Word b85= new Word("zVGzY3E61rs", R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85, "Dia7Ejer_3_53");
        wordsList.add(b85);

        Word b87= new Word("C3TrNDt-qIY", R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87, "Dia7Ejer_3_54");
        wordsList.add(b87);

        Word b90= new Word("1N6IO0p89mQ", R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90, "Dia7Ejer_3_55");
        wordsList.add(b90);

    }
    /**
     * Builds the ad request, starts loading it and attaches a listener. It is called from
     * onCreateView after mBottomBanner is looked up, because the method dereferences that field
     * without a null check.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called. Both overridden callbacks have
        // empty bodies, so load and close events change nothing in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Cerrado.
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set only in onCreateView. The null check keeps resume from failing if
        // the view was never created.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner when the fragment leaves the foreground follows the AdView lifecycle
        // contract, matching the resume call in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the banner's resources. It runs in the fragment's onDestroy, after
        // which the banner must not be resumed or loaded again.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
