/*
 * Shows a one-column list of 45 fixed exercise entries with an ad banner below it, and opens
 * WordActivity when an entry is tapped. onCreateView inflates the layout, starts the banner's ad
 * request, wires the RecyclerView to RecyclerAdapter4 with this fragment as click listener, then
 * fills the shared wordsList. On a tap, itemClicked reads the entry at that index from wordsList
 * and writes its six fields to the private "spWords" preferences before starting the activity. The
 * intent carries no extras, so those preference keys are the only data handed over here. The
 * lifecycle overrides pass resume, pause and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia3;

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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter4;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter through setListener, so adapter clicks arrive in itemClicked.
 */
public class MiRutina1Frag4 extends Fragment implements RecyclerAdapter4.ClickListener{

        private RecyclerView mRecyclerView;
        RecyclerAdapter4 mRecyclerAdapter;
        private Context mContext;
        private AdView mBottomBanner;
        private SharedPreferences mSharedPreferences;
        private SharedPreferences.Editor mEditor;

        /**
         * Created empty in onCreateView and given to the adapter; itemClicked indexes it by the
         * adapter position, so its order must match the rows shown.
         */
        private List<Word> wordsList;

        /**
         * Passed to addTestDevice when the banner request is built; the string is used as given.
         */
        public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            // Inflated with attachToRoot false, because the fragment manager adds the returned
            // view to the container itself.
            View v = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

            // The bottom banner
            mBottomBanner = (AdView) v.findViewById(R.id.av_bottom_banner);
            // Must follow the findViewById above, since setUpBottomBanner calls loadAd on
            // mBottomBanner and would fail if the field were still null.
            setUpBottomBanner();

            // MODE_PRIVATE keeps the "spWords" file to this app; itemClicked opens an editor on
            // this instance for every tap.
            mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

            wordsList = new ArrayList<>();
            mRecyclerView = (RecyclerView) v.findViewById(R.id.reciclador);
            mRecyclerAdapter = new RecyclerAdapter4(getContext(), wordsList);

            // Declares that item changes never resize the RecyclerView itself, letting it skip a
            // full relayout when the list contents change.
            mRecyclerView.setHasFixedSize(true);

            mRecyclerAdapter.setListener(this);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // A span count of 1 makes the grid a single column, one exercise per row.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

            mRecyclerView.setAdapter(mRecyclerAdapter);

            // Fills wordsList after the adapter is attached but before the view is returned, so
            // the entries are already in the list when the first layout pass runs.
            prepareWordsList();



