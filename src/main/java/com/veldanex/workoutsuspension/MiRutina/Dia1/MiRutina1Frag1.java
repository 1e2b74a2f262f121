/*
 * Shows a fixed single-column list of day-one exercises with a banner ad at the bottom, and hands
 * the chosen exercise to WordActivity. onCreateView starts the banner, opens the "spWords"
 * preferences, binds a RecyclerAdapter1 to wordsList and then fills that list through
 * prepareWordsList. When the adapter reports a tap, itemClicked copies the tapped Word's six
 * values into "spWords" and then launches WordActivity. The onResume, onPause and onDestroy
 * overrides forward the fragment's lifecycle to the banner.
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
import com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter.RecyclerAdapter1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing RecyclerAdapter1.ClickListener lets the adapter call itemClicked here, but only
 * after setListener(this) has run in onCreateView.
 */
public class MiRutina1Frag1 extends Fragment implements RecyclerAdapter1.ClickListener {

    /*8------------------> ADMOB DEVICE_ID <--------------------------------*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*8------------------> ADMOB INSTANCIA <--------------------------------*/
    private AdView mBottomBanner;

    /*8------------------> VARIABLES <---------------------------*/
    private RecyclerView mRecyclerView;
    /**
     * Holds the exercises in display order; itemClicked indexes straight into it with the
     * adapter's position, so this order must match the adapter's rows.
     */
    private List<Word> wordsList;
    private Context mContext;
    RecyclerAdapter1 mRecyclerAdapter;

    /*8------------------> SHARED PREFERENCES <-----------------------------------*/
    private SharedPreferences mSharedPreferences;
    /**
     * Obtained anew from mSharedPreferences on every click rather than kept open between clicks.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself; passing true would add it twice.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        /*8------------------> ADMOB <--------------------------------------------*/
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // Must come after findViewById above, since setUpBottomBanner dereferences mBottomBanner
        // without a null check.
        setUpBottomBanner();

        /*8------------------> SHARED PREFERENCES <-----------------------------------*/
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Created fresh on every onCreateView, so a recreated view starts empty and
        // prepareWordsList rebuilds it without duplicate rows.
        wordsList = new ArrayList<Word>();

        mRecyclerView = rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter1(getContext(), wordsList);
        // setHasFixedSize(true) tells RecyclerView that adapter changes never alter its own size,
        // so it can skip relayout of itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A GridLayoutManager with a span count of 1 places every row in one vertical column, like
        // a plain list.
        mRecyclerView.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills wordsList, the same list object handed to the adapter a few lines above, with 24
        // entries at positions 0 to 23.
        prepareWordsList();

        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must lie in 0 to 23 here; a value outside that range makes get throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        //INT
        int word_val = word.getWord();
        int partOfSpeech_val = word.getPartOfSpeech();
        int texto_val = word.getTexto();

        //STRING
        String gif_val = word.getGif();
        String editText_val = word.getEditText();
        String video_val = word.getVideo();


        // Each click writes the same six keys, so a tap overwrites the previous selection;
        // MiRutina1Frag2 writes the same keys into the same "spWords" file, so the last tap in
        // either fragment wins.
        mEditor = mSharedPreferences.edit();

        //*8------INT------*8
        mEditor.putInt("word", word_val);
        mEditor.putInt("pos", partOfSpeech_val);
        mEditor.putInt("texto", texto_val);

        //*8------STRING------*8
        mEditor.putString("gif", gif_val);
        mEditor.putString("editText", editText_val);
        mEditor.putString("video", video_val);

        // commit() writes synchronously and returns before startActivity below, so the six values
        // are already stored when WordActivity is launched.
        mEditor.commit();

