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
import com.veldanex.workoutsuspension.MiRutina.Dia6.adapter.RecyclerAdapter4;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists the exercises for this routine page in a single-column list and shows a
 * bottom ad banner. Tapping an item stores its data in shared preferences and then opens
 * WordActivity, which reads it from there.
 */
public class MiRutina1Frag4 extends Fragment implements RecyclerAdapter4.ClickListener {


    /**
     * This value is used only to flag one device as a test device in the ad request. Requests from
     * other devices are not affected by it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    //Declaracion del RecyclerView creado en el xml
    private RecyclerView mRecyclerView;

    //Declaración del contexto
    private Context mContext;

    //Declaración del Ads banner
    private AdView mBottomBanner;

    //Declaracion del Shared
    private SharedPreferences.Editor mEditor;
    /**
     * Preferences file "spWords" in private mode. Every tap overwrites the same keys, so only the
     * most recently tapped exercise is kept.
     */
    private SharedPreferences mSharedPreferences;

    //Declaración de la Lista General de las palabas
    private List<Word> wordsList;

    //Declaración del adaptador
    RecyclerAdapter4 mRecyclerAdapter;

    //Metodo onCreateView del fragmento
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself. Passing true would add it twice.
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina, container, false);

       //Vamos a inicializar el banner del adView
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        //llamamos al metodo que inicializa el addView del bottom banner
        setUpBottomBanner();

        //Inicializamos el SharedPreferences
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        //Inicializo la lista de palabras
        wordsList = new ArrayList<>();
        //Inicializamos el Recycler View desde el xml en la posición X por medio de un ID
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reciclador);
        //Creamos el adaptador con la lista de palabras
        mRecyclerAdapter = new RecyclerAdapter4(getContext(), wordsList);
        //Aqui le indicamos al Recycler view que tenga un tamaño fijo
        mRecyclerView.setHasFixedSize(true);
        //Le aplicamos los click al adapter
        mRecyclerAdapter.setListener(this);
        //Ponemos las animaciones que tendran lugar por default del recycler view
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //Le estoy indicando al RecyclerView de que maneje su información en una sola columna
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        //Ponemos el adaptador en la colección en la posición N del Recicler con la información solicitada
        mRecyclerView.setAdapter(mRecyclerAdapter);
        //Llenamos la lista wordsList
        prepareWordsList();

        // wordsList is a new list each time the view is created and is filled once by
        // prepareWordsList. Recreating the view therefore rebuilds the 45 items instead of
        // appending duplicates.
        return rootView;
    }


    //Action Click en el objeto del Recycler View
    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter, which was built with this same list. It only
        // matches the right exercise while both keep the insertion order used in prepareWordsList.
        Word currentWord = wordsList.get(position);
        // getWord, getPartOfSpeech and getTexto return ints and are stored with putInt. These look
        // like resource ids such as R.string values, not display text.
        int word = currentWord.getWord();
        int partOfSpeech = currentWord.getPartOfSpeech();
        String gif = currentWord.getGif();
        int texto = currentWord.getTexto();
        String editText = currentWord.getEditText();
        String video = currentWord.getVideo();


        //Seteando la palabra en las preferencias Compartidas para mandarle información al WordActivity
        mEditor = mSharedPreferences.edit();
        // The key names "word", "pos", "gif", "texto", "editText" and "video" must match the keys
        // WordActivity reads. Renaming one here without the other leaves that field at the
        // reader's default.
        mEditor.putInt("word", word);
        mEditor.putInt("pos", partOfSpeech);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("editText", editText);
        mEditor.putString("video",video);
        // commit writes synchronously before startActivity runs, so WordActivity already sees the
        // new values when it reads them. A switch to an asynchronous write would lose that
        // ordering guarantee.
        mEditor.commit();
        //Abrir WordActivity desde este fragmento
        Intent wordActivity = new Intent(getContext(), WordActivity.class);
        // Inicia la activity
        startActivity(wordActivity);
    }

    //Metodo donde se lee la lista incial de palabras
    private void prepareWordsList() {


        //Palabra zo6UENcKIsg (código del video de https://www.youtube.com/watch?v=zo6UENcKIsg)
        Word word = new Word("zo6UENcKIsg",R.string.trx_01, R.string.musculo_5, "trx_01.gif", R.string.trx_01, "Dia6Ejer_4_2");
        // The order of these adds is both the order shown on screen and the index used in
        // itemClicked. Inserting or removing an entry shifts every later position.
        wordsList.add(word);

        //Palabra
        Word word1 = new Word("k7OD8v9VTC8",R.string.trx_06, R.string.musculo_5, "trx_06.gif", R.string.trx_06, "Dia6Ejer_4_3");
        // In the entries from here to word12, the same trx_ resource is passed in both the second
        // and fifth positions.
        wordsList.add(word1);

        //Palabra
        Word word2 = new Word("s-ImSgX1Fl4",R.string.trx_07, R.string.musculo_5, "trx_07.gif", R.string.trx_07, "Dia6Ejer_4_4");
        wordsList.add(word2);

        //Palabra
        Word word3 = new Word("puC1GZkIyxA",R.string.trx_08, R.string.musculo_5, "trx_08.gif", R.string.trx_08, "Dia6Ejer_4_5");
        wordsList.add(word3);

        //Palabra
        Word word4 = new Word("YzOvnvRDBLQ",R.string.trx_09, R.string.musculo_5, "trx_09.gif", R.string.trx_09, "Dia6Ejer_4_6");
        wordsList.add(word4);

        //Palabra
        Word word5 = new Word("X4llxIUyG6s",R.string.trx_10, R.string.musculo_5, "trx_10.gif", R.string.trx_10, "Dia6Ejer_4_7");
        wordsList.add(word5);

        //Palabra Fk57kheTfgQ (código del video de https://www.youtube.com/watch?v=Fk57kheTfgQ)
        Word word6 = new Word("Fk57kheTfgQ",R.string.trx_11, R.string.musculo_5, "trx_11.gif", R.string.trx_11, "Dia6Ejer_4_8");
        wordsList.add(word6);

        //Palabra
        Word word7 = new Word("0ClPx1LCoBg",R.string.trx_12, R.string.musculo_5, "trx_12.gif", R.string.trx_12, "Dia6Ejer_4_9");
        wordsList.add(word7);

        //Palabra
        Word word8 = new Word("fb1c0VB7pAc",R.string.trx_14, R.string.musculo_5, "trx_14.gif", R.string.trx_14, "Dia6Ejer_4_10");
        wordsList.add(word8);

        //Palabra
        Word word9 = new Word("1vX7DHlMyOo",R.string.trx_15, R.string.musculo_5, "trx_15.gif", R.string.trx_15, "Dia6Ejer_4_11");
        wordsList.add(word9);

        //Palabra
        Word word10 = new Word("66fminpAxmw",R.string.trx_20, R.string.musculo_5, "trx_20.gif", R.string.trx_20, "Dia6Ejer_4_12");
        wordsList.add(word10);

        //Palabra
        Word word11 = new Word("WNcOTAtM6n4",R.string.trx_21, R.string.musculo_5, "trx_21.gif", R.string.trx_21, "Dia6Ejer_4_13");
        wordsList.add(word11);

        //Palabra UzcNo31MqDY (código del video de https://www.youtube.com/watch?v=UzcNo31MqDY)
        Word word12 = new Word("UzcNo31MqDY",R.string.trx_26, R.string.musculo_5, "trx_26.gif", R.string.trx_26, "Dia6Ejer_4_14");
        wordsList.add(word12);

        //Palabra Y7G1Vp_f314 (código del video de https://www.youtube.com/watch?v=Y7G1Vp_f314)
        Word word13 = new Word("Y7G1Vp_f314",R.string.z04, R.string.musculo_5, "z04.gif", R.string.Desc_z04, "Dia6Ejer_4_15");
        // Every entry in this list passes R.string.musculo_5 as the third argument, so all items
        // on this page share that value.
        wordsList.add(word13);

        //Palabra nRtDrd__ibI (código del video de https://www.youtube.com/watch?v=nRtDrd__ibI)
        Word word14 = new Word("nRtDrd__ibI",R.string.z05, R.string.musculo_5, "z05.gif", R.string.Desc_z05, "Dia6Ejer_4_16");
        wordsList.add(word14);

        //Palabra setxD5B4_Sk (código del video de https://www.youtube.com/watch?v=setxD5B4_Sk)
        Word word15 = new Word("setxD5B4_Sk",R.string.z06, R.string.musculo_5, "z06.gif", R.string.Desc_z06, "Dia6Ejer_4_17");
        wordsList.add(word15);

        //Palabra OzBfHyk3uvc (código del video de https://www.youtube.com/watch?v=OzBfHyk3uvc)
        Word word16 = new Word("OzBfHyk3uvc",R.string.z08, R.string.musculo_5, "z08.gif", R.string.Desc_z08, "Dia6Ejer_4_18");
        wordsList.add(word16);

        //Palabra
        Word word17 = new Word("L-LGD9r77wg",R.string.z09, R.string.musculo_5, "z09.gif", R.string.Desc_z09, "Dia6Ejer_4_19");
        wordsList.add(word17);

        //Palabra dCf5YExPDwE (código del video de https://www.youtube.com/watch?v=dCf5YExPDwE)
        Word word18 = new Word("dCf5YExPDwE",R.string.z10, R.string.musculo_5, "z10.gif", R.string.Desc_z10, "Dia6Ejer_4_20");
        wordsList.add(word18);

        //Palabra
        Word word19 = new Word("voRLqCVuFsA",R.string.z12, R.string.musculo_5, "z12.gif", R.string.Desc_z12, "Dia6Ejer_4_21");
        wordsList.add(word19);

        //Palabra GdptS7IsEnQ (código del video de https://www.youtube.com/watch?v=GdptS7IsEnQ)
        Word word20 = new Word("GdptS7IsEnQ",R.string.z13, R.string.musculo_5, "z13.gif", R.string.Desc_z13, "Dia6Ejer_4_22");
        wordsList.add(word20);

        //Palabra
        Word word21 = new Word("mb20Un3wPSY",R.string.z14, R.string.musculo_5, "z14.gif", R.string.Desc_z14, "Dia6Ejer_4_23");
        wordsList.add(word21);

        //Palabra
        Word word22 = new Word("Nevs3w-r_bs",R.string.z16, R.string.musculo_5, "z16.gif", R.string.Desc_z16, "Dia6Ejer_4_24");
        wordsList.add(word22);

        //Palabra
        Word word23 = new Word("cGd6TOb4q1I",R.string.z20, R.string.musculo_5, "z20.gif", R.string.Desc_z20, "Dia6Ejer_4_25");
        wordsList.add(word23);

        //Palabra
        Word word24 = new Word("Dimhm8K_8T0",R.string.z24, R.string.musculo_5, "z24.gif", R.string.Desc_z24, "Dia6Ejer_4_26");
        wordsList.add(word24);

        //Palabra 5aByLdI89G0 (código del video de https://www.youtube.com/watch?v=5aByLdI89G0)
        Word word25 = new Word("5aByLdI89G0",R.string.z25, R.string.musculo_5, "z25.gif", R.string.Desc_z25, "Dia6Ejer_4_27");
        wordsList.add(word25);

        //Palabra G0eYxz1su6s (código del video de https://www.youtube.com/watch?v=G0eYxz1su6s)
        Word word26 = new Word("G0eYxz1su6s",R.string.z26, R.string.musculo_5, "z26.gif", R.string.Desc_z26, "Dia6Ejer_4_28");
        wordsList.add(word26);

        //Palabra kR7dpUDUtXc (código del video de https://www.youtube.com/watch?v=kR7dpUDUtXc)
        Word word27 = new Word("kR7dpUDUtXc",R.string.z27, R.string.musculo_5, "z27.gif", R.string.Desc_z27, "Dia6Ejer_4_29");
        wordsList.add(word27);

        //Palabra YQVcMTwQ0Jw (código del video de https://www.youtube.com/watch?v=YQVcMTwQ0Jw)
        Word word28 = new Word("YQVcMTwQ0Jw",R.string.z29, R.string.musculo_5, "z29.gif", R.string.Desc_z29, "Dia6Ejer_4_30");
        wordsList.add(word28);

        //Palabra uFcrpTqOOzQ (código del video de https://www.youtube.com/watch?v=uFcrpTqOOzQ)
        Word word29 = new Word("uFcrpTqOOzQ",R.string.z30, R.string.musculo_5, "z30.gif", R.string.Desc_z30, "Dia6Ejer_4_31");
        wordsList.add(word29);

        //Palabra
        Word word30 = new Word("DXePV3AtvkU",R.string.z31, R.string.musculo_5, "z31.gif", R.string.Desc_z31, "Dia6Ejer_4_32");
        wordsList.add(word30);

        //Palabra
        Word word31 = new Word("BOc-AiqYbpA",R.string.z35, R.string.musculo_5, "z35.gif", R.string.Desc_z35, "Dia6Ejer_4_33");
        wordsList.add(word31);

        //Palabra eeswH9_hBGk (código del video de https://www.youtube.com/watch?v=eeswH9_hBGk)
        Word word32 = new Word("eeswH9_hBGk",R.string.z36, R.string.musculo_5, "z36.gif", R.string.Desc_z36, "Dia6Ejer_4_34");
        wordsList.add(word32);

        //Palabra
        Word word33 = new Word("GzjEFH4ioqY",R.string.z39, R.string.musculo_5, "z39.gif", R.string.Desc_z39, "Dia6Ejer_4_35");
        wordsList.add(word33);

        //Palabra Gd_n6VHpwJQ (código del video de https://www.youtube.com/watch?v=Gd_n6VHpwJQ)
        Word word34 = new Word("Gd_n6VHpwJQ",R.string.z45, R.string.musculo_5, "z45.gif", R.string.Desc_z45, "Dia6Ejer_4_36");
        wordsList.add(word34);

        //Palabra
        Word word35 = new Word("udBYUk9Hyro",R.string.z46, R.string.musculo_5, "z46.gif", R.string.Desc_z46, "Dia6Ejer_4_37");
        wordsList.add(word35);

        //Palabra D7rwphgy1kY (código del video de https://www.youtube.com/watch?v=D7rwphgy1kY)
        Word word36 = new Word("D7rwphgy1kY",R.string.z47, R.string.musculo_5, "z47.gif", R.string.Desc_z47, "Dia6Ejer_4_38");
        wordsList.add(word36);

        //Palabra OSR8Vqetjc8 (código del video de https://www.youtube.com/watch?v=OSR8Vqetjc8)
        Word word37 = new Word("OSR8Vqetjc8",R.string.z58, R.string.musculo_5, "z58.gif", R.string.Desc_z58, "Dia6Ejer_4_39");
        wordsList.add(word37);

        //Palabra DAgKBDxyKpc (código del video de https://www.youtube.com/watch?v=DAgKBDxyKpc)
        Word word38 = new Word("DAgKBDxyKpc",R.string.z66, R.string.musculo_5, "z66.gif", R.string.Desc_z66, "Dia6Ejer_4_40");
        wordsList.add(word38);

        //Palabra mW9Pqq1JOgg (código del video de https://www.youtube.com/watch?v=mW9Pqq1JOgg)
        Word word39 = new Word("mW9Pqq1JOgg",R.string.z67, R.string.musculo_5, "z67.gif", R.string.Desc_z67, "Dia6Ejer_4_41");
        wordsList.add(word39);

        //Palabra ZOJA0dN1yUw (código del video de https://www.youtube.com/watch?v=ZOJA0dN1yUw)
        Word word40 = new Word("ZOJA0dN1yUw",R.string.z68, R.string.musculo_5, "z68.gif", R.string.Desc_z68, "Dia6Ejer_4_42");
        wordsList.add(word40);

        //Palabra KgbXYG50FC0 (código del video de https://www.youtube.com/watch?v=KgbXYG50FC0)
        Word word41 = new Word("KgbXYG50FC0",R.string.z69, R.string.musculo_5, "z69.gif", R.string.Desc_z69, "Dia6Ejer_4_43");
        wordsList.add(word41);

        //Palabra P4JLDGwpY1w (código del video de https://www.youtube.com/watch?v=P4JLDGwpY1w)
        Word word42 = new Word("P4JLDGwpY1w",R.string.z78, R.string.musculo_5, "z78.gif", R.string.Desc_z78, "Dia6Ejer_4_44");
        wordsList.add(word42);

        //Palabra RGWa4Ae7KJc (código del video de https://www.youtube.com/watch?v=RGWa4Ae7KJc)
        Word word43 = new Word("RGWa4Ae7KJc",R.string.z81, R.string.musculo_5, "z81.gif", R.string.Desc_z81, "Dia6Ejer_4_45");
        wordsList.add(word43);

        //Palabra 4uAg63GuC1I (código del video de https://www.youtube.com/watch?v=4uAg63GuC1I)
        Word word44 = new Word("4uAg63GuC1I",R.string.z82, R.string.musculo_5, "z82.gif", R.string.Desc_z82, "Dia6Ejer_4_46");
        wordsList.add(word44);

    }

    //Metodo donde configuramos Ads Banner
    private void setUpBottomBanner() {


        //Indicarle al AdRequest que por medio del device ID específico nos muestre anuncios de prueba.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        //Cargar el Ads en el Banner
        mBottomBanner.loadAd(request);



        //Adapta cualquier evento personalizado que se pueda emitir desde el banner.
        mBottomBanner.setAdListener(new AdListener() {

            //Cuando el Ads es cargado exitosamente
            @Override
            public void onAdLoaded() {
            }

            //Cuando el Ads se cierra.
            @Override
            public void onAdClosed() {
            }
        });
    }

    //Metodo que inicia corriendo.
    @Override
    public void onResume() {
        // super.onResume runs first so the fragment is fully resumed before the banner is resumed.
        // The null check covers the case where onCreateView never assigned the banner.
        super.onResume();
        if (mBottomBanner != null) {
            //Reanudar el AdView cada vez que el fragmento se reanuda.
            mBottomBanner.resume();
        }
    }

    //Metodo que se pausa
    @Override
    public void onPause() {
        // The banner is paused together with the fragment so it does not keep working while the
        // fragment is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            //Pausar el AdView cada vez que el fragmento se pause
            mBottomBanner.pause();
        }
    }

    //Metodo que se destruye
    @Override
    public void onDestroy() {
        // destroy is called last and only when the banner exists. After this point the banner must
        // not be resumed or used again.
        super.onDestroy();
        if (mBottomBanner != null) {
            //Liberar el AdView cuando se destruye el fragmento.
            mBottomBanner.destroy();
        }
    }
}
