/*
 * Shows a one-column scrolling list of fixed exercise entries with a banner ad below it, and hands
 * the tapped entry to WordActivity. onCreateView inflates the layout, starts the ad load, opens
 * the private "spWords" preferences, connects the RecyclerView to RecyclerAdapter5 with this
 * fragment as click listener, and then fills the list. When the adapter reports a click,
 * itemClicked reads the Word at that position and writes its six values into the preferences under
 * fixed keys. Only then does it start WordActivity, so the selection travels through preferences
 * and not through Intent extras. The lifecycle callbacks pass resume, pause and destroy on to the
 * banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter5;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener, so every row tap ends in itemClicked with the
 * adapter position of that row.
 */
public class MiRutina1Frag5 extends Fragment implements RecyclerAdapter5.ClickListener{
    RecyclerAdapter5 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared by prepareWordsList, the adapter and itemClicked. Insertion order is both the order
     * on screen and the index space for click positions.
     */
    private List<Word> wordsList;
    private Context mContext;
    /**
     * Assigned only in onCreateView, so itemClicked depends on the view having been created before
     * any click arrives.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Fetched again on each click, so no editor is reused between clicks.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so a device that matches this ID is served test
     * ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Null until onCreateView looks it up, which is why every lifecycle method checks for null
     * before using it.
     */
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        //Bottom Banner Ad
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // The banner has to be looked up before this call, because setUpBottomBanner dereferences
        // mBottomBanner straight away.
        setUpBottomBanner();

        //Preferences that hold the selected exercise
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // A new list is created every time the view is created, so recreating the view does not
        // append a second copy of the entries to an old list.
        wordsList = new ArrayList<>();
        mRecyclerView = rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter5(getContext(), wordsList);
        // Tells the RecyclerView that its own size does not change when the adapter's contents
        // change, which lets it skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 puts one entry on each row, so the grid behaves as a plain vertical
        // list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after setAdapter and fills the same list object that was handed to the adapter
        // constructor. No notify call follows it here.
        prepareWordsList();

