/*
 * Builds a one-column RecyclerView of 21 exercise Word entries for one routine screen, with a
 * banner ad whose lifecycle follows the fragment. onCreateView connects the adapter, registers
 * this fragment as its click listener, and then fills the list. A tap in itemClicked copies the
 * tapped entry's fields into the "spWords" shared preferences and then opens WordActivity. The
 * write is committed before the activity starts, and each click overwrites the same six keys, so
 * only the latest selection is kept.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia7;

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
import com.veldanex.workoutsuspension.MiRutina.Dia7.adapter.RecyclerAdapter6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class MiRutina1Frag6 extends Fragment implements RecyclerAdapter6.ClickListener {


    private Context mContext;
    /**
     * Backing list for the adapter, in on-screen order; the position passed to itemClicked is an
     * index into it.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    /**
     * A new editor is created on every click rather than kept between clicks.
     */
    private SharedPreferences.Editor mEditor;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so the device with this ID is served test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private RecyclerView mRecyclerView;
    RecyclerAdapter6 mRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager inserts the returned view into
        // container itself; attaching here too would give the view a parent twice.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina,
                container,
                false);

        // The banner must be found before setUpBottomBanner, which calls loadAd on it and would
        // throw NullPointerException if the layout lacked av_bottom_banner.
        mBottomBanner = (AdView)rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached; MODE_PRIVATE limits the "spWords" file to this app.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter6(getContext(), wordsList);
        // Tells RecyclerView that adapter changes never resize the RecyclerView itself, so it can
        // skip a full relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // No notify call follows, so the entries must be in wordsList before the first layout
        // pass, which RecyclerView runs only after this view is attached.
        prepareWordsList();

        return rootView;

    }

    /**
     * Callback from RecyclerAdapter6; position must lie in 0..20, the indexes filled by
     * prepareWordsList, or wordsList.get throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        Word word = wordsList.get(position);
        int id = word.getWord(); //obtengo id
        int posicion = word.getPartOfSpeech(); //obtengo pos

        String gif = word.getGif();
        int texto = word.getTexto();
        String editText = word.getEditText();
        String video = word.getVideo();

        // The six puts below replace whatever an earlier click stored under the same keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", id); //guardo el id
        mEditor.putInt("pos", posicion);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video", video);
        // commit writes synchronously and returns only after saving, so the values are stored
        // before WordActivity is started on the next line.
        mEditor.commit();
        // The Intent carries no extras; everything about the selected entry travels through the
        // preferences written above.
        startActivity(new Intent(getContext(), WordActivity.class));

    }

    /**
     * Adds 21 entries in display order, so entry n sits at position n-1; for example, the z02
     * entry is the tenth added and is clicked as position 9.
     */
    private void prepareWordsList() {

        // Every entry here passes musculo_7 as its third argument; the trx entries repeat their
        // name resource as the fifth argument.
        Word word = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_7, "trx_02.gif", R.string.trx_02,"Dia7Ejer_6_1");
        wordsList.add(word);

        word = new Word("71elshiqis0",R.string.trx_03, R.string.musculo_7, "trx_03.gif", R.string.trx_03,"Dia7Ejer_6_2");
        wordsList.add(word);

        word = new Word("q9oUsnOHtME",R.string.trx_13, R.string.musculo_7, "trx_13.gif", R.string.trx_13,"Dia7Ejer_6_3");
        wordsList.add(word);

        word = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_7, "trx_14.gif", R.string.trx_14,"Dia7Ejer_6_4");
        wordsList.add(word);

        word = new Word("1KuN8DEI60E",R.string.trx_16, R.string.musculo_7, "trx_16.gif", R.string.trx_16,"Dia7Ejer_6_5");
        wordsList.add(word);

        word = new Word("bbwHnc35guY",R.string.trx_17, R.string.musculo_7, "trx_17.gif", R.string.trx_17,"Dia7Ejer_6_6");
        wordsList.add(word);

        word = new Word("wh105gSfmVI",R.string.trx_18, R.string.musculo_7, "trx_18.gif", R.string.trx_18,"Dia7Ejer_6_7");
        wordsList.add(word);

        word = new Word("llKOsz8iqDg",R.string.trx_22, R.string.musculo_7, "trx_22.gif", R.string.trx_22,"Dia7Ejer_6_8");
        wordsList.add(word);

        word = new Word("PpHk_idgmws",R.string.trx_24, R.string.musculo_7, "trx_24.gif", R.string.trx_24,"Dia7Ejer_6_9");
        wordsList.add(word);

        // From here on, the fifth argument is a separate Desc_ resource instead of the name
        // resource.
        word = new Word("sNKyT22Drak",R.string.z02, R.string.musculo_7, "z02.gif", R.string.Desc_z02,"Dia7Ejer_6_15");
        wordsList.add(word);

        word = new Word("x08sjIS7Q-Y",R.string.z03, R.string.musculo_7, "z03.gif", R.string.Desc_z03,"Dia7Ejer_6_16");
        wordsList.add(word);

        word = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_7, "z08.gif", R.string.Desc_z08,"Dia7Ejer_6_17");
        wordsList.add(word);

        word = new Word("SzlE8B9SV6U",R.string.z15, R.string.musculo_7, "z15.gif", R.string.Desc_z15,"Dia7Ejer_6_18");
        wordsList.add(word);

        word = new Word("8DfxDglAL5Y",R.string.z22, R.string.musculo_7, "z22.gif", R.string.Desc_z22,"Dia7Ejer_6_19");
        wordsList.add(word);

        word = new Word("3HQdnyGzHEU",R.string.z34, R.string.musculo_7, "z34.gif", R.string.Desc_z34,"Dia7Ejer_6_20");
        wordsList.add(word);

        word = new Word("rOk4p4_Rjdc",R.string.z88, R.string.musculo_7, "z88.gif", R.string.Desc_z88,"Dia7Ejer_6_21");
        wordsList.add(word);

        word = new Word("io7QFa_4zgk",R.string.z89, R.string.musculo_7, "z89.gif", R.string.Desc_z89,"Dia7Ejer_6_22");
        wordsList.add(word);

        word = new Word("z53Hkzkpvic",R.string.z91, R.string.musculo_7, "z91.gif", R.string.Desc_z91,"Dia7Ejer_6_23");
        wordsList.add(word);

        word = new Word("Q2eWSg5oHZw",R.string.z93, R.string.musculo_7, "z93.gif", R.string.Desc_z93,"Dia7Ejer_6_24");
        wordsList.add(word);

        word = new Word("zZxMxLtjVgI",R.string.z101, R.string.musculo_7, "z101.gif", R.string.Desc_z101,"Dia7Ejer_6_25");
        wordsList.add(word);

        word = new Word("Yas0kF33MVE",R.string.z105, R.string.musculo_7, "z105.gif", R.string.Desc_z105,"Dia7Ejer_6_26");
        wordsList.add(word);
    }

    /**
     * Sends one ad request tagged with the test device ID; the listener is set after loadAd and
     * both of its callbacks are empty, so a loaded or closed ad triggers no further work.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // mBottomBanner is assigned only in onCreateView, so this check covers lifecycle calls
        // that arrive before any view was created.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the fragment is not in the foreground; onResume undoes this.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Tied to the fragment's onDestroy rather than onDestroyView, so the banner's
            // resources are released once the fragment itself ends.
            mBottomBanner.destroy();
        }
    }
}
