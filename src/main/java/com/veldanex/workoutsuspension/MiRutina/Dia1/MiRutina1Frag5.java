/*
 * Shows a single-column scrolling list of 54 exercise entries alongside a banner ad, and passes a
 * tapped entry to a detail screen through shared preferences. onCreateView inflates the layout and
 * starts the banner load. It then opens the "spWords" preferences file, wires the RecyclerView to
 * RecyclerAdapter5 over wordsList, and finally fills wordsList. When the adapter reports a tap,
 * itemClicked reads the entry at that position, writes its six fields under fixed keys and then
 * starts WordActivity without extras. The fragment's resume, pause and destroy callbacks are
 * forwarded to the banner so it follows the fragment's lifecycle.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself with the adapter as its click listener, so the adapter calls
 * itemClicked with the tapped view and its position.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener {

    /*
     * Creating objects and variables
     */
    private RecyclerView mRecyclerView;
    /**
     * Created in onCreateView over the same wordsList instance that prepareWordsList later fills.
     * itemClicked uses the positions the adapter reports directly as indices into wordsList.
     */
    RecyclerAdapter5 mRecyclerAdapter;
    /**
     * Holds the entries in display order. It is recreated empty on each onCreateView, so a
     * recreated view does not add the entries a second time.
     */
    private List<Word> wordsList;

    private AdView mBottomBanner;
    /**
     * Opened on the private "spWords" file in onCreateView, so itemClicked relies on the view
     * having been created first.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Kept as a field but used only inside itemClicked, which takes a fresh editor on every tap.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to the ad request so that requests coming from the matching device are marked as test
     * requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;


    /*
     * onCreateView inflates the layout & setup all the necessary listeners.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it a second time.
        View rootview = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        /*
         * Initialise and setting up the banner ad.
         */
        mBottomBanner = rootview.findViewById(R.id.av_bottom_banner);
        // Must run after the banner view is looked up, since setUpBottomBanner dereferences
        // mBottomBanner.
        setUpBottomBanner();

        /*
         * SharedPreferences initialisation process.
         */
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        /*
         * Implementation of RecyclerAdapter
         */
        wordsList = new ArrayList<>();
        mRecyclerView = rootview.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);
        // The RecyclerView's own size does not depend on how many items the adapter holds, so
        // changes to the content need not trigger a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one full-width column, which lays the items out like a vertical
        // list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs once per view creation. Because the list was just recreated empty, the 54 entries
        // are added exactly once.
        prepareWordsList();
        return rootview;
    }

    /*
     * Implements the onItemClick functionality.
     *
     * @param position ( gets the item position user clicked )
     */
    @Override
    public void itemClicked(View view, int position) {

        // position indexes straight into wordsList, so it must lie in 0..53. For example, the
        // twelve trx entries take positions 0 to 11, so position 12 is word5_5z, the first "_z"
        // entry.
        Word word = wordsList.get(position);

        int wordRes = word.getWord();
        int partOfSpeech = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();


        // Every tap overwrites all six keys together, so after a tap these keys hold only that
        // entry's values.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordRes);
        mEditor.putInt("pos", partOfSpeech);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously, so the values are stored before startActivity runs. Its
        // boolean success result is not checked.
        mEditor.commit();

        // Nothing about the tapped entry is put in the Intent; the entry reaches the started
        // screen only through the "spWords" keys written above.
        Intent i = new Intent(getContext(), WordActivity.class);
        startActivity(i);

    }



    /**
     * Builds the fixed catalogue in display order. First come twelve trx entries, which reuse the
     * same resource for name and description. Then come forty-two "z" entries with separate Desc_
     * description resources. Every entry shares R.string.musculo_6. Inserting, removing or
     * reordering lines shifts the positions that itemClicked maps back to entries.
     */
    private void prepareWordsList() {
        Word word5_1 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06,"Dia1Ejer_5_1");
        wordsList.add(word5_1);

        Word word5_2 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07,"Dia1Ejer_5_2");
        wordsList.add(word5_2);

        Word word5_3 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08,"Dia1Ejer_5_3");
        wordsList.add(word5_3);

        Word word5_4 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09,"Dia1Ejer_5_4");
        wordsList.add(word5_4);

        Word word5_5 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10,"Dia1Ejer_5_5");
        wordsList.add(word5_5);

        Word word5_6 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12,"Dia1Ejer_5_6");
        wordsList.add(word5_6);

        Word word5_7 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13,"Dia1Ejer_5_7");
        wordsList.add(word5_7);

        Word word5_8 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14,"Dia1Ejer_5_8");
        wordsList.add(word5_8);

        Word word5_9 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15,"Dia1Ejer_5_9");
        wordsList.add(word5_9);

        Word word5_10 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16,"Dia1Ejer_5_10");
        wordsList.add(word5_10);


        // The trx resource suffixes skip 11 and 17 to 24, so an entry's list position does not
        // follow its resource number.
        Word word5_11 = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25,"Dia1Ejer_5_11");
        wordsList.add(word5_11);

        Word word5_12 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26,"Dia1Ejer_5_12");
        wordsList.add(word5_12);


        // The "_z" labels restart their counter at 5_5, so a label's number does not match its
        // list position; this entry sits at index 12.
        Word word5_5z = new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01,"Dia1Ejer_5_5_z");
        wordsList.add(word5_5z);

        Word word5_6z = new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07,"Dia1Ejer_5_6_z");
        wordsList.add(word5_6z);

        Word word5_7z = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15,"Dia1Ejer_5_7_z");
        wordsList.add(word5_7z);

        Word word5_8z = new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19,"Dia1Ejer_5_8_z");
        wordsList.add(word5_8z);

        Word word5_9z = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22,"Dia1Ejer_5_9_z");
        wordsList.add(word5_9z);

        Word word5_10z = new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32,"Dia1Ejer_5_10_z");
        wordsList.add(word5_10z);

        Word word5_11z = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34,"Dia1Ejer_5_11_z");
        wordsList.add(word5_11z);

        Word word5_12z = new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41,"Dia1Ejer_5_12_z");
        wordsList.add(word5_12z);

        Word word5_13z = new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42,"Dia1Ejer_5_13_z");
        wordsList.add(word5_13z);


        Word word5_14z = new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43,"Dia1Ejer_5_14_z");
        wordsList.add(word5_14z);

        Word word5_15z = new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44,"Dia1Ejer_5_15_z");
        wordsList.add(word5_15z);

        Word word5_16z = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48,"Dia1Ejer_5_16_z");
        wordsList.add(word5_16z);

        Word word5_17z = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49,"Dia1Ejer_5_17_z");
        wordsList.add(word5_17z);

        Word word5_18z = new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52,"Dia1Ejer_5_18_z");
        wordsList.add(word5_18z);

        Word word5_19z = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53,"Dia1Ejer_5_19_z");
        wordsList.add(word5_19z);

        Word word5_20z = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54,"Dia1Ejer_5_20_z");
        wordsList.add(word5_20z);

        Word word5_21z = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56,"Dia1Ejer_5_21_z");
        wordsList.add(word5_21z);

        Word word5_22z = new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57,"Dia1Ejer_5_22_z");
        wordsList.add(word5_22z);

        Word word5_23z = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59,"Dia1Ejer_5_23_z");
        wordsList.add(word5_23z);

        Word word5_24z = new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60,"Dia1Ejer_5_24_z");
        wordsList.add(word5_24z);

        Word word5_25z = new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61,"Dia1Ejer_5_25_z");
        wordsList.add(word5_25z);

        Word word5_26z = new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63,"Dia1Ejer_5_26_z");
        wordsList.add(word5_26z);

        Word word5_27z = new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64,"Dia1Ejer_5_27_z");
        wordsList.add(word5_27z);

        Word word5_28z = new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73,"Dia1Ejer_5_28_z");
        wordsList.add(word5_28z);

        Word word5_29z = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75,"Dia1Ejer_5_29_z");
        wordsList.add(word5_29z);

        Word word5_30z = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79,"Dia1Ejer_5_30_z");
        wordsList.add(word5_30z);

        Word word5_31z = new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83,"Dia1Ejer_5_31_z");
        wordsList.add(word5_31z);

        Word word5_32z = new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92,"Dia1Ejer_5_32_z");
        wordsList.add(word5_32z);

        Word word5_33z = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93,"Dia1Ejer_5_33_z");
        wordsList.add(word5_33z);

        Word word5_34z = new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94,"Dia1Ejer_5_34_z");
        wordsList.add(word5_34z);

        Word word5_35z = new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95,"Dia1Ejer_5_35_z");
        wordsList.add(word5_35z);

        Word word5_36z = new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96,"Dia1Ejer_5_36_z");
        wordsList.add(word5_36z);

        Word word5_37z = new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97,"Dia1Ejer_5_37_z");
        wordsList.add(word5_37z);

        Word word5_38z = new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98,"Dia1Ejer_5_38_z");
        wordsList.add(word5_38z);

        Word word5_39z = new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99,"Dia1Ejer_5_39_z");
        wordsList.add(word5_39z);

        Word word5_40z = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100,"Dia1Ejer_5_40_z");
        wordsList.add(word5_40z);

        Word word5_41z = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101,"Dia1Ejer_5_41_z");
        wordsList.add(word5_41z);

        Word word5_42z = new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102,"Dia1Ejer_5_42_z");
        wordsList.add(word5_42z);

        Word word5_43z = new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103,"Dia1Ejer_5_43_z");
        wordsList.add(word5_43z);

        Word word5_44z = new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104,"Dia1Ejer_5_44_z");
        wordsList.add(word5_44z);

        Word word5_45z = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105,"Dia1Ejer_5_45_z");
        wordsList.add(word5_45z);

        Word word5_46z = new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106,"Dia1Ejer_5_46_z");
        // Last entry, at index 53, which brings the list to 54 entries.
        wordsList.add(word5_46z);







    }
/*
     * Set up banner to show up in the activity
     */

    private void setUpBottomBanner() {
        // Built once per view creation. The request is sent before the listener is attached below.
        AdRequest adRequest = new AdRequest.Builder() .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad has no effect on the fragment beyond
        // the banner's own display.
        mBottomBanner.setAdListener(new AdListener() {

    /*
     * Executed when ad is loaded into the screen.
     */
            @Override
            public void onAdLoaded() {
            }
    /*
     * Executed when the ad is closed or cancelled by the user.
     */
            @Override
            public void onAdClosed() {

            }

        });
    }

        /*
         * Life cycle methods.
         */
    @Override
    public void onResume() {
        // super is called first. The banner is skipped when no view was created and the field is
        // still null.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*
     * Life cycle methods.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner stops its extra processing while the fragment is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    /*
     * Life cycle methods.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is released in onDestroy rather than onDestroyView, so the AdView from
            // the last created view is kept until the fragment itself is destroyed.
            mBottomBanner.destroy();
        }
    }
}
