package com.veldanex.workoutsuspension.Clases.Planes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

/**
 * The plans list in a single column with a bottom banner; each row opens its plan's level dialog.
 */
public class FragmentPlanes extends Fragment {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the routines fragment layout. Its heading is overwritten right below, so the
        // layout must contain rutinas, av_bottom_banner and recicladort.
        View vista = inflater.inflate(R.layout.fragmento_rutinas, container, false);
        TextView textoRutinas = vista.findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.planes_titulo);

        //Inicializamos el banner y cargamos su anuncio
        mBottomBanner = (AdView) vista.findViewById(R.id.av_bottom_banner);
        // Requests built with addTestDevice are served as test ads on the device with that id.
        mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());

        //Conectamos el reciclerView con el adaptador; getContext() es la actividad que muestra los dialogos
        RecyclerView reciclador = vista.findViewById(R.id.recicladort);
        // A GridLayoutManager with a span count of 1 lays rows out as a single vertical column.
        reciclador.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // getContext() is non-null here because onCreateView only runs while the fragment is
        // attached.
        reciclador.setAdapter(new AdaptadorPlanes(getContext()));

        return vista;
    }

    //Configuramos el ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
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
