/*
 * Shows a single-column list of 45 fixed exercise entries under a bottom banner ad, and opens
 * WordActivity when an entry is tapped. onCreateView builds the list and the RecyclerAdapter4, and
 * registers this fragment as the adapter's click listener. itemClicked reads the tapped Word by
 * position and writes its six fields to the "spWords" preferences file before starting
 * WordActivity with a bare Intent, so the preferences file is the only channel for the selection.
 * The banner is loaded once in onCreateView and then paused, resumed and destroyed from the
 * matching fragment lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia5;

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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter4;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing RecyclerAdapter4.ClickListener lets the adapter report taps back here; onCreateView
 * passes this instance to setListener.
 */
public class MiRutina1Frag4 extends Fragment implements RecyclerAdapter4.ClickListener {

    /**
     * Set in onCreateView, so the lifecycle callbacks check it for null in case they run before
     * the view exists.
     */
    private AdView mBottomBanner;
    /**
     * Sent to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private RecyclerView mRecyclerView;
    RecyclerAdapter4 mRecyclerAdapter;
    private Context mContext;
    /**
     * itemClicked indexes this list with the adapter position, so its order must stay the same as
     * the order the adapter shows.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences2;
    /**
     * Created afresh from mSharedPreferences2 on each tap in itemClicked.
     */
    private SharedPreferences.Editor mEditor2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = v.findViewById(R.id.av_bottom_banner);
        // The banner must be found before setUpBottomBanner runs, because that method calls loadAd
        // on it directly.
        setUpBottomBanner();

