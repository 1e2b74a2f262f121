/*
 * Shows a hard-coded list of 54 exercise entries in a one-column RecyclerView, with a banner ad
 * below it. onCreateView sets up the ad, the "spWords" preferences, the adapter and the list in
 * that order, and itemClicked relies on all of them. A tap writes the chosen entry's fields into
 * those preferences and then starts WordActivity. The values travel only through the preferences,
 * never as Intent extras. The banner's resume, pause and destroy calls follow the fragment's own
 * lifecycle callbacks.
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
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de la activity mirutina
 */
public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {
    /**
     * Found in onCreateView inside the inflated layout, and used only there.
     */
    private RecyclerView mRecyclerView;
    RecyclerAdapter3 mRecyclerAdapter;
    /**
     * The same list object is handed to the adapter, and itemClicked reads it by adapter position,
     * so its order is the order shown on screen.
     */
    private List<Word> wordsList;

    /**
     * Stays null until onCreateView runs, which is why each lifecycle override checks it first.
     */
    private AdView mBottomBanner;

    private Context mContext;
    //Shared Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is fetched on every click rather than once, so each tap starts a fresh batch of
     * edits.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Sent to the ad request builder as a test device id, so a device with this id is served test
     * ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the FragmentManager
        // attaches it to the container itself.
        View view = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);
        // The banner is found and loaded first, before the list is built, so the ad request is
        // under way while the rest of the screen is set up.
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Obtengo una instancia de las SharedPreferences con acceso privado
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The list is still empty when it reaches the adapter, and prepareWordsList fills it later
        // with no notify call. Filling it must stay inside onCreateView, before the view is
        // returned and first laid out.
        wordsList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);

        // Declares that changes to the adapter's content never change the RecyclerView's own size,
        // so item changes need no full relayout.
        mRecyclerView.setHasFixedSize(true);

        // Makes the adapter report taps back to itemClicked in this fragment.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays items out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();

        return view;

    }


    /**
     * The position is used directly as an index into wordsList, so a position outside 0 to 53
     * would throw IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int id = word.getWord();
        int pos = word.getPartOfSpeech();
        String icono = word.getGif();
        int txt = word.getTexto();
        String editText = word.getEditText();
        String vid = word.getVideo();

        //Obtengo una instancia del editor de mis SharedPreferences
        mEditor = mSharedPreferences.edit();
        //Métodos de esclitura en el objeto de SharePreferences editor
        mEditor.putInt("word", id);
        // The keys are fixed, so each tap overwrites the previous one and the preferences only
        // ever hold the last tapped entry.
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", icono);
        mEditor.putInt("texto", txt);
        mEditor.putString("editText", editText);
        mEditor.putString("video", vid);

        //Hago commit a esos cambios
        mEditor.commit();
        // The Intent carries no extras, so the screen it opens can only get the tapped entry from
        // the "spWords" preferences.
        startActivity(new Intent(getContext(), WordActivity.class));

    }


    /**
     * Each entry is appended, so a second call would show every entry twice. All entries pass
     * R.string.musculo_12 as the third argument, and the last argument follows the pattern
     * "Dia1Ejer_3_" plus a number. For the first 13 entries, the second and fifth arguments are
     * the same resource.
     */
    private void prepareWordsList() {

        // Index 0 in the list, so a tap at position 0 writes this entry's fields to the
        // preferences.
        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01, "Dia1Ejer_3_1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06, "Dia1Ejer_3_2");
        wordsList.add(word);

        word = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia1Ejer_3_3");
        wordsList.add(word);

        word = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08, "Dia1Ejer_3_4");
        wordsList.add(word);

        word = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia1Ejer_3_5");
        wordsList.add(word);

        word = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10, "Dia1Ejer_3_6");
        wordsList.add(word);

        word = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia1Ejer_3_7");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12, "Dia1Ejer_3_8");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia1Ejer_3_9");
        wordsList.add(word);

        word = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15, "Dia1Ejer_3_10");
        wordsList.add(word);

        word = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia1Ejer_3_12");
        wordsList.add(word);

        word = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21, "Dia1Ejer_3_13");
        wordsList.add(word);

        word = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26, "Dia1Ejer_3_14");
        wordsList.add(word);

        // From here to the end, the fifth argument is a separate Desc_ resource rather than a
        // repeat of the second argument.
        word = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia1Ejer_3_15");
        wordsList.add(word);

        word = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05, "Dia1Ejer_3_16");
        wordsList.add(word);

        word = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06, "Dia1Ejer_3_17");
        wordsList.add(word);

        word = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08, "Dia1Ejer_3_18");
        wordsList.add(word);

        word = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09, "Dia1Ejer_3_19");
        wordsList.add(word);

        word = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10, "Dia1Ejer_3_20");
        wordsList.add(word);

        word = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12, "Dia1Ejer_3_21");
        wordsList.add(word);

        word = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13, "Dia1Ejer_3_22");
        wordsList.add(word);

        word = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14, "Dia1Ejer_3_23");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15, "Dia1Ejer_3_24");
        wordsList.add(word);

        word = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16, "Dia1Ejer_3_25");
        wordsList.add(word);

        word = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20, "Dia1Ejer_3_26");
        wordsList.add(word);

        word = new Word("R4repvKqAmw", R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33, "Dia1Ejer_3_27");
        wordsList.add(word);

        word = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39, "Dia1Ejer_3_28");
        wordsList.add(word);

        word = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45, "Dia1Ejer_3_29");
        wordsList.add(word);

        word = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46, "Dia1Ejer_3_30");
        wordsList.add(word);

        word = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47, "Dia1Ejer_3_31");
        wordsList.add(word);

        word = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48, "Dia1Ejer_3_32");
        wordsList.add(word);

        word = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49, "Dia1Ejer_3_33");
        wordsList.add(word);

        word = new Word("ZCYXlIwMCVw", R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50, "Dia1Ejer_3_34");
        wordsList.add(word);

        word = new Word("_GCwqq-gKc4", R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51, "Dia1Ejer_3_35");
        wordsList.add(word);

        word = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53, "Dia1Ejer_3_36");
        wordsList.add(word);

        word = new Word("8bOE-awwvdc", R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62, "Dia1Ejer_3_37");
        wordsList.add(word);

        word = new Word("BCW8kgr8D9c", R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65, "Dia1Ejer_3_38");
        wordsList.add(word);

        word = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66, "Dia1Ejer_3_39");
        wordsList.add(word);

        word = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67, "Dia1Ejer_3_40");
        wordsList.add(word);

        word = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68, "Dia1Ejer_3_41");
        wordsList.add(word);

        word = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69, "Dia1Ejer_3_42");
        wordsList.add(word);

        word = new Word("loYlX3awwt0", R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70, "Dia1Ejer_3_43");
        wordsList.add(word);

        word = new Word("oJr-W97tVWc", R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71, "Dia1Ejer_3_44");
        wordsList.add(word);

        word = new Word("WG-n88Uwyls", R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72, "Dia1Ejer_3_45");
        wordsList.add(word);

        word = new Word("RbeZLKiAk50", R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74, "Dia1Ejer_3_46");
        wordsList.add(word);

        word = new Word("5P_54Ds7-D4", R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76, "Dia1Ejer_3_47");
        wordsList.add(word);

        word = new Word("1uZfCPPS5Hk", R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77, "Dia1Ejer_3_48");
        wordsList.add(word);

        word = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78, "Dia1Ejer_3_49");
        wordsList.add(word);

        word = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79, "Dia1Ejer_3_50");
        wordsList.add(word);

        word = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82, "Dia1Ejer_3_51");
        wordsList.add(word);

        word = new Word("e84sxfF4Uv0", R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84, "Dia1Ejer_3_52");
        wordsList.add(word);

        word = new Word("zVGzY3E61rs", R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85, "Dia1Ejer_3_53");
        wordsList.add(word);

        word = new Word("C3TrNDt-qIY", R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87, "Dia1Ejer_3_54");
        wordsList.add(word);

        // The last entry, at index 53; new entries added after it appear at the bottom of the
        // list.
        word = new Word("1N6IO0p89mQ", R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90, "Dia1Ejer_3_55");
        wordsList.add(word);




    }

    private void setUpBottomBanner() {
        // The request is built once, when the view is created, so a new view brings a new request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so nothing happens when an ad loads or closes. The listener is
        // set after loadAd was called.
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
     * Resumes ad activity that onPause stopped; the null check covers a fragment whose view was
     * never created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the banner when the fragment itself is destroyed, not when its view is torn down;
     * after this call the AdView should not be used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
