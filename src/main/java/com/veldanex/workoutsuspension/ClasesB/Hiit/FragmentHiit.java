package com.veldanex.workoutsuspension.ClasesB.Hiit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

/**
 * The HIIT classes list in a single column with a bottom banner.
 */
public class FragmentHiit extends Fragment {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdaptadorHiit adaptadort;
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflamos el layout y buscamos su textview para actualizarlo
        View vista = inflater.inflate(R.layout.fragmento_rutinas, container, false);
        // The heading is set from code rather than in the layout, so this fragment shows the HIIT
        // title in that view.
        TextView textoRutinas = vista.findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.main_hiit);

        //Inicializamos el banner para configurarlo
        mBottomBanner = (AdView) vista.findViewById(R.id.av_bottom_banner);
        // The banner has to be found before setUpBottomBanner runs, because that method uses
        // mBottomBanner without a null check.
        setUpBottomBanner();

        //Conectamos el reciclerViewt con el adaptador
        recicladort = vista.findViewById(R.id.recicladort);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);
        adaptadort = new AdaptadorHiit(getContext());
        recicladort.setAdapter(adaptadort);

        return vista;
    }

    //Configuramos el banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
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

    //Configuramos el ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the fragment, so it does not keep
        // refreshing while the screen is hidden.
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
            mBottomBanner.destroy();
        }
    }
}