        // The name "spWords" is the shared key between this fragment and whatever reads the
        // selection; a different name would leave the reader with stale or default values.
        mSharedPreferences2 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) v.findViewById(R.id.reciclador);
        // The adapter gets the list while it is still empty; prepareWordsList fills it further
        // down.
        mRecyclerAdapter = new RecyclerAdapter4(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the entries out as one vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list after setAdapter but before the view is returned and laid out, and no
        // change notification is sent here.
        prepareWordsList();

        return v;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter callback; a value outside 0..44 makes List.get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int wordId = word.getWord();
        int partOfSpeech = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();


        // Every tap overwrites the same six keys, so the file only ever holds the most recently
        // tapped entry.
        mEditor2 = mSharedPreferences2.edit();
        mEditor2.putInt("word", wordId);
        mEditor2.putInt("pos", partOfSpeech);
        mEditor2.putString("gif", gif);
        mEditor2.putInt("texto", texto);
        mEditor2.putString("editText", editText);
        mEditor2.putString("video", video);
        // commit writes synchronously and returns a boolean that is ignored here. Because it
        // finishes before startActivity, the values are stored by the time WordActivity starts.
        mEditor2.commit();

        // The Intent carries no extras; the selection reaches the next screen only through the
        // preferences written above.
        Intent intent2 = new Intent(getContext(), WordActivity.class);
        startActivity(intent2);


    }

    /**
     * Adds 45 entries (word37 to word81) in a fixed order, and each one gets R.string.musculo_5 as
     * its third argument. The last string argument runs "Dia5Ejer_4_2" to "Dia5Ejer_4_46", one
     * higher per entry. Calling this method again would append duplicates, because the list is
     * never cleared.
     */
    private void prepareWordsList() {

        // In the first 13 entries the same trx_ string resource is passed both as the second and
        // as the fifth argument.
        Word word37 = new Word("zo6UENcKIsg", R.string.trx_01, R.string.musculo_5, "trx_01.gif", R.string.trx_01, "Dia5Ejer_4_2");
        wordsList.add(word37);

        Word word38 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_5, "trx_06.gif", R.string.trx_06, "Dia5Ejer_4_3");
        wordsList.add(word38);

        Word word39 = new Word("s-ImSgX1Fl4", R.string.trx_07, R.string.musculo_5, "trx_07.gif", R.string.trx_07, "Dia5Ejer_4_4");
        wordsList.add(word39);

        Word word40 = new Word("puC1GZkIyxA", R.string.trx_08, R.string.musculo_5, "trx_08.gif", R.string.trx_08, "Dia5Ejer_4_5");
        wordsList.add(word40);

        Word word41 = new Word("YzOvnvRDBLQ", R.string.trx_09, R.string.musculo_5, "trx_09.gif", R.string.trx_09, "Dia5Ejer_4_6");
        wordsList.add(word41);

        Word word42 = new Word("X4llxIUyG6s", R.string.trx_10, R.string.musculo_5, "trx_10.gif", R.string.trx_10, "Dia5Ejer_4_7");
        wordsList.add(word42);

        Word word43 = new Word("Fk57kheTfgQ", R.string.trx_11, R.string.musculo_5, "trx_11.gif", R.string.trx_11, "Dia5Ejer_4_8");
        wordsList.add(word43);

        Word word44 = new Word("0ClPx1LCoBg", R.string.trx_12, R.string.musculo_5, "trx_12.gif", R.string.trx_12, "Dia5Ejer_4_9");
        wordsList.add(word44);

        Word word45 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_5, "trx_14.gif", R.string.trx_14, "Dia5Ejer_4_10");
        wordsList.add(word45);

        Word word46 = new Word("1vX7DHlMyOo", R.string.trx_15, R.string.musculo_5, "trx_15.gif", R.string.trx_15, "Dia5Ejer_4_11");
        wordsList.add(word46);

        Word word47 = new Word("66fminpAxmw", R.string.trx_20, R.string.musculo_5, "trx_20.gif", R.string.trx_20, "Dia5Ejer_4_12");
        wordsList.add(word47);

        Word word48 = new Word("WNcOTAtM6n4", R.string.trx_21, R.string.musculo_5, "trx_21.gif", R.string.trx_21, "Dia5Ejer_4_13");
        wordsList.add(word48);

        Word word49 = new Word("UzcNo31MqDY", R.string.trx_26, R.string.musculo_5, "trx_26.gif", R.string.trx_26, "Dia5Ejer_4_14");
        wordsList.add(word49);

      // From here on the fifth argument is a separate Desc_ resource that matches the z-numbered
      // title resource.
      Word word50 = new Word("Y7G1Vp_f314", R.string.z04, R.string.musculo_5, "z04.gif", R.string.Desc_z04, "Dia5Ejer_4_15");
        wordsList.add(word50);

        Word word51 = new Word("nRtDrd__ibI", R.string.z05, R.string.musculo_5, "z05.gif", R.string.Desc_z05, "Dia5Ejer_4_16");
        wordsList.add(word51);

        Word word52 = new Word("setxD5B4_Sk", R.string.z06, R.string.musculo_5, "z06.gif", R.string.Desc_z06, "Dia5Ejer_4_17");
        wordsList.add(word52);

        Word word53 = new Word("OzBfHyk3uvc", R.string.z08, R.string.musculo_5, "z08.gif", R.string.Desc_z08, "Dia5Ejer_4_18");
        wordsList.add(word53);

        Word word54 = new Word("L-LGD9r77wg", R.string.z09, R.string.musculo_5, "z09.gif", R.string.Desc_z09, "Dia5Ejer_4_19");
        wordsList.add(word54);

        Word word55 = new Word("dCf5YExPDwE", R.string.z10, R.string.musculo_5, "z10.gif", R.string.Desc_z10, "Dia5Ejer_4_20");
        wordsList.add(word55);

        Word word56 = new Word("voRLqCVuFsA", R.string.z12, R.string.musculo_5, "z12.gif", R.string.Desc_z12, "Dia5Ejer_4_21");
        wordsList.add(word56);

        Word word57 = new Word("GdptS7IsEnQ", R.string.z13, R.string.musculo_5, "z13.gif", R.string.Desc_z13, "Dia5Ejer_4_22");
        wordsList.add(word57);

        Word word58 = new Word("mb20Un3wPSY", R.string.z14, R.string.musculo_5, "z14.gif", R.string.Desc_z14, "Dia5Ejer_4_23");
        wordsList.add(word58);

        Word word59 = new Word("Nevs3w-r_bs", R.string.z16, R.string.musculo_5, "z16.gif", R.string.Desc_z16, "Dia5Ejer_4_24");
        wordsList.add(word59);

        Word word60 = new Word("cGd6TOb4q1I", R.string.z20, R.string.musculo_5, "z20.gif", R.string.Desc_z20, "Dia5Ejer_4_25");
        wordsList.add(word60);

        Word word61 = new Word("Dimhm8K_8T0", R.string.z24, R.string.musculo_5, "z24.gif", R.string.Desc_z24, "Dia5Ejer_4_26");
        wordsList.add(word61);

        Word word62 = new Word("5aByLdI89G0", R.string.z25, R.string.musculo_5, "z25.gif", R.string.Desc_z25, "Dia5Ejer_4_27");
        wordsList.add(word62);

        Word word63 = new Word("G0eYxz1su6s", R.string.z26, R.string.musculo_5, "z26.gif", R.string.Desc_z26, "Dia5Ejer_4_28");
        wordsList.add(word63);

        Word word64 = new Word("kR7dpUDUtXc", R.string.z27, R.string.musculo_5, "z27.gif", R.string.Desc_z27, "Dia5Ejer_4_29");
        wordsList.add(word64);

        Word word65 = new Word("YQVcMTwQ0Jw", R.string.z29, R.string.musculo_5, "z29.gif", R.string.Desc_z29, "Dia5Ejer_4_30");
        wordsList.add(word65);

        Word word66 = new Word("uFcrpTqOOzQ", R.string.z30, R.string.musculo_5, "z30.gif", R.string.Desc_z30, "Dia5Ejer_4_31");
        wordsList.add(word66);

        Word word67 = new Word("DXePV3AtvkU", R.string.z31, R.string.musculo_5, "z31.gif", R.string.Desc_z31, "Dia5Ejer_4_32");
        wordsList.add(word67);

        Word word68 = new Word("BOc-AiqYbpA", R.string.z35, R.string.musculo_5, "z35.gif", R.string.Desc_z35, "Dia5Ejer_4_33");
        wordsList.add(word68);

        Word word69 = new Word("eeswH9_hBGk", R.string.z36, R.string.musculo_5, "z36.gif", R.string.Desc_z36, "Dia5Ejer_4_34");
        wordsList.add(word69);

        Word word70 = new Word("GzjEFH4ioqY", R.string.z39, R.string.musculo_5, "z39.gif", R.string.Desc_z39, "Dia5Ejer_4_35");
        wordsList.add(word70);

        Word word71 = new Word("Gd_n6VHpwJQ", R.string.z45, R.string.musculo_5, "z45.gif", R.string.Desc_z45, "Dia5Ejer_4_36");
        wordsList.add(word71);

        Word word72 = new Word("udBYUk9Hyro", R.string.z46, R.string.musculo_5, "z46.gif", R.string.Desc_z46, "Dia5Ejer_4_37");
        wordsList.add(word72);

        Word word73 = new Word("D7rwphgy1kY", R.string.z47, R.string.musculo_5, "z47.gif", R.string.Desc_z47, "Dia5Ejer_4_38");
        wordsList.add(word73);

        Word word74 = new Word("OSR8Vqetjc8", R.string.z58, R.string.musculo_5, "z58.gif", R.string.Desc_z58, "Dia5Ejer_4_39");
        wordsList.add(word74);

        Word word75 = new Word("DAgKBDxyKpc", R.string.z66, R.string.musculo_5, "z66.gif", R.string.Desc_z66, "Dia5Ejer_4_40");
        wordsList.add(word75);

        Word word76 = new Word("mW9Pqq1JOgg", R.string.z67, R.string.musculo_5, "z67.gif", R.string.Desc_z67, "Dia5Ejer_4_41");
        wordsList.add(word76);

        Word word77 = new Word("ZOJA0dN1yUw", R.string.z68, R.string.musculo_5, "z68.gif", R.string.Desc_z68, "Dia5Ejer_4_42");
        wordsList.add(word77);

        Word word78 = new Word("KgbXYG50FC0", R.string.z69, R.string.musculo_5, "z69.gif", R.string.Desc_z69, "Dia5Ejer_4_43");
        wordsList.add(word78);

        Word word79 = new Word("P4JLDGwpY1w", R.string.z78, R.string.musculo_5, "z78.gif", R.string.Desc_z78, "Dia5Ejer_4_44");
        wordsList.add(word79);

        Word word80 = new Word("RGWa4Ae7KJc", R.string.z81, R.string.musculo_5, "z81.gif", R.string.Desc_z81, "Dia5Ejer_4_45");
        wordsList.add(word80);

        Word word81 = new Word("4uAg63GuC1I", R.string.z82, R.string.musculo_5, "z82.gif", R.string.Desc_z82, "Dia5Ejer_4_46");
        wordsList.add(word81);

    }


    @Override
    public void onResume() {
        // The superclass is called first, then the banner resumes only if onCreateView has already
        // set it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner while the fragment is not in the foreground keeps it from doing ad
        // work off screen.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released here rather than in onDestroyView, so it lives as long as the
        // fragment instance itself.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void setUpBottomBanner() {
        // The test device is registered on every request, and the request is built each time
        // setUpBottomBanner is called.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd has been called, and its two callbacks have empty
        // bodies, so loading or closing an ad does not change the fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
