/*
 * Shows a fixed, single-column list of exercises and opens a detail screen when one is tapped.
 * onCreateView inflates the layout and starts loading a bottom banner ad. It then wires a
 * RecyclerView to a RecyclerAdapter6 built over the list field and fills that list with 21
 * hard-coded Word entries. A tap comes back through the adapter's ClickListener callback as a list
 * position. The chosen entry's six values are written to the "spWords" preferences and
 * WordActivity is started, so those preferences carry the selection between the two screens.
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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener {

    /**
     * The same instance is handed to the adapter and read by itemClicked, so a position the
     * adapter reports indexes straight into it; it starts empty and is filled at the end of
     * onCreateView.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    RecyclerAdapter6 mRecyclerAdapter;
    /**
     * Registered with addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    /**
     * Looked up from the inflated layout and null until onCreateView runs, which is why the
     * lifecycle methods check it.
     */
    private  AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina,container,false);

        // Instantiate and initialize the ad view.
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it
        // directly.
        setUpBottomBanner();

        // Shared Preferences
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //WordList
        wordsList = new ArrayList<>();

        //Recycler View
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.reciclador);
        // The adapter receives the list reference before any entries exist; prepareWordsList adds
        // them just before the view is returned.
        mRecyclerAdapter = new RecyclerAdapter6( getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as one column, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must lie between 0 and the list size minus one, otherwise List.get throws
        // IndexOutOfBoundsException.
        final Word word = wordsList.get(position);
        final int wordDia5 = word.getWord();
        final int posDia5 = word.getPartOfSpeech();
        final String gifDia5 = word.getGif();
        final int textoDia5 = word.getTexto();
        final String editTextDia5 = word.getEditText();
        final String videoDia5 = word.getVideo();
        // Every tap overwrites the same six keys, so the store holds only the most recent
        // selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordDia5);
        mEditor.putInt("pos", posDia5);
        mEditor.putString("gif", gifDia5);
        mEditor.putInt("texto", textoDia5);
        mEditor.putString("editText", editTextDia5);
        mEditor.putString("video", videoDia5);
        // commit writes synchronously, unlike apply, so the values are stored before WordActivity
        // is launched on the next line.
        mEditor.commit();
        // The Intent carries no extras; the selected exercise reaches the new screen only through
        // the "spWords" preferences written above.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Entries are added in display order, and each uses R.string.musculo_7 as its third argument.
     * The final string tag runs 6_1 to 6_9, then 6_15 to 6_26.
     */
    private void prepareWordsList() {

        // For the trx_ entries the same string resource is passed as both the second and the fifth
        // argument.
        Word dia5 = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_7, "trx_02.gif",R.string.trx_02,"Dia5Ejer_6_1");
        wordsList.add(dia5);

        dia5 = new Word("71elshiqis0", R.string.trx_03, R.string.musculo_7,"trx_03.gif",R.string.trx_03,"Dia5Ejer_6_2");
        wordsList.add(dia5);

        dia5 = new Word("q9oUsnOHtME", R.string.trx_13,R.string.musculo_7,"trx_13.gif",R.string.trx_13,"Dia5Ejer_6_3");
        wordsList.add(dia5);

        dia5 = new Word("fb1c0VB7pAc", R.string.trx_14, R.string.musculo_7, "trx_14.gif",R.string.trx_14,"Dia5Ejer_6_4");
        wordsList.add(dia5);

        dia5 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_7, "trx_16.gif",R.string.trx_16,"Dia5Ejer_6_5");
        wordsList.add(dia5);

        dia5 = new Word("bbwHnc35guY", R.string.trx_17,R.string.musculo_7,"trx_17.gif",R.string.trx_17,"Dia5Ejer_6_6");
        wordsList.add(dia5);

        dia5 = new Word("wh105gSfmVI", R.string.trx_18, R.string.musculo_7,"trx_18.gif",R.string.trx_18,"Dia5Ejer_6_7");
        wordsList.add(dia5);

        dia5 = new Word( "llKOsz8iqDg", R.string.trx_22, R.string.musculo_7,"trx_22.gif",R.string.trx_22,"Dia5Ejer_6_8");
        wordsList.add(dia5);

        dia5 = new Word( "PpHk_idgmws", R.string.trx_24, R.string.musculo_7, "trx_24.gif",R.string.trx_24,"Dia5Ejer_6_9");
        wordsList.add(dia5);

        // From here the fifth argument is a separate Desc_ resource, not the name resource
        // repeated.
        dia5 = new Word( "sNKyT22Drak", R.string.z02, R.string.musculo_7,"z02.gif",R.string.Desc_z02,"Dia5Ejer_6_15");
        wordsList.add(dia5);

        dia5 = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_7,"z03.gif",R.string.Desc_z03,"Dia5Ejer_6_16");
        wordsList.add(dia5);

        dia5 = new Word( "OzBfHyk3uvc", R.string.z08,R.string.musculo_7,"z08.gif",R.string.Desc_z08,"Dia5Ejer_6_17");
        wordsList.add(dia5);

        dia5 = new Word( "SzlE8B9SV6U", R.string.z15, R.string.musculo_7, "z15.gif",R.string.Desc_z15,"Dia5Ejer_6_18");
        wordsList.add(dia5);

        dia5 = new Word( "8DfxDglAL5Y", R.string.z22, R.string.musculo_7, "z22.gif",R.string.Desc_z22,"Dia5Ejer_6_19");
        wordsList.add(dia5);

        dia5 = new Word( "3HQdnyGzHEU", R.string.z34, R.string.musculo_7,"z34.gif",R.string.Desc_z34,"Dia5Ejer_6_20");
        wordsList.add(dia5);

        dia5 = new Word( "rOk4p4_Rjdc", R.string.z88, R.string.musculo_7,"z88.gif",R.string.Desc_z88,"Dia5Ejer_6_21");
        wordsList.add(dia5);

        dia5 = new Word("io7QFa_4zgk", R.string.z89,R.string.musculo_7,"z89.gif",R.string.Desc_z89,"Dia5Ejer_6_22");
        wordsList.add(dia5);

        dia5 = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_7,"z91.gif",R.string.Desc_z91,"Dia5Ejer_6_23");
        wordsList.add(dia5);

        dia5 = new Word("Q2eWSg5oHZw", R.string.z93,R.string.musculo_7,"z93.gif",R.string.Desc_z93,"Dia5Ejer_6_24");
        wordsList.add(dia5);

        dia5 = new Word("zZxMxLtjVgI", R.string.z101,R.string.musculo_7,"z101.gif",R.string.Desc_z101,"Dia5Ejer_6_25");
        wordsList.add(dia5);

        dia5 = new Word( "Yas0kF33MVE", R.string.z105,R.string.musculo_7,"z105.gif",R.string.Desc_z105,"Dia5Ejer_6_26");
        wordsList.add(dia5);
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and loadAd below starts
        // the load.
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ads into the banner.
        mBottomBanner.loadAd(bottomBanner);
        // Both callbacks are empty, so load and close events cause no action in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the banner ad.
        if (mBottomBanner != null) {
            // Restarts banner activity when the fragment returns to the foreground; it pairs with
            // pause in onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner ad.
        if (mBottomBanner != null) {
            // Halts banner activity while the fragment is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the banner ad.
        if (mBottomBanner != null) {
            // Releases the banner when the fragment is destroyed; the null check covers a fragment
            // whose view was never created.
            mBottomBanner.destroy();
        }
    }

}