        // The Intent carries no extras; the selection travels only through the "spWords" entries
        // just committed.
        startActivity(new Intent(getContext(), WordActivity.class));

    }

    /**
     * Appends 24 Word objects in fixed order, each built from a string, three string resource ids,
     * a gif file name and a final string. Entries built from trx_ resources pass the same resource
     * as both the second and fifth argument, while z entries pass a separate Desc_ resource as the
     * fifth; all of them use R.string.musculo_1 as the third.
     */
    private void prepareWordsList() {
        /*8------------------> EJERCICIO 1 <--------------------------------*/
        Word word = new Word("71elshiqis0",R.string.trx_03,R.string.musculo_1,"trx_03.gif",R.string.trx_03,"Dia1Ejer_1_0");
        // This first entry sits at position 0, so a tap on the top row publishes its values.
        wordsList.add(word);

        word = new Word("q9oUsnOHtME",R.string.trx_13,R.string.musculo_1,"trx_13.gif",R.string.trx_13,"Dia1Ejer_1_1");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E",R.string.trx_16,R.string.musculo_1,"trx_16.gif",R.string.trx_16,"Dia1Ejer_1_2");
        wordsList.add(word);

        word = new Word("bbwHnc35guY",R.string.trx_17,R.string.musculo_1,"trx_17.gif",R.string.trx_17,"Dia1Ejer_1_3");
        wordsList.add(word);

        word = new Word("wh105gSfmVI",R.string.trx_18,R.string.musculo_1,"trx_18.gif",R.string.trx_18,"Dia1Ejer_1_3");
        wordsList.add(word);

        word = new Word("FgA3zq0ygXE",R.string.z11,R.string.musculo_1,"z11.gif",R.string.Desc_z11,"Dia1Ejer_1_5");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U",R.string.z15,R.string.musculo_1,"z15.gif",R.string.Desc_z15,"Dia1Ejer_1_6");
        wordsList.add(word);

        word = new Word("mDIeogZ8SYQ",R.string.z17,R.string.musculo_1,"z17.gif",R.string.Desc_z17,"Dia1Ejer_1_7");
        wordsList.add(word);

        word = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_1,"z18.gif",R.string.Desc_z18,"Dia1Ejer_1_8");
        wordsList.add(word);

        word = new Word("MXCiTkb6AOU",R.string.z21,R.string.musculo_1,"z21.gif",R.string.Desc_z21,"Dia1Ejer_1_9");
        wordsList.add(word);

        word = new Word("hovRGLJPQtU",R.string.z23,R.string.musculo_1,"z23.gif",R.string.Desc_z23,"Dia1Ejer_1_10");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU",R.string.z34,R.string.musculo_1,"z34.gif",R.string.Desc_z34,"Dia1Ejer_1_11");
        wordsList.add(word);

        word = new Word("rOmAC7jScvU",R.string.z37,R.string.musculo_1,"z37.gif",R.string.Desc_z37,"Dia1Ejer_1_12");
        wordsList.add(word);

        word = new Word("Mg-fZKe2OuA",R.string.z40,R.string.musculo_1,"z40.gif",R.string.Desc_z40,"Dia1Ejer_1_13");
        wordsList.add(word);

        word = new Word("ZCYXlIwMCVw",R.string.z50,R.string.musculo_1,"z50.gif",R.string.Desc_z50,"Dia1Ejer_1_14");
        wordsList.add(word);

        word = new Word("yadSyxuu0DA",R.string.z55,R.string.musculo_1,"z55.gif",R.string.Desc_z55,"Dia1Ejer_1_15");
        wordsList.add(word);

        word = new Word("PefclAK8zFk",R.string.z56,R.string.musculo_1,"z56.gif",R.string.Desc_z56,"Dia1Ejer_1_16");
        wordsList.add(word);

        word = new Word("diViHOkOZyg",R.string.z59,R.string.musculo_1,"z59.gif",R.string.Desc_z59,"Dia1Ejer_1_17");
        wordsList.add(word);

        word = new Word("sFNgGBd9M7w",R.string.z75,R.string.musculo_1,"z75.gif",R.string.Desc_z75,"Dia1Ejer_1_18");
        wordsList.add(word);

        word = new Word("ua4CCDebjy0",R.string.z80,R.string.musculo_1,"z80.gif",R.string.Desc_z80,"Dia1Ejer_1_19");
        wordsList.add(word);

        word = new Word("rOk4p4_Rjdc",R.string.z88,R.string.musculo_1,"z88.gif",R.string.Desc_z88,"Dia1Ejer_1_20");
        wordsList.add(word);

        word = new Word("io7QFa_4zgk",R.string.z89,R.string.musculo_1,"z89.gif",R.string.Desc_z89,"Dia1Ejer_1_21");
        wordsList.add(word);

        word = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_1,"z91.gif",R.string.Desc_z91,"Dia1Ejer_1_22");
        wordsList.add(word);

        word = new Word("Yas0kF33MVE",R.string.z105,R.string.musculo_1,"z105.gif",R.string.Desc_z105,"Dia1Ejer_1_23");
        // Position 23, the last index itemClicked can receive for this list.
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
            // The null check covers a call made before onCreateView has assigned mBottomBanner;
            // otherwise this resumes the ad view paused in onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Adaptando la Activity con los ciclos desactivados
        if (mBottomBanner != null){
            // Pauses the banner whenever the fragment leaves the foreground, the counterpart of
            // resume() in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Adaptando la Activity con los ciclos destruidos
        if (mBottomBanner != null){
            // Placed in onDestroy rather than onDestroyView, so the banner is released when the
            // fragment itself is destroyed, not merely when its view is torn down.
            mBottomBanner.destroy();
        }
    }

}
