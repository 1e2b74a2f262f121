/*
 * Shows a fixed catalogue of 54 Word entries in a single-column RecyclerView, with an ad banner,
 * and passes the tapped entry on to WordActivity. onCreateView inflates the layout, starts the
 * banner load, opens the "spWords" preferences, wires a RecyclerAdapter3 to wordsList and then
 * fills that list. When the adapter reports a click, itemClicked copies the entry's six fields
 * from wordsList into the shared preferences and launches WordActivity with an Intent that carries
 * no extras. The lifecycle overrides forward resume, pause and destroy to the banner, so the ad
 * follows the fragment's state.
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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives item clicks from RecyclerAdapter3 through the ClickListener callback registered in
 * onCreateView, so the positions given to itemClicked must match the order of wordsList.
 */
public class MiRutina1Frag3 extends Fragment implements RecyclerAdapter3.ClickListener {
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private Context mContext;
    private AdView mBottomBanner;
    private SharedPreferences mSharedPreferences;
    /**
     * Created anew from mSharedPreferences on each click, so it is only used inside itemClicked.
     */
    private SharedPreferences.Editor mEditor;

    RecyclerAdapter3 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter's constructor; it is created empty in
     * onCreateView and filled afterwards by prepareWordsList, so its indices are the positions
     * that itemClicked receives.
     */
    private List<Word> wordsList;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change; all state here is built in onCreateView instead.
     */
    public MiRutina1Frag3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it a second time.
        View rootView= inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);


        // The banner is looked up and loaded before the list is built, so the ad request starts as
        // soon as the view exists; setUpBottomBanner dereferences this field, so it must be
        // assigned first.
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Opened here because itemClicked writes to it; clicks only arrive after onCreateView
        // returns, so the field is set by then. MODE_PRIVATE keeps the file readable only by this
        // app.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // A new empty list on each view creation, so recreating the view rebuilds the 54 entries
        // instead of appending a second copy.
        wordsList= new ArrayList<>();

        // Looked up in rootView rather than through the activity, because the view is not attached
        // yet while onCreateView runs.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);

        //creo un objeto para trabajar con el adaptador del Recycler view
        mRecyclerAdapter = new RecyclerAdapter3(getContext(), wordsList);

        //optimiza el recycler view
        mRecyclerView.setHasFixedSize(true);

        //implemento el click listener del recycer view
        mRecyclerAdapter.setListener(this);

        //uso un delaultItemAnimator para trabajar con las animaciones de mi lista
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //le envio el layoutManager con el numero de columnas que quiero en mi recycler view
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        //envio el adaptador con toda la funcionalidad anterior al recycler view
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after setAdapter and adds to the same list object the adapter was given; the
        // entries are in place before onCreateView returns, so the first layout pass already sees
        // all of them.
        prepareWordsList();

        return  rootView;
    }

    /**
     * Invoked by RecyclerAdapter3 for a tapped row; it stores that row's data and then opens
     * WordActivity.
     */
    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so only values from 0 to 53 are valid; anything
        // else throws IndexOutOfBoundsException.
        Word thisWord = wordsList.get(position);
        int word = thisWord.getWord();
        int pos = thisWord.getPartOfSpeech();
        String gif = thisWord.getGif();
        int texto = thisWord.getTexto();
        String editText = thisWord.getEditText();
        String video = thisWord.getVideo();

        // All six values go under fixed keys in "spWords" and overwrite the previous click's
        // values, so only the most recent selection is ever stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit persists the values synchronously before returning, so they are saved before
        // WordActivity starts; apply would write in the background.
        mEditor.commit();

        // The Intent carries no extras; the selection travels only through the preferences written
        // above.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Adds the fixed entries in display order, so the order of the add calls is the index
     * itemClicked later receives. Every entry passes R.string.musculo_12 as its third argument and
     * ends with a label of the form Dia6Ejer_3_n.
     */
    private void prepareWordsList() {

        Word word = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_12, "trx_01.gif", R.string.trx_01, "Dia6Ejer_3_1");
        wordsList.add(word);

        Word word1 = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_12, "trx_06.gif", R.string.trx_06,  "Dia6Ejer_3_2");
        wordsList.add(word1);

        Word word2 = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.musculo_12, "trx_07.gif", R.string.trx_07, "Dia6Ejer_3_3");
        wordsList.add(word2);

        Word word3 = new Word("puC1GZkIyxA",R.string.trx_08, R.string.musculo_12, "trx_08.gif", R.string.trx_08,  "Dia6Ejer_3_4");
        wordsList.add(word3);

        Word word4 = new Word("YzOvnvRDBLQ",R.string.trx_09, R.string.musculo_12, "trx_09.gif", R.string.trx_09, "Dia6Ejer_3_5");
        wordsList.add(word4);

        Word word5 = new Word("X4llxIUyG6s",R.string.trx_10, R.string.musculo_12, "trx_10.gif", R.string.trx_10,  "Dia6Ejer_3_6");
        wordsList.add(word5);

        Word word6 = new Word("Fk57kheTfgQ",R.string.trx_11, R.string.musculo_12, "trx_11.gif", R.string.trx_11, "Dia6Ejer_3_7");
        wordsList.add(word6);

        Word word7 = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_12, "trx_12.gif", R.string.trx_12,  "Dia6Ejer_3_8");
        wordsList.add(word7);

        Word word8 = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_12, "trx_14.gif", R.string.trx_14, "Dia6Ejer_3_9");
        wordsList.add(word8);

        Word word9 = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.musculo_12, "trx_15.gif", R.string.trx_15,  "Dia6Ejer_3_10");
        wordsList.add(word9);

        Word word10 = new Word("66fminpAxmw",R.string.trx_20, R.string.musculo_12, "trx_20.gif", R.string.trx_20, "Dia6Ejer_3_12");
        wordsList.add(word10);

        Word word11 = new Word("WNcOTAtM6n4",R.string.trx_21, R.string.musculo_12, "trx_21.gif", R.string.trx_21,  "Dia6Ejer_3_13");
        wordsList.add(word11);

        Word word12 = new Word("UzcNo31MqDY",R.string.trx_26, R.string.musculo_12, "trx_26.gif", R.string.trx_26,  "Dia6Ejer_3_14");
        wordsList.add(word12);

        // From this entry on, the fifth argument is a separate Desc_ string resource, whereas the
        // entries above repeat their second argument there.
        Word word13 = new Word("Y7G1Vp_f314",R.string.z04, R.string.musculo_12, "z04.gif", R.string.Desc_z04, "Dia6Ejer_3_15");
        wordsList.add(word13);

        Word word14 = new Word("nRtDrd__ibI",R.string.z05, R.string.musculo_12, "z05.gif", R.string.Desc_z05,  "Dia6Ejer_3_16");
        wordsList.add(word14);

        Word word15 = new Word("setxD5B4_Sk",R.string.z06, R.string.musculo_12, "z06.gif", R.string.Desc_z06,  "Dia6Ejer_3_17");
        wordsList.add(word15);

        Word word16 = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_12, "z08.gif", R.string.Desc_z08,  "Dia6Ejer_3_18");
        wordsList.add(word16);

        Word word17 = new Word("L-LGD9r77wg",R.string.z09, R.string.musculo_12, "z09.gif", R.string.Desc_z09,  "Dia6Ejer_3_19");
        wordsList.add(word17);

        Word word18 = new Word("dCf5YExPDwE",R.string.z10, R.string.musculo_12, "z10.gif", R.string.Desc_z10,  "Dia6Ejer_3_20");
        wordsList.add(word18);

        Word word19 = new Word("voRLqCVuFsA",R.string.z12, R.string.musculo_12, "z12.gif", R.string.Desc_z12,  "Dia6Ejer_3_21");
        wordsList.add(word19);

        Word word20 = new Word("GdptS7IsEnQ",R.string.z13, R.string.musculo_12, "z13.gif", R.string.Desc_z13,  "Dia6Ejer_3_22");
        wordsList.add(word20);

        Word word21 = new Word("mb20Un3wPSY",R.string.z14, R.string.musculo_12, "z14.gif", R.string.Desc_z14,  "Dia6Ejer_3_23");
        wordsList.add(word21);

        Word word22 = new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_12, "z15.gif", R.string.Desc_z15,  "Dia6Ejer_3_24");
        wordsList.add(word22);

        Word word23 = new Word("Nevs3w-r_bs",R.string.z16, R.string.musculo_12, "z16.gif", R.string.Desc_z16,  "Dia6Ejer_3_25");
        wordsList.add(word23);

        Word word24 = new Word("cGd6TOb4q1I",R.string.z20, R.string.musculo_12, "z20.gif", R.string.Desc_z20,  "Dia6Ejer_3_26");
        wordsList.add(word24);


        Word word25 = new Word("R4repvKqAmw",R.string.z33, R.string.musculo_12, "z33.gif", R.string.Desc_z33,  "Dia6Ejer_3_27");
        wordsList.add(word25);


        Word word26 = new Word("GzjEFH4ioqY",R.string.z39, R.string.musculo_12, "z39.gif", R.string.Desc_z39,  "Dia6Ejer_3_28");
        wordsList.add(word26);


        Word word27 = new Word("Gd_n6VHpwJQ",R.string.z45, R.string.musculo_12, "z45.gif", R.string.Desc_z45,  "Dia6Ejer_3_29");
        wordsList.add(word27);

        Word word28 = new Word("udBYUk9Hyro",R.string.z46, R.string.musculo_12, "z46.gif", R.string.Desc_z46,  "Dia6Ejer_3_30");
        wordsList.add(word28);

        Word word29 = new Word("D7rwphgy1kY",R.string.z47, R.string.musculo_12, "z47.gif", R.string.Desc_z47,  "Dia6Ejer_3_31");
        wordsList.add(word29);

        Word word30 = new Word("8BLeDR1QCwc",R.string.z48, R.string.musculo_12, "z48.gif", R.string.Desc_z48,  "Dia6Ejer_3_32");
        wordsList.add(word30);

        Word word31 = new Word("P7nsub4t6AE",R.string.z49, R.string.musculo_12, "z49.gif", R.string.Desc_z49,  "Dia6Ejer_3_33");
        wordsList.add(word31);

        Word word32 = new Word("ZCYXlIwMCVw",R.string.z50, R.string.musculo_12, "z50.gif", R.string.Desc_z50,  "Dia6Ejer_3_34");
        wordsList.add(word32);

        Word word33 = new Word("_GCwqq-gKc4",R.string.z51, R.string.musculo_12, "z51.gif", R.string.Desc_z51,  "Dia6Ejer_3_35");
        wordsList.add(word33);

        Word word34 = new Word("aKRixbyS1wE",R.string.z53, R.string.musculo_12, "z53.gif", R.string.Desc_z53,  "Dia6Ejer_3_36");
        wordsList.add(word34);


        Word word35 = new Word("8bOE-awwvdc",R.string.z62, R.string.musculo_12, "z62.gif", R.string.Desc_z62,  "Dia6Ejer_3_37");
        wordsList.add(word35);

        Word word36 = new Word("BCW8kgr8D9c",R.string.z65, R.string.musculo_12, "z65.gif", R.string.Desc_z65,  "Dia6Ejer_3_38");
        wordsList.add(word36);


        Word word37 = new Word("DAgKBDxyKpc",R.string.z66, R.string.musculo_12, "z66.gif", R.string.Desc_z66,  "Dia6Ejer_3_39");
        wordsList.add(word37);


        Word word38 = new Word("mW9Pqq1JOgg",R.string.z67, R.string.musculo_12, "z67.gif", R.string.Desc_z67,  "Dia6Ejer_3_40");
        wordsList.add(word38);


        Word word39 = new Word("ZOJA0dN1yUw",R.string.z68, R.string.musculo_12, "z68.gif", R.string.Desc_z68,  "Dia6Ejer_3_41");
        wordsList.add(word39);

        Word word40 = new Word("KgbXYG50FC0",R.string.z69, R.string.musculo_12, "z69.gif", R.string.Desc_z69,  "Dia6Ejer_3_42");
        wordsList.add(word40);

        Word word41 = new Word("loYlX3awwt0",R.string.z70, R.string.musculo_12, "z70.gif", R.string.Desc_z70,  "Dia6Ejer_3_43");
        wordsList.add(word41);


        Word word42 = new Word("oJr-W97tVWc",R.string.z71, R.string.musculo_12, "z71.gif", R.string.Desc_z71,  "Dia6Ejer_3_44");
        wordsList.add(word42);

        Word word43 = new Word("WG-n88Uwyls",R.string.z72, R.string.musculo_12, "z72.gif", R.string.Desc_z72,  "Dia6Ejer_3_45");
        wordsList.add(word43);

        Word word44 = new Word("RbeZLKiAk50",R.string.z74, R.string.musculo_12, "z74.gif", R.string.Desc_z74,  "Dia6Ejer_3_46");
        wordsList.add(word44);


        Word word45 = new Word("5P_54Ds7-D4",R.string.z76, R.string.musculo_12, "z76.gif", R.string.Desc_z76,  "Dia6Ejer_3_47");
        wordsList.add(word45);


        Word word46 = new Word("1uZfCPPS5Hk",R.string.z77, R.string.musculo_12, "z77.gif", R.string.Desc_z77,  "Dia6Ejer_3_48");
        wordsList.add(word46);


        Word word47 = new Word("P4JLDGwpY1w",R.string.z78, R.string.musculo_12, "z78.gif", R.string.Desc_z78,  "Dia6Ejer_3_49");
        wordsList.add(word47);

        Word word48 = new Word("p4_2zLcvmLY",R.string.z79, R.string.musculo_12, "z79.gif", R.string.Desc_z79,  "Dia6Ejer_3_50");
        wordsList.add(word48);

        Word word49 = new Word("4uAg63GuC1I",R.string.z82, R.string.musculo_12, "z82.gif", R.string.Desc_z82,  "Dia6Ejer_3_51");
        wordsList.add(word49);

        Word word50 = new Word("e84sxfF4Uv0",R.string.z84, R.string.musculo_12, "z84.gif", R.string.Desc_z84,  "Dia6Ejer_3_52");
        wordsList.add(word50);

        Word word51 = new Word("zVGzY3E61rs",R.string.z85, R.string.musculo_12, "z85.gif", R.string.Desc_z85,  "Dia6Ejer_3_53");
        wordsList.add(word51);


        Word word52 = new Word("C3TrNDt-qIY",R.string.z87, R.string.musculo_12, "z87.gif", R.string.Desc_z87,  "Dia6Ejer_3_54");
        wordsList.add(word52);

        Word word53 = new Word("1N6IO0p89mQ",R.string.z90, R.string.musculo_12, "z90.gif", R.string.Desc_z90,  "Dia6Ejer_3_55");
        wordsList.add(word53);


    }






    /**
     * Builds an AdRequest that names DEVICE_ID as a test device and starts loading it into the
     * banner. The listener is set after loadAd and both of its callbacks are empty, so load and
     * close events cause nothing here.
     */
    private void setUpBottomBanner() {
        //create adRequest adRequest
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Resumes the banner together with the fragment; the null check covers a fragment whose view
     * was never created, because the banner is only assigned in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the fragment is not in the foreground, mirroring the resume call
     * above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * destroy releases the banner's resources when the fragment is destroyed; the AdView must not
     * be used after this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
