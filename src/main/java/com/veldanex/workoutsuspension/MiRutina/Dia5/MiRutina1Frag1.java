/*
 * Shows a fixed list of exercise cards in a one-column RecyclerView with an ad banner below, and
 * opens a detail screen for the card the user taps. onCreateView sets up the banner, opens the
 * "spWords" preferences, gives an empty list to the adapter and then fills that list with
 * prepareWordsList. A tap comes back through itemClicked, which copies the tapped Word's fields
 * into those preferences and starts WordActivity, so the detail screen gets its data from shared
 * keys rather than from the Intent. The banner is resumed, paused and destroyed along with the
 * fragment's own lifecycle.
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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag1  extends Fragment implements RecyclerAdapter1.ClickListener
{
    /**
     * Passed to addTestDevice each time an ad request is built; it is a fixed constant and is not
     * read from the device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    RecyclerAdapter1 mRecyclerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Assigned only in onCreateView, so the lifecycle methods below check it for null before
     * forwarding calls to it.
     */
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

        mBottomBanner = (AdView)  view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Mode 0 is Context.MODE_PRIVATE; this "spWords" file is where itemClicked writes the
        // selected exercise for the next screen.
        mSharedPreferences= getActivity().getSharedPreferences("spWords",0);

        //Con esto se preparan las variables para agregar el contenido que contendran las cartas como el texto y el icon
        wordsList = new ArrayList<>();
        mRecyclerView= (RecyclerView) view.findViewById(R.id.reciclador);
        //Aca se define el adaptador en el cual se definen como se mostraran los elementos para el usuario que esta
        //en la activity.
        mRecyclerAdapter= new RecyclerAdapter1(getContext(), wordsList);
        //El tamaño del recycler view no cambia segun su contenido.
        mRecyclerView.setHasFixedSize(true);
        // Registers this fragment so that card taps reach itemClicked with the tapped row's
        // adapter position.
        mRecyclerAdapter.setListener(this);
        //Animaciones por defecto para los elementos.
        DefaultItemAnimator itemAnimator= new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        //Grid de una sola columna, creado con el contexto del fragment.
        RecyclerView.LayoutManager mLayoutManager= new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Al ya tener definidas las columnas se agrega al contenedor .
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Fills the same list object that was given to the adapter, after setAdapter and with no
        // notify call; this works because it runs before onCreateView returns and so before the
        // RecyclerView's first layout, and only as long as the adapter reads that same list.
        prepareWordsList();

        //Se retorna la view
        return view;
    }

    @Override
    public void itemClicked(View view, int position) {
        // word, pos and texto take the Word's int fields, while gif, editText and video are
        // strings.
        int pos, texto, word;
        String editText;
        // position comes straight from the adapter and is used as an index into wordsList, so the
        // adapter must show this list in the same order; a filtered or reordered list there would
        // open the wrong exercise.
        Word selectedWord = wordsList.get(position);
        word= selectedWord.getWord();
        pos= selectedWord.getPartOfSpeech();
        final String gif= selectedWord.getGif();
        texto= selectedWord.getTexto();
        editText= selectedWord.getEditText();
        String video= selectedWord.getVideo();

        // All six keys are overwritten on each tap, so they only ever hold the exercise that was
        // tapped most recently.
        mEditor= mSharedPreferences.edit();
        mEditor.putInt("word", word);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);

        // commit writes to storage before it returns, so the values are saved by the time
        // WordActivity is started on the next line; the Intent itself carries no extras.
        mEditor.commit();
        Intent intent= new Intent(getContext(), WordActivity.class);
        startActivity(intent);
    }

    /**
     * Builds 24 exercises in display order; adding, removing or moving an entry here changes both
     * the order of the cards and the exercise that each position in itemClicked maps to.
     */
    private void prepareWordsList() {
        Word word= new Word("71elshiqis0",R.string.trx_03, R.string.musculo_1, "trx_03.gif", R.string.trx_03, "Dia5Ejer_1_0");
        wordsList.add(word);
        word= new Word("q9oUsnOHtME",R.string.trx_13, R.string.musculo_1, "trx_13.gif", R.string.trx_13, "Dia5Ejer_1_1");
        wordsList.add(word);
        word= new Word("1KuN8DEI60E",R.string.trx_16, R.string.musculo_1, "trx_16.gif", R.string.trx_16, "Dia5Ejer_1_2");
        wordsList.add(word);
        word= new Word("bbwHnc35guY",R.string.trx_17, R.string.musculo_1, "trx_17.gif", R.string.trx_17, "Dia5Ejer_1_3");
        wordsList.add(word);
        word= new Word("wh105gSfmVI",R.string.trx_18, R.string.musculo_1, "trx_18.gif", R.string.trx_18, "Dia5Ejer_1_3");
        wordsList.add(word);
        word= new Word("FgA3zq0ygXE",R.string.z11, R.string.musculo_1, "z11.gif", R.string.Desc_z11, "Dia5Ejer_1_5");
        wordsList.add(word);
        word= new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_1, "z15.gif", R.string.Desc_z15, "Dia5Ejer_1_6");
        wordsList.add(word);
        word= new Word("mDIeogZ8SYQ",R.string.z17, R.string.musculo_1, "z17.gif", R.string.Desc_z17, "Dia5Ejer_1_7");
        wordsList.add(word);
        word= new Word("2lynchmmi9k",R.string.z18, R.string.musculo_1, "z18.gif", R.string.Desc_z18, "Dia5Ejer_1_8");
        wordsList.add(word);
        word= new Word("MXCiTkb6AOU",R.string.z21, R.string.musculo_1, "z21.gif", R.string.Desc_z21, "Dia5Ejer_1_9");
        wordsList.add(word);
        word= new Word("hovRGLJPQtU",R.string.z23, R.string.musculo_1, "z23.gif", R.string.Desc_z23, "Dia5Ejer_1_10");
        wordsList.add(word);
        word= new Word("3HQdnyGzHEU",R.string.z34, R.string.musculo_1, "z34.gif", R.string.Desc_z34, "Dia5Ejer_1_11");
        wordsList.add(word);
        word= new Word("rOmAC7jScvU",R.string.z37, R.string.musculo_1, "z37.gif", R.string.Desc_z37, "Dia5Ejer_1_12");
        wordsList.add(word);
        word= new Word("Mg-fZKe2OuA",R.string.z40, R.string.musculo_1, "z40.gif", R.string.Desc_z40, "Dia5Ejer_1_13");
        wordsList.add(word);
        word= new Word("ZCYXlIwMCVw",R.string.z50, R.string.musculo_1, "z50.gif", R.string.Desc_z50, "Dia5Ejer_1_14");
        wordsList.add(word);
        word= new Word("yadSyxuu0DA",R.string.z55, R.string.musculo_1, "z55.gif", R.string.Desc_z55, "Dia5Ejer_1_15");
        wordsList.add(word);
        word= new Word("PefclAK8zFk",R.string.z56, R.string.musculo_1, "z56.gif", R.string.Desc_z56, "Dia5Ejer_1_16");
        wordsList.add(word);
        word= new Word("diViHOkOZyg",R.string.z59, R.string.musculo_1, "z59.gif", R.string.Desc_z59, "Dia5Ejer_1_17");
        wordsList.add(word);
        word= new Word("sFNgGBd9M7w",R.string.z75, R.string.musculo_1, "z75.gif", R.string.Desc_z75, "Dia5Ejer_1_18");
        wordsList.add(word);
        word= new Word("ua4CCDebjy0",R.string.z80, R.string.musculo_1, "z80.gif", R.string.Desc_z80, "Dia5Ejer_1_19");
        wordsList.add(word);
        word= new Word("rOk4p4_Rjdc",R.string.z88, R.string.musculo_1, "z88.gif", R.string.Desc_z88, "Dia5Ejer_1_20");
        wordsList.add(word);
        word= new Word("io7QFa_4zgk",R.string.z89, R.string.musculo_1, "z89.gif", R.string.Desc_z89, "Dia5Ejer_1_21");
        wordsList.add(word);
        word= new Word("z53Hkzkpvic",R.string.z91, R.string.musculo_1, "z91.gif", R.string.Desc_z91, "Dia5Ejer_1_22");
        wordsList.add(word);
        word= new Word("Yas0kF33MVE",R.string.z105, R.string.musculo_1, "z105.gif", R.string.Desc_z105, "Dia5Ejer_1_23");
        wordsList.add(word);
    }

    private void setUpBottomBanner() {
        // Each call builds a new request and starts loading right away, with DEVICE_ID marked as a
        // test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Passes the fragment's resume on to the banner, undoing the pause from onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner whenever the fragment leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner only when the fragment itself is destroyed, not when just its
            // view is torn down.
            mBottomBanner.destroy();
        }
    }
}
