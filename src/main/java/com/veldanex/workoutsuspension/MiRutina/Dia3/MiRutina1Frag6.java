/*
 * Shows a fixed list of 21 exercise entries in a single-column RecyclerView above an ad banner,
 * and opens WordActivity when an entry is tapped. onCreateView builds the view, starts the banner,
 * opens the spWords preferences, wires the adapter to wordsList with this fragment as click
 * listener, and then fills the list in prepareWordsList. A tap makes itemClicked copy the chosen
 * Word's fields into spWords and start WordActivity with a plain Intent. The banner is resumed,
 * paused and destroyed along with the fragment.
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
import com.veldanex.workoutsuspension.MiRutina.Dia3.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener {

    private Context mContext;
    /**
     * Public constant passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * Shared by reference with the adapter and indexed by itemClicked; it is recreated on every
     * onCreateView, so rebuilding the view does not duplicate entries.
     */
    private List<Word> wordsList;
    RecyclerAdapter6 mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a fresh editor on every click.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Opened through the host activity; getActivity() is non-null here because the fragment is
        // attached while onCreateView runs.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column, one entry per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The list is filled only after setAdapter; the adapter was given this same list object,
        // and no notify call follows.
        prepareWordsList();

        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position is used directly as an index into wordsList, so it must lie in 0..20; for
        // example, position 9 picks z02, whose tag is Dia3Ejer_6_15.
        Word word = wordsList.get(position);
        int wordId = word.getWord();
        int pos = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();

        // Each click overwrites the same six keys, so only the latest selection is stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordId);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously, so the values are saved before WordActivity is started
        // below.
        mEditor.commit();

        // The Intent carries no extras; the selected entry is left in spWords under the keys just
        // written.
        Intent intent = new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Appends entries in display order: nine trx items, then twelve z items, all with
     * R.string.musculo_7 as the third argument. The trx items repeat their name resource in fifth
     * place, while the z items use a Desc_ resource there. The trailing tags jump from
     * Dia3Ejer_6_9 to Dia3Ejer_6_15, so from the tenth entry on, a tag's number is not the list
     * position plus one.
     */
    private void prepareWordsList() {

        Word trx02 = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.musculo_7,"trx_02.gif",R.string.trx_02,"Dia3Ejer_6_1");
        wordsList.add(trx02);

        Word trx03 = new Word("71elshiqis0",R.string.trx_03,R.string.musculo_7,"trx_03.gif",R.string.trx_03,"Dia3Ejer_6_2");
        wordsList.add(trx03);

        Word trx13 = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_7,"trx_13.gif",R.string.trx_13,"Dia3Ejer_6_3");
        wordsList.add(trx13);

        Word trx14 = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.musculo_7,"trx_14.gif",R.string.trx_14,"Dia3Ejer_6_4");
        wordsList.add(trx14);

        Word trx16 = new Word("1KuN8DEI60E",R.string.trx_16,R.string.musculo_7,"trx_16.gif",R.string.trx_16,"Dia3Ejer_6_5");
        wordsList.add(trx16);

        Word trx17 = new Word("bbwHnc35guY",R.string.trx_17,R.string.musculo_7,"trx_17.gif",R.string.trx_17,"Dia3Ejer_6_6");
        wordsList.add(trx17);

        Word trx18 = new Word("wh105gSfmVI",R.string.trx_18,R.string.musculo_7,"trx_18.gif",R.string.trx_18,"Dia3Ejer_6_7");
        wordsList.add(trx18);

        Word trx22 = new Word("llKOsz8iqDg",R.string.trx_22,R.string.musculo_7,"trx_22.gif",R.string.trx_22,"Dia3Ejer_6_8");
        wordsList.add(trx22);

        Word trx24 = new Word("PpHk_idgmws",R.string.trx_24,R.string.musculo_7,"trx_24.gif",R.string.trx_24,"Dia3Ejer_6_9");
        wordsList.add(trx24);

        Word z02 = new Word("sNKyT22Drak",R.string.z02,R.string.musculo_7,"z02.gif",R.string.Desc_z02,"Dia3Ejer_6_15");
        wordsList.add(z02);

        Word z03 = new Word("x08sjIS7Q-Y",R.string.z03,R.string.musculo_7,"z03.gif",R.string.Desc_z03,"Dia3Ejer_6_16");
        wordsList.add(z03);

        Word z08 = new Word("OzBfHyk3uvc",R.string.z08,R.string.musculo_7,"z08.gif",R.string.Desc_z08,"Dia3Ejer_6_17");
        wordsList.add(z08);

        Word z15 = new Word("SzlE8B9SV6U",R.string.z15,R.string.musculo_7,"z15.gif",R.string.Desc_z15,"Dia3Ejer_6_18");
        wordsList.add(z15);

        Word z22 = new Word("8DfxDglAL5Y",R.string.z22,R.string.musculo_7,"z22.gif",R.string.Desc_z22,"Dia3Ejer_6_19");
        wordsList.add(z22);

        Word z34 = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_7,"z34.gif",R.string.Desc_z34,"Dia3Ejer_6_20");
        wordsList.add(z34);

        Word z88 = new Word("rOk4p4_Rjdc",R.string.z88,R.string.musculo_7,"z88.gif",R.string.Desc_z88,"Dia3Ejer_6_21");
        wordsList.add(z88);

        Word z89 = new Word("io7QFa_4zgk",R.string.z89,R.string.musculo_7,"z89.gif",R.string.Desc_z89,"Dia3Ejer_6_22");
        wordsList.add(z89);

        Word z91 = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_7,"z91.gif",R.string.Desc_z91,"Dia3Ejer_6_23");
        wordsList.add(z91);

        Word z93 = new Word("Q2eWSg5oHZw",R.string.z93,R.string.musculo_7,"z93.gif",R.string.Desc_z93,"Dia3Ejer_6_24");
        wordsList.add(z93);

        Word z101 = new Word("zZxMxLtjVgI",R.string.z101,R.string.musculo_7,"z101.gif",R.string.Desc_z101,"Dia3Ejer_6_25");
        wordsList.add(z101);

        Word z105 = new Word("Yas0kF33MVE",R.string.z105,R.string.musculo_7,"z105.gif",R.string.Desc_z105,"Dia3Ejer_6_26");
        wordsList.add(z105);
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load an ad and set the AdListener for the AdView.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events trigger nothing.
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
        // mBottomBanner is assigned only in onCreateView, so this check covers a resume that
        // happens before any view was built.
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
        // The same null guard applies here, because a fragment whose view was never created can
        // still be destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
