/*
 * Shows the second day-one exercise list, fourteen entries, with a bottom banner ad, and passes a
 * tapped exercise to WordActivity through the "spWords" preferences. Its flow matches
 * MiRutina1Frag1 except that it binds a RecyclerAdapter2 and its entries all use
 * R.string.musculo_2. onCreateView wires the banner, preferences and adapter before
 * prepareWordsList fills the list; itemClicked stores the chosen Word's values and then starts the
 * activity; the lifecycle overrides drive the banner.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1;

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
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reaches itemClicked through this RecyclerAdapter2.ClickListener implementation once
 * setListener(this) is called.
 */
public class MiRutina1Frag2 extends Fragment implements RecyclerAdapter2.ClickListener{

    /*8------------------> ADMOB DEVICE_ID <--------------------------------*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*8------------------> ADMOB INSTANCIA <--------------------------------*/
    private AdView mBottomBanner;

    /*8------------------> VARIABLES <---------------------------*/
    private RecyclerView mRecyclerView;
    /**
     * Row order of the list; the click position is used as a direct index, so it has to line up
     * with the adapter.
     */
    private List<Word> wordsList;
    private Context mContext;
    RecyclerAdapter2 mRecyclerAdapter;

    /*8------------------> SHARED PREFERENCES <-----------------------------------*/
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a new editor from mSharedPreferences each time itemClicked runs.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, container only supplies layout parameters; the fragment manager
        // adds the view.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        /*8------------------> ADMOB <--------------------------------------------*/
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner directly, so it has to run after the lookup on the
        // previous line.
        setUpBottomBanner();

        /*8------------------> SHARED PREFERENCES <-----------------------------------*/
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // A new empty list per view creation keeps prepareWordsList from stacking a second copy of
        // the entries.
        wordsList = new ArrayList<Word>();

        mRecyclerView = rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter2(getContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 yields a one-column layout.
        mRecyclerView.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Adds 14 entries, positions 0 to 13, to the list instance given to the adapter above.
        prepareWordsList();

        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // Valid positions are 0 to 13; anything else throws IndexOutOfBoundsException from get.
        Word word = wordsList.get(position);

        //INT
        int word_val = word.getWord();
        int partOfSpeech_val = word.getPartOfSpeech();
        int texto_val = word.getTexto();

        //STRING
        String gif_val = word.getGif();
        String editText_val = word.getEditText();
        String video_val = word.getVideo();


        // The keys written below are shared with MiRutina1Frag1 in the same "spWords" file, so
        // each tap replaces whatever either fragment stored before.
        mEditor = mSharedPreferences.edit();

        //*8------INT------*8
        mEditor.putInt("word", word_val);
        mEditor.putInt("pos", partOfSpeech_val);
        mEditor.putInt("texto", texto_val);

        //*8------STRING------*8
        mEditor.putString("gif", gif_val);
        mEditor.putString("editText", editText_val);
        mEditor.putString("video", video_val);

        // Synchronous commit() stores all six values before the activity launch that follows.
        mEditor.commit();

        // No extras are attached; WordActivity gets the choice through the "spWords" entries
        // committed above.
        startActivity(new Intent(getContext(), WordActivity.class));

    }

    /**
     * Builds the fourteen entries in display order with the same six-argument Word constructor
     * used by MiRutina1Frag1. The trx_ entries repeat one resource as both second and fifth
     * argument, the z entries use a Desc_ resource as the fifth, and every one passes
     * R.string.musculo_2 as the third.
     */
    private void prepareWordsList() {
        /*8------------------> EJERCICIO 2 <--------------------------------*/
        Word word = new Word("S8EtXsz4uhk",R.string.trx_02,R.string.musculo_2,"trx_02.gif",R.string.trx_02,"Dia1Ejer_2_1");
        // Position 0 of the list.
        wordsList.add(word);

        word = new Word("k7OD8v9VTC8",R.string.trx_06,R.string.musculo_2,"trx_06.gif",R.string.trx_06,"Dia1Ejer_2_2");
        wordsList.add(word);

        word = new Word("0ClPx1LCoBg",R.string.trx_12,R.string.musculo_2,"trx_12.gif",R.string.trx_12,"Dia1Ejer_2_3");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_2,"trx_13.gif",R.string.trx_13,"Dia1Ejer_2_4");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc",R.string.trx_14,R.string.musculo_2,"trx_14.gif",R.string.trx_14,"Dia1Ejer_2_5");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg",R.string.trx_22,R.string.musculo_2,"trx_22.gif",R.string.trx_22,"Dia1Ejer_2_6");
        wordsList.add(word);

        word = new Word("PpHk_idgmws",R.string.trx_24,R.string.musculo_2,"trx_24.gif",R.string.trx_24,"Dia1Ejer_2_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_2,"z18.gif",R.string.Desc_z18,"Dia1Ejer_2_12");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_2,"z34.gif",R.string.Desc_z34,"Dia1Ejer_2_13");
        wordsList.add(word);

        word = new Word("PefclAK8zFk",R.string.z56,R.string.musculo_2,"z56.gif",R.string.Desc_z56,"Dia1Ejer_2_14");
        wordsList.add(word);

        word = new Word("diViHOkOZyg",R.string.z59,R.string.musculo_2,"z59.gif",R.string.Desc_z59,"Dia1Ejer_2_15");
        wordsList.add(word);

        word = new Word("ZcEpO65_OdU",R.string.z86,R.string.musculo_2,"z86.gif",R.string.Desc_z86,"Dia1Ejer_2_16");
        wordsList.add(word);

        word = new Word("v_vhmbfQRcE",R.string.z100,R.string.musculo_2,"z100.gif",R.string.Desc_z100,"Dia1Ejer_2_17");
        wordsList.add(word);

        word = new Word("zZxMxLtjVgI",R.string.z101,R.string.musculo_2,"z101.gif",R.string.Desc_z101,"Dia1Ejer_2_18");
        // Position 13, the highest index itemClicked accepts for this list.
        wordsList.add(word);
    }

    /*8------------------> ADMOB <--------------------------------------------*/
    private void setUpBottomBanner(){
        //Creamos la solicitud
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        //Cargar el request en el adView
        mBottomBanner.loadAd(request);

        //Anuncios del Listener
        mBottomBanner.setAdListener(new AdListener(){

            //Cuando el anuncio es cerrado
            @Override
            public void onAdClosed() {

            }

            //Cuando el anuncio es cargado
            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //Adaptando la Activity con los ciclos activados
        if (mBottomBanner != null){
            // Runs only when mBottomBanner has been assigned; resumes the ad view that onPause
            // paused.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Adaptando la Activity con los ciclos desactivados
        if (mBottomBanner != null){
            // Pauses the banner while the fragment is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Adaptando la Activity con los ciclos destruidos
        if (mBottomBanner != null){
            // Releases the banner once per fragment instance, when the fragment itself is
            // destroyed.
            mBottomBanner.destroy();
        }
    }

}
