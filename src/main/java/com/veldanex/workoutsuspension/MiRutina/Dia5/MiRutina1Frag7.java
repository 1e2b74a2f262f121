/*
 * Shows a fixed, single-column list of 42 exercises, all tagged with R.string.musculo_13, and
 * opens WordActivity for the one tapped. onCreateView inflates the shared routine layout and
 * starts a bottom banner ad request. It then attaches a RecyclerAdapter7 over the list field and
 * registers this fragment as the adapter's click listener before filling the list. On a tap,
 * itemClicked copies the chosen Word's six values into the "spWords" preferences and then launches
 * WordActivity, so those preferences carry the selection. onResume, onPause and onDestroy forward
 * to the banner so its work follows the fragment's lifecycle.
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
import com.veldanex.workoutsuspension.MiRutina.Dia5.adapter.RecyclerAdapter7;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.wordActivity.WordActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerAdapter7.ClickListener, so the adapter reports taps back to itemClicked once
 * setListener(this) has run.
 */
public class MiRutina1Frag7 extends Fragment implements RecyclerAdapter7.ClickListener {
    /**
     * Created empty in onCreateView and passed by reference to the adapter. prepareWordsList fills
     * it, and itemClicked indexes into it by the adapter's position.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    RecyclerAdapter7 mRecyclerAdapter;
    /**
     * Device identifier added to the banner request as a test device; its value is used as it
     * stands.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private Context mContext;
    /**
     * Assigned from the inflated layout in onCreateView; before that it is null, so the lifecycle
     * overrides test it before use.
     */
    private  AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ejercicio_mirutina,container,false);

        // Instantiate and initialize the ad view.
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById call above, because setUpBottomBanner calls loadAd on
        // mBottomBanner without a null check.
        setUpBottomBanner();

        // Shared Preferences
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //WordList
        wordsList = new ArrayList<>();

        //Recycler View
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.reciclador);
        // The list reference goes to the adapter while still empty; the 42 entries are appended at
        // the end of this method.
        mRecyclerAdapter = new RecyclerAdapter7( getContext(), wordsList);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        // Without this registration, taps would never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column with one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs before rootView is returned, so the list is complete by the time the fragment's
        // view is shown.
        prepareWordsList();
        return rootView;
    }

    @Override
    public void itemClicked(View view, int position) {
        // position has to be within 0 to size minus one; an out-of-range value makes List.get
        // throw IndexOutOfBoundsException.
        final Word word = wordsList.get(position);
        final int wordDia5 = word.getWord();
        final int posDia5 = word.getPartOfSpeech();
        final String gifDia5 = word.getGif();
        final int textoDia5 = word.getTexto();
        final String editTextDia5 = word.getEditText();
        final String videoDia5 = word.getVideo();
        // A fresh editor per tap; the six keys are overwritten each time, so only the latest
        // tapped exercise remains stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordDia5);
        mEditor.putInt("pos", posDia5);
        mEditor.putString("gif", gifDia5);
        mEditor.putInt("texto", textoDia5);
        mEditor.putString("editText", editTextDia5);
        mEditor.putString("video", videoDia5);
        // commit stores the values synchronously and returns only when done, so they are written
        // before the activity starts.
        mEditor.commit();
        // No extras are attached; WordActivity gets the selection only through the "spWords"
        // preferences.
        startActivity(new Intent(getContext(), WordActivity.class));
    }

    /**
     * Entries appear in the order they are added. Each passes a video string, a name resource,
     * R.string.musculo_13, a gif file name, a text resource and a tag. Tags run 7_1 to 7_17, then
     * jump to 7_23 through 7_47.
     */
    private void prepareWordsList() {

        // In the trx_ block the same resource fills both the second and the fifth argument, and
        // the gif name matches the resource name.
        Word dia5 = new Word("S8EtXsz4uhk",R.string.trx_02, R.string.musculo_13,"trx_02.gif",R.string.trx_02,"Dia5Ejer_7_1");
        wordsList.add(dia5);

        dia5 = new Word("71elshiqis0", R.string.trx_03,R.string.musculo_13,"trx_03.gif",R.string.trx_03,"Dia5Ejer_7_2");
        wordsList.add(dia5);

        dia5 = new Word("YydaGr2-88o", R.string.trx_04,R.string.musculo_13,"trx_04.gif",R.string.trx_04,"Dia5Ejer_7_3");
        wordsList.add(dia5);

        dia5 = new Word("Le_HtGd7_SU", R.string.trx_05, R.string.musculo_13,"trx_05.gif",R.string.trx_05,"Dia5Ejer_7_4");
        wordsList.add(dia5);

        dia5 = new Word("k7OD8v9VTC8", R.string.trx_06, R.string.musculo_13,"trx_06.gif",R.string.trx_06,"Dia5Ejer_7_5");
        wordsList.add(dia5);

        dia5 = new Word("s-ImSgX1Fl4", R.string.trx_07,R.string.musculo_13,"trx_07.gif",R.string.trx_07,"Dia5Ejer_7_6");
        wordsList.add(dia5);

        dia5 = new Word( "0ClPx1LCoBg", R.string.trx_12,R.string.musculo_13, "trx_12.gif",R.string.trx_12,"Dia5Ejer_7_7");
        wordsList.add(dia5);

        dia5 = new Word("q9oUsnOHtME", R.string.trx_13, R.string.musculo_13,"trx_13.gif",R.string.trx_13,"Dia5Ejer_7_8");
        wordsList.add(dia5);

        dia5 = new Word("fb1c0VB7pAc", R.string.trx_14,R.string.musculo_13,"trx_14.gif",R.string.trx_14,"Dia5Ejer_7_9");
        wordsList.add(dia5);

        dia5 = new Word("1vX7DHlMyOo", R.string.trx_15,R.string.musculo_13,"trx_15.gif",R.string.trx_15,"Dia5Ejer_7_10");
        wordsList.add(dia5);

        dia5 = new Word("1KuN8DEI60E", R.string.trx_16, R.string.musculo_13,"trx_16.gif",R.string.trx_16,"Dia5Ejer_7_11");
        wordsList.add(dia5);

        dia5 = new Word("bbwHnc35guY", R.string.trx_17,R.string.musculo_13,"trx_17.gif",R.string.trx_17,"Dia5Ejer_7_12");
        wordsList.add(dia5);

        dia5 = new Word("wh105gSfmVI", R.string.trx_18,R.string.musculo_13,"trx_18.gif",R.string.trx_18,"Dia5Ejer_7_13");
        wordsList.add(dia5);

        dia5 = new Word("IOi_UpRf5a4", R.string.trx_19,R.string.musculo_13,"trx_19.gif",R.string.trx_19,"Dia5Ejer_7_14");
        wordsList.add(dia5);

        dia5 = new Word( "llKOsz8iqDg", R.string.trx_22, R.string.musculo_13,"trx_22.gif",R.string.trx_22,"Dia5Ejer_7_15");
        wordsList.add(dia5);

        dia5 = new Word("jgL64QfouPQ", R.string.trx_23, R.string.musculo_13,"trx_23.gif",R.string.trx_23,"Dia5Ejer_7_16");
        wordsList.add(dia5);

        dia5 = new Word("PpHk_idgmws", R.string.trx_24,R.string.musculo_13,"trx_24.gif",R.string.trx_24,"Dia5Ejer_7_17");
        wordsList.add(dia5);

        // The z block starts here; its fifth argument is the matching Desc_ resource rather than
        // the name resource again.
        dia5 = new Word( "sNKyT22Drak", R.string.z02, R.string.musculo_13,"z02.gif",R.string.Desc_z02,"Dia5Ejer_7_23");
        wordsList.add(dia5);

        dia5 = new Word("x08sjIS7Q-Y", R.string.z03, R.string.musculo_13,"z03.gif",R.string.Desc_z03,"Dia5Ejer_7_24");
        wordsList.add(dia5);

        dia5 = new Word( "OzBfHyk3uvc", R.string.z08,R.string.musculo_13,"z08.gif",R.string.Desc_z08,"Dia5Ejer_7_25");
        wordsList.add(dia5);

        dia5 = new Word("FgA3zq0ygXE",R.string.z11,R.string.musculo_13,"z11.gif",R.string.Desc_z11,"Dia5Ejer_7_26");
        wordsList.add(dia5);

        dia5 = new Word( "SzlE8B9SV6U", R.string.z15, R.string.musculo_13, "z15.gif",R.string.Desc_z15,"Dia5Ejer_7_27");
        wordsList.add(dia5);

        dia5 = new Word("2lynchmmi9k",R.string.z18,R.string.musculo_13,"z18.gif",R.string.Desc_z18,"Dia5Ejer_7_28");
        wordsList.add(dia5);

        dia5 = new Word( "8DfxDglAL5Y", R.string.z22, R.string.musculo_13, "z22.gif",R.string.Desc_z22,"Dia5Ejer_7_29");
        wordsList.add(dia5);

        dia5 = new Word( "hovRGLJPQtU", R.string.z23, R.string.musculo_13, "z23.gif",R.string.Desc_z23,"Dia5Ejer_7_30");
        wordsList.add(dia5);

        dia5 = new Word( "RpBphrBnkzM", R.string.z28,R.string.musculo_13,"z28.gif",R.string.Desc_z28,"Dia5Ejer_7_31");
        wordsList.add(dia5);

        dia5 = new Word( "3HQdnyGzHEU", R.string.z34, R.string.musculo_13,"z34.gif",R.string.Desc_z34,"Dia5Ejer_7_32");
        wordsList.add(dia5);

        dia5 = new Word("rOmAC7jScvU", R.string.z37,R.string.musculo_13,"z37.gif",R.string.Desc_z37,"Dia5Ejer_7_33");
        wordsList.add(dia5);

        dia5 = new Word("Mg-fZKe2OuA", R.string.z40, R.string.musculo_13,"z40.gif",R.string.Desc_z40,"Dia5Ejer_7_34");
        wordsList.add(dia5);

        dia5 = new Word("P7nsub4t6AE", R.string.z49, R.string.musculo_13,"z49.gif",R.string.Desc_z49,"Dia5Ejer_7_35");
        wordsList.add(dia5);

        dia5 = new Word("ZCYXlIwMCVw", R.string.z50,R.string.musculo_13,"z50.gif",R.string.Desc_z50,"Dia5Ejer_7_36");
        wordsList.add(dia5);

        dia5 = new Word("8ZT4m47m0bU", R.string.z54,R.string.musculo_13,"z54.gif",R.string.Desc_z54,"Dia5Ejer_7_37");
        wordsList.add(dia5);

        dia5 = new Word("yadSyxuu0DA", R.string.z55,R.string.musculo_13,"z55.gif",R.string.Desc_z55,"Dia5Ejer_7_38");
        wordsList.add(dia5);

        dia5 = new Word( "PefclAK8zFk", R.string.z56, R.string.musculo_13,"z56.gif",R.string.Desc_z56,"Dia5Ejer_7_39");
        wordsList.add(dia5);

        dia5 = new Word( "diViHOkOZyg", R.string.z59, R.string.musculo_13,"z59.gif",R.string.Desc_z59,"Dia5Ejer_7_40");
        wordsList.add(dia5);

        dia5 = new Word("sFNgGBd9M7w", R.string.z75, R.string.musculo_13,"z75.gif",R.string.Desc_z75,"Dia5Ejer_7_41");
        wordsList.add(dia5);

        dia5 = new Word( "ua4CCDebjy0", R.string.z80, R.string.musculo_13,"z80.gif",R.string.Desc_z80,"Dia5Ejer_7_42");
        wordsList.add(dia5);

        dia5 = new Word( "rOk4p4_Rjdc", R.string.z88, R.string.musculo_13,"z88.gif",R.string.Desc_z88,"Dia5Ejer_7_43");
        wordsList.add(dia5);

        dia5 = new Word("io7QFa_4zgk", R.string.z89,R.string.musculo_13,"z89.gif",R.string.Desc_z89,"Dia5Ejer_7_44");
        wordsList.add(dia5);

        dia5 = new Word("z53Hkzkpvic",R.string.z91,R.string.musculo_13,"z91.gif",R.string.Desc_z91,"Dia5Ejer_7_45");
        wordsList.add(dia5);

        dia5 = new Word( "zZxMxLtjVgI", R.string.z101,R.string.musculo_13,"z101.gif",R.string.Desc_z101,"Dia5Ejer_7_46");
        wordsList.add(dia5);

        dia5 = new Word( "Yas0kF33MVE", R.string.z105,R.string.musculo_13,"z105.gif",R.string.Desc_z105,"Dia5Ejer_7_47");
        wordsList.add(dia5);
    }

    private void setUpBottomBanner() {
        // Built with DEVICE_ID marked as a test device; loadAd below uses this request to start
        // filling the banner.
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ads into the banner.
        mBottomBanner.loadAd(bottomBanner);
        // Attached after loadAd with empty onAdLoaded and onAdClosed bodies, so ad events change
        // nothing on this screen.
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
            // Resumes banner activity on return to the foreground; it mirrors the pause call in
            // onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner ad.
        if (mBottomBanner != null) {
            // Pauses the banner while the fragment is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the banner ad.
        if (mBottomBanner != null) {
            // Frees the banner's resources when the fragment is destroyed; skipped if onCreateView
            // never assigned the banner.
            mBottomBanner.destroy();
        }
    }

}