        return rootView;
    }


    @Override
    public void itemClicked(View view, int position) {
        // position comes straight from the adapter. A value outside 0 to size minus 1 would throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int mWord = word.getWord();
        int mPos = word.getPartOfSpeech();
        String mGif = word.getGif();
        int mText = word.getTexto();
        String mEditText = word.getEditText();
        String mVideo = word.getVideo();

        // All six values go into one editor and are committed together, so the stored selection
        // always comes from a single Word.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", mWord);
        mEditor.putInt("pos", mPos);
        mEditor.putString("gif", mGif);
        mEditor.putInt("texto", mText);
        mEditor.putString("editText", mEditText);
        mEditor.putString("video", mVideo);
        // commit changes
        mEditor.commit();

        // The Intent carries no extras. The commit just above is synchronous, so the values are
        // already written when WordActivity starts.
        Intent i = new Intent(getContext(), WordActivity.class);
        startActivity(i);
    }
    /**
     * Appends 54 hard-coded entries in display order. Every entry passes R.string.musculo_6 as its
     * third argument. The first twelve pass the same string resource as the second and fifth
     * arguments, while the z entries pass a name resource and a separate Desc_ resource. Each last
     * argument is distinct.
     */
    private void prepareWordsList() {

        // The first entry added sits at position 0 in itemClicked. Each later add takes the next
        // index.
        Word word5_1 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_6, "trx_06.gif", R.string.trx_06, "Dia5Ejer_5_1");
        wordsList.add(word5_1);

        Word word5_2 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_6, "trx_07.gif", R.string.trx_07, "Dia5Ejer_5_2");
        wordsList.add(word5_2);

        Word word5_3 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_6, "trx_08.gif", R.string.trx_08, "Dia5Ejer_5_3");
        wordsList.add(word5_3);

        Word word5_4 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_6, "trx_09.gif", R.string.trx_09, "Dia5Ejer_5_4");
        wordsList.add(word5_4);

        Word word5_5 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_6, "trx_10.gif", R.string.trx_10, "Dia5Ejer_5_5");
        wordsList.add(word5_5);

        Word word5_6 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_6, "trx_12.gif", R.string.trx_12, "Dia5Ejer_5_6");
        wordsList.add(word5_6);

        Word word5_7 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_6, "trx_13.gif", R.string.trx_13, "Dia5Ejer_5_7");
        wordsList.add(word5_7);

        Word word5_8 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_6, "trx_14.gif", R.string.trx_14, "Dia5Ejer_5_8");
        wordsList.add(word5_8);

        Word word5_9 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_6, "trx_15.gif", R.string.trx_15, "Dia5Ejer_5_9");
        wordsList.add(word5_9);

        Word word5_10 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_6, "trx_16.gif", R.string.trx_16, "Dia5Ejer_5_10");
        wordsList.add(word5_10);

        Word word5_11 = new Word("UH_BNBmGvnc", R.string.trx_25, R.string.musculo_6, "trx_25.gif", R.string.trx_25, "Dia5Ejer_5_11");
        wordsList.add(word5_11);

        Word word5_12 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_6, "trx_26.gif", R.string.trx_26, "Dia5Ejer_5_12");
        wordsList.add(word5_12);

        // The z entries start here. Their names restart at 5_5_z, but list positions continue:
        // twelve entries come before this one, so it is position 12.
        Word word5_5_z = new Word("qcRAk5ydfu0", R.string.z01, R.string.musculo_6, "z01.gif", R.string.Desc_z01, "Dia5Ejer_5_5_z");
        wordsList.add(word5_5_z);

        Word word5_6_z = new Word("HPfyY8XATxo", R.string.z07, R.string.musculo_6, "z07.gif", R.string.Desc_z07, "Dia5Ejer_5_6_z");
        wordsList.add(word5_6_z);

        Word word5_7_z = new Word("SzlE8B9SV6U", R.string.z15, R.string.musculo_6, "z15.gif", R.string.Desc_z15, "Dia5Ejer_5_7_z");
        wordsList.add(word5_7_z);

        Word word5_8_z = new Word("huQF5U68EGE", R.string.z19, R.string.musculo_6, "z19.gif", R.string.Desc_z19, "Dia5Ejer_5_8_z");
        wordsList.add(word5_8_z);

        Word word5_9_z = new Word("8DfxDglAL5Y", R.string.z22, R.string.musculo_6, "z22.gif", R.string.Desc_z22, "Dia5Ejer_5_9_z");
        wordsList.add(word5_9_z);

        Word word5_10_z = new Word("PCZJbQdYpsI", R.string.z32, R.string.musculo_6, "z32.gif", R.string.Desc_z32, "Dia5Ejer_5_10_z");
        wordsList.add(word5_10_z);

        Word word5_11_z = new Word("3HQdnyGzHEU", R.string.z34, R.string.musculo_6, "z34.gif", R.string.Desc_z34, "Dia5Ejer_5_11_z");
        wordsList.add(word5_11_z);

        Word word5_12_z = new Word("dfI5p6mjDFo", R.string.z41, R.string.musculo_6, "z41.gif", R.string.Desc_z41, "Dia5Ejer_5_12_z");
        wordsList.add(word5_12_z);

        Word word5_13_z = new Word("KM56YRZ-RJ8", R.string.z42, R.string.musculo_6, "z42.gif", R.string.Desc_z42, "Dia5Ejer_5_13_z");
        wordsList.add(word5_13_z);

        Word word5_14_z = new Word("4h8Kr1iYGqs", R.string.z43, R.string.musculo_6, "z43.gif", R.string.Desc_z43, "Dia5Ejer_5_14_z");
        wordsList.add(word5_14_z);

        Word word5_15_z = new Word("47MsLuknI1w", R.string.z44, R.string.musculo_6, "z44.gif", R.string.Desc_z44, "Dia5Ejer_5_15_z");
        wordsList.add(word5_15_z);

        Word word5_16_z = new Word("8BLeDR1QCwc", R.string.z48, R.string.musculo_6, "z48.gif", R.string.Desc_z48, "Dia5Ejer_5_16_z");
        wordsList.add(word5_16_z);

        Word word5_17_z = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_6, "z49.gif", R.string.Desc_z49, "Dia5Ejer_5_17_z");
        wordsList.add(word5_17_z);

        Word word5_18_z = new Word("E0H8ps7zvb8", R.string.z52, R.string.musculo_6, "z52.gif", R.string.Desc_z52, "Dia5Ejer_5_18_z");
        wordsList.add(word5_18_z);

        Word word5_19_z = new Word("aKRixbyS1wE", R.string.z53, R.string.musculo_6, "z53.gif", R.string.Desc_z53, "Dia5Ejer_5_19_z");
        wordsList.add(word5_19_z);

        Word word5_20_z = new Word("8ZT4m47m0bU", R.string.z54, R.string.musculo_6, "z54.gif", R.string.Desc_z54, "Dia5Ejer_5_20_z");
        wordsList.add(word5_20_z);

        Word word5_21_z = new Word("PefclAK8zFk", R.string.z56, R.string.musculo_6, "z56.gif", R.string.Desc_z56, "Dia5Ejer_5_21_z");
        wordsList.add(word5_21_z);

        Word word5_22_z = new Word("MqFVcLfKbnI", R.string.z57, R.string.musculo_6, "z57.gif", R.string.Desc_z57, "Dia5Ejer_5_22_z");
        wordsList.add(word5_22_z);

        Word word5_23_z = new Word("diViHOkOZyg", R.string.z59, R.string.musculo_6, "z59.gif", R.string.Desc_z59, "Dia5Ejer_5_23_z");
        wordsList.add(word5_23_z);

        Word word5_24_z = new Word("dfI5p6mjDFo", R.string.z60, R.string.musculo_6, "z60.gif", R.string.Desc_z60, "Dia5Ejer_5_24_z");
        wordsList.add(word5_24_z);

        Word word5_25_z = new Word("KM56YRZ-RJ8", R.string.z61, R.string.musculo_6, "z61.gif", R.string.Desc_z61, "Dia5Ejer_5_25_z");
        wordsList.add(word5_25_z);

        Word word5_26_z = new Word("W-whbDygCLM", R.string.z63, R.string.musculo_6, "z63.gif", R.string.Desc_z63, "Dia5Ejer_5_26_z");
        wordsList.add(word5_26_z);

        Word word5_27_z = new Word("kJTcAzsC1Go", R.string.z64, R.string.musculo_6, "z64.gif", R.string.Desc_z64, "Dia5Ejer_5_27_z");
        wordsList.add(word5_27_z);

        Word word5_28_z = new Word("CfPpScpPQVc", R.string.z73, R.string.musculo_6, "z73.gif", R.string.Desc_z73, "Dia5Ejer_5_28_z");
        wordsList.add(word5_28_z);

        Word word5_29_z = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_6, "z75.gif", R.string.Desc_z75, "Dia5Ejer_5_29_z");
        wordsList.add(word5_29_z);

        Word word5_30_z = new Word("p4_2zLcvmLY", R.string.z79, R.string.musculo_6, "z79.gif", R.string.Desc_z79, "Dia5Ejer_5_30_z");
        wordsList.add(word5_30_z);

        Word word5_31_z = new Word("gRpViqO-H6M", R.string.z83, R.string.musculo_6, "z83.gif", R.string.Desc_z83, "Dia5Ejer_5_31_z");
        wordsList.add(word5_31_z);

        Word word5_32_z = new Word("-yK3pmNJ6eI", R.string.z92, R.string.musculo_6, "z92.gif", R.string.Desc_z92, "Dia5Ejer_5_32_z");
        wordsList.add(word5_32_z);

        Word word5_33_z = new Word("Q2eWSg5oHZw", R.string.z93, R.string.musculo_6, "z93.gif", R.string.Desc_z93, "Dia5Ejer_5_33_z");
        wordsList.add(word5_33_z);

        Word word5_34_z = new Word("CtCXpxIJpZs", R.string.z94, R.string.musculo_6, "z94.gif", R.string.Desc_z94, "Dia5Ejer_5_34_z");
        wordsList.add(word5_34_z);

        Word word5_35_z = new Word("GvXwMoOGGiE", R.string.z95, R.string.musculo_6, "z95.gif", R.string.Desc_z95, "Dia5Ejer_5_35_z");
        wordsList.add(word5_35_z);

        Word word5_36_z = new Word("R99ADR9aIxI", R.string.z96, R.string.musculo_6, "z96.gif", R.string.Desc_z96, "Dia5Ejer_5_36_z");
        wordsList.add(word5_36_z);

        Word word5_37_z = new Word("gcFTKTqT-1Y", R.string.z97, R.string.musculo_6, "z97.gif", R.string.Desc_z97, "Dia5Ejer_5_37_z");
        wordsList.add(word5_37_z);

        Word word5_38_z = new Word("sMMFQFeQhh8", R.string.z98, R.string.musculo_6, "z98.gif", R.string.Desc_z98, "Dia5Ejer_5_38_z");
        wordsList.add(word5_38_z);

        Word word5_39_z = new Word("eEH107-AsGI", R.string.z99, R.string.musculo_6, "z99.gif", R.string.Desc_z99, "Dia5Ejer_5_39_z");
        wordsList.add(word5_39_z);

        Word word5_40_z = new Word("v_vhmbfQRcE", R.string.z100, R.string.musculo_6, "z100.gif", R.string.Desc_z100, "Dia5Ejer_5_40_z");
        wordsList.add(word5_40_z);

        Word word5_41_z = new Word("zZxMxLtjVgI", R.string.z101, R.string.musculo_6, "z101.gif", R.string.Desc_z101, "Dia5Ejer_5_41_z");
        wordsList.add(word5_41_z);

        Word word5_42_z = new Word("qWGC6RQJqGk", R.string.z102, R.string.musculo_6, "z102.gif", R.string.Desc_z102, "Dia5Ejer_5_42_z");
        wordsList.add(word5_42_z);

        Word word5_43_z = new Word("DILcloQLjns", R.string.z103, R.string.musculo_6, "z103.gif", R.string.Desc_z103, "Dia5Ejer_5_43_z");
        wordsList.add(word5_43_z);

        Word word5_44_z = new Word("ee5gWZl_jPw", R.string.z104, R.string.musculo_6, "z104.gif", R.string.Desc_z104, "Dia5Ejer_5_44_z");
        wordsList.add(word5_44_z);

        Word word5_45_z = new Word("Yas0kF33MVE", R.string.z105, R.string.musculo_6, "z105.gif", R.string.Desc_z105, "Dia5Ejer_5_45_z");
        wordsList.add(word5_45_z);

        Word word5_46_z = new Word("iZVyrm-bR1Y", R.string.z106, R.string.musculo_6, "z106.gif", R.string.Desc_z106, "Dia5Ejer_5_46_z");
        // This final add is position 53, so the list holds 54 entries when onCreateView returns.
        wordsList.add(word5_46_z);
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading it into the
     * banner. The listener is attached after loadAd, and both of its callbacks are empty, so they
     * change no behaviour.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner is null if the view was never created. This check stops the resume call from
        // throwing in that case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the fragment is not in the foreground holds back its ad
        // activity until onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the banner's resources. After this call the AdView must not be used
        // again.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