            return v;
        }

        @Override
        public void itemClicked(View v, int position) {
            // position comes from the adapter and must lie in 0 to 44 for the 45 entries; any
            // other value makes get throw IndexOutOfBoundsException. For example, position 13 is
            // the entry tagged "Dia3Ejer_4_15", whose description resource is Desc_z04.
            Word word = wordsList.get(position);

            int w = word.getWord();
            int pos = word.getPartOfSpeech();

            String g = word.getGif();
            int txt = word.getTexto();
            String edit = word.getEditText();
            String v1 = word.getVideo();

            // A new editor is taken on each tap, and the six puts below overwrite the values left
            // by the previous tap under the same keys.
            mEditor = mSharedPreferences.edit();

            mEditor.putInt("word", w);
            mEditor.putInt("pos", pos);
            mEditor.putString("gif", g);
            mEditor.putInt("texto", txt);
            mEditor.putString("editText", edit);
            mEditor.putString("video", v1);
            // commit writes synchronously and returns only when done, so the six values are stored
            // before startActivity is called below.
            mEditor.commit();

            // Built without extras; the item data travels only through the "spWords" keys written
            // just above.
            Intent intent = new Intent(getContext(), WordActivity.class);

            startActivity(intent);

        }


        /**
         * Appends the entries in display order, and each entry's index in wordsList is its row
         * position. The last constructor argument runs from "Dia3Ejer_4_2" to "Dia3Ejer_4_46", so
         * at any index n the suffix is n + 2, e.g. index 0 gives _2 and index 44 gives _46.
         * Variable names skip some numbers (word6, word11, word30…), but only the order of the add
         * calls matters.
         */
        private void prepareWordsList() {



            // The first 13 entries pass the same trx_ string resource as both the second and the
            // fifth int argument. From index 13 on, the z entries pass a separate Desc_ resource
            // in that fifth slot.
            Word word = new Word("zo6UENcKIsg",R.string.trx_01, R.string.musculo_5,"trx_01.gif",R.string.trx_01, "Dia3Ejer_4_2");
            wordsList.add(word);

            Word word1 = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_5,"trx_06.gif",R.string.trx_06, "Dia3Ejer_4_3");
            wordsList.add(word1);

            Word word2 = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.musculo_5,"trx_07.gif",R.string.trx_07, "Dia3Ejer_4_4");
            wordsList.add(word2);

            Word word3 = new Word("puC1GZkIyxA",R.string.trx_08, R.string.musculo_5,"trx_08.gif",R.string.trx_08, "Dia3Ejer_4_5");
            wordsList.add(word3);

            Word word4 = new Word("YzOvnvRDBLQ",R.string.trx_09, R.string.musculo_5,"trx_09.gif",R.string.trx_09, "Dia3Ejer_4_6");
            wordsList.add(word4);

            Word word5 = new Word("X4llxIUyG6s",R.string.trx_10, R.string.musculo_5,"trx_10.gif",R.string.trx_10, "Dia3Ejer_4_7");
            wordsList.add(word5);

            Word word7 = new Word("Fk57kheTfgQ",R.string.trx_11, R.string.musculo_5,"trx_11.gif",R.string.trx_11, "Dia3Ejer_4_8");
            wordsList.add(word7);

            Word word8 = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_5,"trx_12.gif",R.string.trx_12, "Dia3Ejer_4_9");
            wordsList.add(word8);

            Word word9 = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_5,"trx_14.gif",R.string.trx_14, "Dia3Ejer_4_10");
            wordsList.add(word9);

            Word word10 = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.musculo_5,"trx_15.gif",R.string.trx_15, "Dia3Ejer_4_11");
            wordsList.add(word10);

            Word word12 = new Word("66fminpAxmw",R.string.trx_20, R.string.musculo_5,"trx_20.gif",R.string.trx_20, "Dia3Ejer_4_12");
            wordsList.add(word12);

            Word word13 = new Word("WNcOTAtM6n4",R.string.trx_21, R.string.musculo_5,"trx_21.gif",R.string.trx_21, "Dia3Ejer_4_13");
            wordsList.add(word13);

            Word word14 = new Word("UzcNo31MqDY",R.string.trx_26, R.string.musculo_5,"trx_26.gif",R.string.trx_26, "Dia3Ejer_4_14");
            wordsList.add(word14);

            // Index 13, the first entry that uses a Desc_ resource instead of repeating its name
            // resource.
            Word word15 = new Word("Y7G1Vp_f314",R.string.z04, R.string.musculo_5,"z04.gif",R.string.Desc_z04, "Dia3Ejer_4_15");
            wordsList.add(word15);

            Word word16 = new Word("nRtDrd__ibI",R.string.z05, R.string.musculo_5,"z05.gif",R.string.Desc_z05, "Dia3Ejer_4_16");
            wordsList.add(word16);

            Word word17 = new Word("setxD5B4_Sk",R.string.z06, R.string.musculo_5,"z06.gif",R.string.Desc_z06, "Dia3Ejer_4_17");
            wordsList.add(word17);

            Word word18 = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_5,"z08.gif",R.string.Desc_z08, "Dia3Ejer_4_18");
            wordsList.add(word18);

            Word word19 = new Word("L-LGD9r77wg",R.string.z09, R.string.musculo_5,"z09.gif",R.string.Desc_z09, "Dia3Ejer_4_19");
            wordsList.add(word19);

            Word word20 = new Word("dCf5YExPDwE",R.string.z10, R.string.musculo_5,"z10.gif",R.string.Desc_z10, "Dia3Ejer_4_20");
            wordsList.add(word20);

            Word word21 = new Word("voRLqCVuFsA",R.string.z12, R.string.musculo_5,"z12.gif",R.string.Desc_z12, "Dia3Ejer_4_21");
            wordsList.add(word21);

            Word word22 = new Word("GdptS7IsEnQ",R.string.z13, R.string.musculo_5,"z13.gif",R.string.Desc_z13, "Dia3Ejer_4_22");
            wordsList.add(word22);

            Word word23 = new Word("mb20Un3wPSY",R.string.z14, R.string.musculo_5,"z14.gif",R.string.Desc_z14, "Dia3Ejer_4_23");
            wordsList.add(word23);

            Word word24 = new Word("Nevs3w-r_bs",R.string.z16, R.string.musculo_5,"z16.gif",R.string.Desc_z16, "Dia3Ejer_4_24");
            wordsList.add(word24);

            Word word25 = new Word("cGd6TOb4q1I",R.string.z20, R.string.musculo_5,"z20.gif",R.string.Desc_z20, "Dia3Ejer_4_25");
            wordsList.add(word25);

            Word word26 = new Word("Dimhm8K_8T0",R.string.z24, R.string.musculo_5,"z24.gif",R.string.Desc_z24, "Dia3Ejer_4_26");
            wordsList.add(word26);

            Word word27 = new Word("5aByLdI89G0",R.string.z25, R.string.musculo_5,"z25.gif",R.string.Desc_z25, "Dia3Ejer_4_27");
            wordsList.add(word27);

            Word word28 = new Word("G0eYxz1su6s",R.string.z26, R.string.musculo_5,"z26.gif",R.string.Desc_z26, "Dia3Ejer_4_28");
            wordsList.add(word28);

            Word word29 = new Word("kR7dpUDUtXc",R.string.z27, R.string.musculo_5,"z27.gif",R.string.Desc_z27, "Dia3Ejer_4_29");
            wordsList.add(word29);

            Word word31 = new Word("YQVcMTwQ0Jw",R.string.z29, R.string.musculo_5,"z29.gif",R.string.Desc_z29, "Dia3Ejer_4_30");
            wordsList.add(word31);

            Word word32 = new Word("uFcrpTqOOzQ",R.string.z30, R.string.musculo_5,"z30.gif",R.string.Desc_z30, "Dia3Ejer_4_31");
            wordsList.add(word32);

            Word word33 = new Word("DXePV3AtvkU",R.string.z31, R.string.musculo_5,"z31.gif",R.string.Desc_z31, "Dia3Ejer_4_32");
            wordsList.add(word33);

            Word word35 = new Word("BOc-AiqYbpA",R.string.z35, R.string.musculo_5,"z35.gif",R.string.Desc_z35, "Dia3Ejer_4_33");
            wordsList.add(word35);

            Word word36 = new Word("eeswH9_hBGk",R.string.z36, R.string.musculo_5,"z36.gif",R.string.Desc_z36, "Dia3Ejer_4_34");
            wordsList.add(word36);

            Word word37 = new Word("GzjEFH4ioqY",R.string.z39, R.string.musculo_5,"z39.gif",R.string.Desc_z39, "Dia3Ejer_4_35");
            wordsList.add(word37);

            Word word39 = new Word("Gd_n6VHpwJQ",R.string.z45, R.string.musculo_5,"z45.gif",R.string.Desc_z45, "Dia3Ejer_4_36");
            wordsList.add(word39);

            Word word40 = new Word("udBYUk9Hyro",R.string.z46, R.string.musculo_5,"z46.gif",R.string.Desc_z46, "Dia3Ejer_4_37");
            wordsList.add(word40);

            Word word41 = new Word("D7rwphgy1kY",R.string.z47, R.string.musculo_5,"z47.gif",R.string.Desc_z47, "Dia3Ejer_4_38");
            wordsList.add(word41);

            Word word43 = new Word("OSR8Vqetjc8",R.string.z58, R.string.musculo_5,"z58.gif",R.string.Desc_z58, "Dia3Ejer_4_39");
            wordsList.add(word43);

            Word word45 = new Word("DAgKBDxyKpc",R.string.z66, R.string.musculo_5,"z66.gif",R.string.Desc_z66, "Dia3Ejer_4_40");
            wordsList.add(word45);

            Word word46 = new Word("mW9Pqq1JOgg",R.string.z67, R.string.musculo_5,"z67.gif",R.string.Desc_z67, "Dia3Ejer_4_41");
            wordsList.add(word46);

            Word word47 = new Word("ZOJA0dN1yUw",R.string.z68, R.string.musculo_5,"z68.gif",R.string.Desc_z68, "Dia3Ejer_4_42");
            wordsList.add(word47);

            Word word48 = new Word("KgbXYG50FC0",R.string.z69, R.string.musculo_5,"z69.gif",R.string.Desc_z69, "Dia3Ejer_4_43");
            wordsList.add(word48);

            Word word50 = new Word("P4JLDGwpY1w",R.string.z78, R.string.musculo_5,"z78.gif",R.string.Desc_z78, "Dia3Ejer_4_44");
            wordsList.add(word50);

            Word word52 = new Word("RGWa4Ae7KJc",R.string.z81, R.string.musculo_5,"z81.gif",R.string.Desc_z81, "Dia3Ejer_4_45");
            wordsList.add(word52);

            Word word53 = new Word("4uAg63GuC1I",R.string.z82, R.string.musculo_5,"z82.gif",R.string.Desc_z82, "Dia3Ejer_4_46");
            // Index 44 and the last entry, so the list holds 45 items in all.
            wordsList.add(word53);

        }

        /**
         * Builds a request that marks DEVICE_ID as a test device, starts loading it into the
         * bottom AdView, then attaches a listener whose two callbacks have empty bodies.
         */
        private void setUpBottomBanner() {
            // The builder is consumed by build, so each call of this method sends a new request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });
        }

        @Override
        public void onResume() {
            // The super call comes first so the fragment's own resume steps finish before the
            // banner resumes.
            super.onResume();
            // The null check covers the case where onCreateView never ran and so the banner field
            // was never set.
            if (mBottomBanner != null) {
                // Lets the AdView continue the work it stopped in onPause.
                mBottomBanner.resume();
            }
        }

        @Override
        public void onPause() {
            // Pauses the banner each time the fragment leaves the foreground, so it does no work
            // while hidden.
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        /**
         * Called before the fragment is destroyed
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Guarded like the other callbacks, since mBottomBanner is only assigned in
            // onCreateView.
            if (mBottomBanner != null) {
                // Frees the AdView's resources, and the banner cannot be used after this call.
                mBottomBanner.destroy();
            }
        }


    }
