package com.veldanex.workoutsuspension.Dietas.favouriteList;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Dietas.DietasActivity;
import com.veldanex.workoutsuspension.Dietas.adapter.RecyclerAdapterFavourite;
import com.veldanex.workoutsuspension.Dietas.model.Word;
import com.veldanex.workoutsuspension.Dietas.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.Dietas.wordActivity.DetailDietasActivity;
import com.veldanex.workoutsuspension.R;

import java.util.List;

/**
 * Shows the favourite Word rows stored by DBSQLiteHandler as a one-column list. Tapping a row
 * copies that Word's fields into the "spWords" preferences file and then opens
 * DetailDietasActivity. The key names written in itemClicked are the only link between the two
 * screens, so any rename has to be made on the reading side as well.
 */
public class FavouriteDietasFragment extends Fragment implements RecyclerAdapterFavourite.ClickListener {

    RecyclerAdapterFavourite mRecyclerAdapter;
    RecyclerView mRecyclerView;

    DBSQLiteHandler dbHandler;
    public List<Word> wordsListFavourite;
    SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPreferences;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favword_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        //Evento del gesto de deslizar para refrescar...
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is loaded only once, in onCreateView, so refreshing restarts
                // DietasActivity instead of reloading the list in place. The fragment must still
                // be attached here, because getActivity() is dereferenced directly.
                getActivity().finish();
                // This starts a new host activity whose fragment will query the database again.
                // The old activity has already been asked to finish, so the back stack gains no
                // extra copy.
                startActivity(new Intent(getContext(), DietasActivity.class));
            }
        });

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call, because setUpBottomBanner uses
        // mBottomBanner without a null check.
        setUpBottomBanner(); //Cargamos el anuncio de banner inferior...

        // All favourites and the detail screen share this single "spWords" file. Each click
        // overwrites the previous Word's values under the same keys.
        mSharedPreferences = getActivity().getSharedPreferences("spWords", getActivity().MODE_PRIVATE);

        dbHandler = new DBSQLiteHandler(getContext());
        // This reads from the database once per view creation. Favourites added or removed later
        // only appear after the view is rebuilt, for example through the refresh gesture.
        wordsListFavourite = dbHandler.getWords();

        // A null result leaves the RecyclerView without an adapter, so the screen shows no rows.
        // An empty list still gets an adapter and simply shows nothing.
        if (wordsListFavourite != null) {
            // Counts the loaded favourites at the moment the view is created.
            final int totalWords = wordsListFavourite.size();


            if (wordsListFavourite != null) {
                mRecyclerView = view.findViewById(R.id.reciclador);
            }//end if

            if (wordsListFavourite != null) {
                mRecyclerAdapter = new RecyclerAdapterFavourite(getContext(), wordsListFavourite);
                // This tells the RecyclerView that item changes do not resize it, so adapter
                // updates skip a full layout pass of the RecyclerView itself.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // A span count of 1 makes the grid behave as a single vertical column, one Word
                // per row.
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 1);

                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mRecyclerView.setAdapter(mRecyclerAdapter);

                // Clicks are routed back to itemClicked only when the list was loaded. If
                // getWords() returned null, no adapter or listener is set, and itemClicked can
                // never run.
                mRecyclerAdapter.setListener(FavouriteDietasFragment.this);

            }//end if (list.size()
        }//end if

        return view;
    }

    //Guardamos los datos del Word pulsado en sharedPreferences y abrimos el detalle
    @Override
    public void itemClicked(View view, int position) {

        // The position comes from the adapter, which was built over this same list instance. It is
        // valid only while both still hold the same rows in the same order. An index outside
        // 0..size-1 throws here.
        Word mWord = wordsListFavourite.get(position);

        //Datos normales de la tabla...
        final int image = mWord.getImage();
        // "titulo" is an int rather than text, as returned by getTitulo(), and it is stored with
        // putInt under the same name.
        final int titulo = mWord.getTitulo();
        // "tiempo" and "calorias" are strings and are stored with putString. A null value removes
        // the key instead of writing it.
        final String tiempo = mWord.getTiempo();
        final String calorias = mWord.getCalorias();

        final int dia1_1 = (mWord.getDia1_1());
        final int dia1_2 = (mWord.getDia1_2());
        final int dia1_3 = (mWord.getDia1_3());
        final int dia2_1 = (mWord.getDia2_1());
        final int dia2_2 = (mWord.getDia2_2());
        final int dia2_3 = (mWord.getDia2_3());
        final int dia3_1 = (mWord.getDia3_1());
        final int dia3_2 = (mWord.getDia3_2());
        final int dia3_3 = (mWord.getDia3_3());
        final int dia4_1 = (mWord.getDia4_1());
        final int dia4_2 = (mWord.getDia4_2());
        final int dia4_3 = (mWord.getDia4_3());
        final int dia5_1 = (mWord.getDia5_1());
        final int dia5_2 = (mWord.getDia5_2());
        final int dia5_3 = (mWord.getDia5_3());
        final int dia6_1 = (mWord.getDia6_1());
        final int dia6_2 = (mWord.getDia6_2());
        final int dia6_3 = (mWord.getDia6_3());
        final int dia7_1 = (mWord.getDia7_1());
        final int dia7_2 = (mWord.getDia7_2());
        final int dia7_3 = (mWord.getDia7_3());

        final int dia1_4 = mWord.getDia1_4();
        final int dia1_5 = mWord.getDia1_5();
        final int dia1_6 = mWord.getDia1_6();
        final int dia2_4 = mWord.getDia2_4();
        final int dia2_5 = mWord.getDia2_5();
        final int dia2_6 = mWord.getDia2_6();
        final int dia3_4 = mWord.getDia3_4();
        final int dia3_5 = mWord.getDia3_5();
        final int dia3_6 = mWord.getDia3_6();
        final int dia4_4 = mWord.getDia4_4();
        final int dia4_5 = mWord.getDia4_5();
        final int dia4_6 = mWord.getDia4_6();
        final int dia5_4 = mWord.getDia5_4();
        final int dia5_5 = mWord.getDia5_5();
        final int dia5_6 = mWord.getDia5_6();
        final int dia6_4 = mWord.getDia6_4();
        final int dia6_5 = mWord.getDia6_5();
        final int dia6_6 = mWord.getDia6_6();
        final int dia7_4 = mWord.getDia7_4();
        final int dia7_5 = mWord.getDia7_5();
        final int dia7_6 = mWord.getDia7_6();

        //De esta forma obtenemo las imagenes de la clase Word, esto nos servira para mandar los datos desde la clase donde a su vez nos llega la inf.
        final int dia1_7 = mWord.getDia1_7();
        final String dia1 = mWord.getDia1();
        final int dia2_7 = mWord.getDia2_7();
        final String dia2 = mWord.getDia2();
        final int dia3_7 = mWord.getDia3_7();
        final String dia3 = mWord.getDia3();
        final int dia4_7 = mWord.getDia4_7();
        final String dia4 = mWord.getDia4();
        final int dia5_7 = mWord.getDia5_7();
        final String dia5 = mWord.getDia5();
        final int dia6_7 = mWord.getDia6_7();
        final String dia6 = mWord.getDia6();
        final int dia7_7 = mWord.getDia7_7();
        final String dia7 = mWord.getDia7();

        //Da el valor real (dia 1) almacenado en la clase Word, para poderlo pasar por sharedPreferences 1ยบ
        final String cDia1_1 = mWord.getCDia1_1();
        final String cDia1_2 = mWord.getCDia1_2();
        final String cDia1_3= mWord.getCDia1_3();

        //Da el valor real (dia 2) almacenado en la clase Word, para poderlo pasar por sharedPreferences 2ยบ
        final String cDia2_1 = mWord.getCDia2_1();
        final String cDia2_2 = mWord.getCDia2_2();
        final String cDia2_3 = mWord.getCDia2_3();

        //Da el valor real (dia 3) almacenado en la clase Word, para poderlo pasar por sharedPreferences 3ยบ
        final String cDia3_1 = mWord.getCDia3_1();
        final String cDia3_2 = mWord.getCDia3_2();
        final String cDia3_3= mWord.getCDia3_3();

        //Da el valor real (dia 4) almacenado en la clase Word, para poderlo pasar por sharedPreferences 4ยบ
        final String cDia4_1 = mWord.getCDia4_1();
        final String cDia4_2 = mWord.getCDia4_2();
        final String cDia4_3= mWord.getCDia4_3();

        //Da el valor real (dia 5) almacenado en la clase Word, para poderlo pasar por sharedPreferences 5ยบ
        final String cDia5_1 = mWord.getCDia5_1();
        final String cDia5_2 = mWord.getCDia5_2();
        final String cDia5_3 = mWord.getCDia5_3();

        //Da el valor real (dia 6) almacenado en la clase Word, para poderlo pasar por sharedPreferences 6ยบ
        final String cDia6_1 = mWord.getCDia6_1();
        final String cDia6_2 = mWord.getCDia6_2();
        final String cDia6_3= mWord.getCDia6_3();

        //Da el valor real (dia 7) almacenado en la clase Word, para poderlo pasar por sharedPreferences 7ยบ
        final String cDia7_1 = mWord.getCDia7_1();
        final String cDia7_2 = mWord.getCDia7_2();
        final String cDia7_3= mWord.getCDia7_3();

        //Da el valor real (dia 1) almacenado en la clase Word, para poderlo pasar por sharedPreferences 1ยบ
        final String cDia1_4 = mWord.getCDia1_4();
        final String cDia1_5 = mWord.getCDia1_5();
        final String cDia1_6= mWord.getCDia1_6();

        //Da el valor real (dia 2) almacenado en la clase Word, para poderlo pasar por sharedPreferences 2ยบ
        final String cDia2_4 = mWord.getCDia2_4();
        final String cDia2_5 = mWord.getCDia2_5();
        final String cDia2_6 = mWord.getCDia2_6();

        //Da el valor real (dia 3) almacenado en la clase Word, para poderlo pasar por sharedPreferences 3ยบ
        final String cDia3_4 = mWord.getCDia3_4();
        final String cDia3_5 = mWord.getCDia3_5();
        final String cDia3_6= mWord.getCDia3_6();

        //Da el valor real (dia 4) almacenado en la clase Word, para poderlo pasar por sharedPreferences 4ยบ
        final String cDia4_4 = mWord.getCDia4_4();
        final String cDia4_5 = mWord.getCDia4_5();
        final String cDia4_6= mWord.getCDia4_6();

        //Da el valor real (dia 5) almacenado en la clase Word, para poderlo pasar por sharedPreferences 5ยบ
        final String cDia5_4 = mWord.getCDia5_4();
        final String cDia5_5 = mWord.getCDia5_5();
        final String cDia5_6 = mWord.getCDia5_6();

        //Da el valor real (dia 6) almacenado en la clase Word, para poderlo pasar por sharedPreferences 6ยบ
        final String cDia6_4 = mWord.getCDia6_4();
        final String cDia6_5 = mWord.getCDia6_5();
        final String cDia6_6= mWord.getCDia6_6();

        //Da el valor real (dia 7) almacenado en la clase Word, para poderlo pasar por sharedPreferences 7ยบ
        final String cDia7_4 = mWord.getCDia7_4();
        final String cDia7_5 = mWord.getCDia7_5();
        final String cDia7_6= mWord.getCDia7_6();

        //Da el valor real (dia 1) almacenado en la clase Word, para poderlo pasar por sharedPreferences 1ยบ
        final String cDia1_7 = mWord.getCDia1_7();

        //Da el valor real (dia 2) almacenado en la clase Word, para poderlo pasar por sharedPreferences 2ยบ
        final String cDia2_7 = mWord.getCDia2_7();

        //Da el valor real (dia 3) almacenado en la clase Word, para poderlo pasar por sharedPreferences 3ยบ
        final String cDia3_7 = mWord.getCDia3_7();

        //Da el valor real (dia 4) almacenado en la clase Word, para poderlo pasar por sharedPreferences 4ยบ
        final String cDia4_7 = mWord.getCDia4_7();

        //Da el valor real (dia 5) almacenado en la clase Word, para poderlo pasar por sharedPreferences 5ยบ
        final String cDia5_7 = mWord.getCDia5_7();

        //Da el valor real (dia 6) almacenado en la clase Word, para poderlo pasar por sharedPreferences 6ยบ
        final String cDia6_7 = mWord.getCDia6_7();

        //Da el valor real (dia 7) almacenado en la clase Word, para poderlo pasar por sharedPreferences 7ยบ
        final String cDia7_7 = mWord.getCDia7_7();


        // Every field goes through this single editor and lands in one commit. Keys that are not
        // written in this click keep their values from the previous click.
        mEditor = mSharedPreferences.edit();

        // "image" and "titulo" are stored as ints, as returned by the Word getters. A reader has
        // to use getInt for them, because reading a key with a different type than it was stored
        // with throws.
        mEditor.putInt("image", image);
        mEditor.putInt("titulo", titulo);
        mEditor.putString("tiempo", tiempo);
        mEditor.putString("calorias", calorias);

        /*
         * --------------------------------------------------------------------------------------------------------------------------------------------------------------
         *
         * ESTOS DATOS SE RECIBEN 1 POR ITEM...
         *
         * --------------------------------------------------------------------------------------------------------------------------------------------------------------
         */

        //1ยบ
        mEditor.putInt("dia1_1", dia1_1);
        mEditor.putInt("dia2_1", dia2_1);
        mEditor.putInt("dia3_1", dia3_1);

        mEditor.putInt("dia1_2", dia1_2);
        mEditor.putInt("dia2_2", dia2_2);
        mEditor.putInt("dia3_2", dia3_2);

        mEditor.putInt("dia1_3", dia1_3);
        mEditor.putInt("dia2_3", dia2_3);
        mEditor.putInt("dia3_3", dia3_3);

        mEditor.putInt("dia1_4", dia1_4);
        mEditor.putInt("dia2_4", dia2_4);
        mEditor.putInt("dia3_4", dia3_4);

        mEditor.putInt("dia1_5", dia1_5);
        mEditor.putInt("dia2_5", dia2_5);
        mEditor.putInt("dia3_5", dia3_5);

        mEditor.putInt("dia1_6", dia1_6);
        mEditor.putInt("dia2_6", dia2_6);
        mEditor.putInt("dia3_6", dia3_6);

        mEditor.putInt("dia1_7", dia1_7);
        mEditor.putInt("dia2_7", dia2_7);
        mEditor.putInt("dia3_7", dia3_7);

        //2ยบ
        mEditor.putInt("dia4_1", dia4_1);
        mEditor.putInt("dia5_1", dia5_1);
        mEditor.putInt("dia6_1", dia6_1);
        mEditor.putInt("dia4_2", dia4_2);
        mEditor.putInt("dia5_2", dia5_2);
        mEditor.putInt("dia6_2", dia6_2);

        mEditor.putInt("dia4_3", dia4_3);
        mEditor.putInt("dia5_3", dia5_3);
        mEditor.putInt("dia6_3", dia6_3);

        mEditor.putInt("dia4_4", dia4_4);
        mEditor.putInt("dia5_4", dia5_4);
        mEditor.putInt("dia6_4", dia6_4);

        mEditor.putInt("dia4_5", dia4_5);
        mEditor.putInt("dia5_5", dia5_5);
        mEditor.putInt("dia6_5", dia6_5);

        mEditor.putInt("dia4_6", dia4_6);
        mEditor.putInt("dia5_6", dia5_6);
        mEditor.putInt("dia6_6", dia6_6);

        mEditor.putInt("dia4_7", dia4_7);
        mEditor.putInt("dia5_7", dia5_7);
        mEditor.putInt("dia6_7", dia6_7);

        //3ยบ
        mEditor.putInt("dia7_1", dia7_1);
        // The plain day strings "dia1".."dia7" are written between the day-7 ints. They have no
        // relation to the int keys "diaN_M" that share the prefix.
        mEditor.putString("dia1", dia1);

        mEditor.putInt("dia7_2", dia7_2);
        mEditor.putString("dia2", dia2);

        mEditor.putInt("dia7_3", dia7_3);
        mEditor.putString("dia3", dia3);

        mEditor.putInt("dia7_4", dia7_4);
        mEditor.putString("dia4", dia4);

        mEditor.putInt("dia7_5", dia7_5);
        mEditor.putString("dia5", dia5);

        mEditor.putInt("dia7_6", dia7_6);
        mEditor.putString("dia6", dia6);

        mEditor.putInt("dia7_7", dia7_7);
        mEditor.putString("dia7", dia7);

        //String (cDia)

        mEditor.putString("Cdia1_1", cDia1_1);
        mEditor.putString("Cdia2_1", cDia2_1);
        mEditor.putString("Cdia3_1", cDia3_1);

        mEditor.putString("Cdia1_2", cDia1_2);
        mEditor.putString("Cdia2_2", cDia2_2);
        mEditor.putString("Cdia3_2", cDia3_2);

        mEditor.putString("Cdia1_3", cDia1_3);
        mEditor.putString("Cdia2_3", cDia2_3);
        mEditor.putString("Cdia3_3", cDia3_3);

        mEditor.putString("Cdia1_4", cDia1_4);
        mEditor.putString("Cdia2_4", cDia2_4);
        mEditor.putString("Cdia3_4", cDia3_4);

        mEditor.putString("Cdia1_5", cDia1_5);
        mEditor.putString("Cdia2_5", cDia2_5);
        mEditor.putString("Cdia3_5", cDia3_5);

        mEditor.putString("Cdia1_6", cDia1_6);
        mEditor.putString("Cdia2_6", cDia2_6);
        mEditor.putString("Cdia3_6", cDia3_6);

        mEditor.putString("Cdia1_7", cDia1_7);
        mEditor.putString("Cdia2_7", cDia2_7);
        mEditor.putString("Cdia3_7", cDia3_7);

        //2ยบ
        mEditor.putString("Cdia4_1", cDia4_1);
        mEditor.putString("Cdia5_1", cDia5_1);
        mEditor.putString("Cdia6_1", cDia6_1);

        mEditor.putString("Cdia4_2", cDia4_2);
        mEditor.putString("Cdia5_2", cDia5_2);
        mEditor.putString("Cdia6_2", cDia6_2);

        mEditor.putString("Cdia4_3", cDia4_3);
        mEditor.putString("Cdia5_3", cDia5_3);
        mEditor.putString("Cdia6_3", cDia6_3);

        mEditor.putString("Cdia4_4", cDia4_4);
        mEditor.putString("Cdia5_4", cDia5_4);
        mEditor.putString("Cdia6_4", cDia6_4);

        mEditor.putString("Cdia4_5", cDia4_5);
        mEditor.putString("Cdia5_5", cDia5_5);
        mEditor.putString("Cdia6_5", cDia6_5);

        mEditor.putString("Cdia4_6", cDia4_6);
        mEditor.putString("Cdia5_6", cDia5_6);
        mEditor.putString("Cdia6_6", cDia6_6);

        mEditor.putString("Cdia4_7", cDia4_7);
        mEditor.putString("Cdia5_7", cDia5_7);
        mEditor.putString("Cdia6_7", cDia6_7);

        //3ยบ
        mEditor.putString("Cdia7_1", cDia7_1);
        mEditor.putString("Cdia7_2", cDia7_2);
        mEditor.putString("Cdia7_3", cDia7_3);
        mEditor.putString("Cdia7_4", cDia7_4);
        mEditor.putString("Cdia7_5", cDia7_5);
        mEditor.putString("Cdia7_6", cDia7_6);
        mEditor.putString("Cdia7_7", cDia7_7);

        // commit() writes synchronously and returns before startActivity runs. That way the detail
        // screen sees this Word's values and not those of the row tapped before. Keep this call
        // ahead of the next line.
        mEditor.commit();

        // This opens the detail screen without any extras, so everything it shows has to come from
        // the preferences committed just above.
        startActivity(new Intent(getContext(), DetailDietasActivity.class));
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and starts loading into the
     * bottom banner. The listener is attached after loadAd, and both of its callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * Forwards the fragment's resume to the banner. The null check covers the case where the view
     * was never created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the fragment, so it does not keep refreshing while hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the fragment is destroyed. After this call it must not be resumed
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
