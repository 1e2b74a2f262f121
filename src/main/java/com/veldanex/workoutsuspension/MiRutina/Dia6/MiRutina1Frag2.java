/*
 * Shows a second fixed exercise list, built the same way as MiRutina1Frag1 but with
 * RecyclerAdapter2 and its own 14 entries. onCreateView sets up the AdMob banner, opens the
 * "spWords" preferences, attaches an empty list to the adapter and then fills it in
 * prepareWordsList. A row tap reaches itemClicked, which writes the tapped Word's fields under the
 * same six keys MiRutina1Frag1 uses and starts WordActivity. The last tap on either screen
 * therefore leaves its values in that file. The banner's lifecycle follows the fragment's resume,
 * pause and destroy.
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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag2 extends Fragment implements RecyclerAdapter2.ClickListener {

    /**
     * Added as a test device to the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    RecyclerAdapter2 mRecyclerAdapter;
    /**
     * Shared with the adapter and indexed by itemClicked, so the adapter's positions must follow
     * this list's order.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor mEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // Set up bottom banner
        setUpBottomBanner();

        // Initialize shared preferences.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = rootView.findViewById(R.id.reciclador);

        mRecyclerAdapter = new RecyclerAdapter2(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Registers this fragment as the row-tap target through its own ClickListener
        // implementation.
        mRecyclerAdapter.setListener((RecyclerAdapter2.ClickListener) this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the list only after setAdapter, adding to the object already handed over.
        prepareWordsList();

        // Return the fragment view/layout
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // Uses the position as a direct index into wordsList, so it must lie between 0 and 13.
        Word thisWord = wordsList.get(position);
        int word = thisWord.getWord();
        int pos = thisWord.getPartOfSpeech();
        String gif = thisWord.getGif();
        int fragTexto = thisWord.getTexto();
        String editText = thisWord.getEditText();
        String video = thisWord.getVideo();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", fragTexto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit blocks until the write is done, so the six values are stored before WordActivity
        // starts.
        mEditor.commit();
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    private void prepareWordsList(){
        // 14 entries, all with R.string.musculo_2. Their order sets both display order and the
        // index itemClicked reads.
        Word word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.musculo_2,"trx_02.gif",R.string.trx_02,"Dia6Ejer_2_1");
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8",R.string.trx_06,R.string.musculo_2,"trx_06.gif",R.string.trx_06,"Dia6Ejer_2_2");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.musculo_2,"trx_12.gif",R.string.trx_12,"Dia6Ejer_2_3");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_2,"trx_13.gif",R.string.trx_13,"Dia6Ejer_2_4");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.musculo_2,"trx_14.gif",R.string.trx_14,"Dia6Ejer_2_5");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg",R.string.trx_22,R.string.musculo_2,"trx_22.gif",R.string.trx_22,"Dia6Ejer_2_6");
        wordsList.add(word);

        word = new Word("PpHk_idgmws",R.string.trx_24,R.string.musculo_2,"trx_24.gif",R.string.trx_24,"Dia6Ejer_2_7");
        wordsList.add(word);

        // The last seven entries take their fifth argument from a Desc_ resource instead of
        // repeating the name resource.
        word = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_2,"z18.gif",R.string.Desc_z18,"Dia6Ejer_2_12");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_2,"z34.gif",R.string.Desc_z34,"Dia6Ejer_2_13");
        wordsList.add(word);

        word = new Word("PefclAK8zFk",R.string.z56,R.string.musculo_2,"z56.gif",R.string.Desc_z56,"Dia6Ejer_2_14");
        wordsList.add(word);

        word = new Word("diViHOkOZyg",R.string.z59,R.string.musculo_2,"z59.gif",R.string.Desc_z59,"Dia6Ejer_2_15");
        wordsList.add(word);

        word = new Word("ZcEpO65_OdU",R.string.z86,R.string.musculo_2,"z86.gif",R.string.Desc_z86,"Dia6Ejer_2_16");
        wordsList.add(word);

        word = new Word("v_vhmbfQRcE",R.string.z100,R.string.musculo_2,"z100.gif",R.string.Desc_z100,"Dia6Ejer_2_17");
        wordsList.add(word);

        word = new Word("zZxMxLtjVgI",R.string.z101,R.string.musculo_2,"z101.gif",R.string.Desc_z101,"Dia6Ejer_2_18");
        wordsList.add(word);

    }

    private void setUpBottomBanner() {
        //Admob Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events have no effect here.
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
        // Guards against lifecycle calls made when onCreateView never assigned the banner.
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
        if (mBottomBanner != null) {
            // Frees the banner when the fragment is destroyed.
            mBottomBanner.destroy();
        }
    }


}
