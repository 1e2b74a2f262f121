package com.veldanex.workoutsuspension.Clases;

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
 * Tab showing the class list in a single column with a bottom banner.
 */
public class FragmentClases extends Fragment {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdaptadorClases adaptadort;
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdView mBottomBanner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflamos el layout y buscamos su textview para actualizarlo
        View vista = inflater.inflate(R.layout.fragmento_rutinas, container, false);
        // The shared layout's header is overwritten with this tab's own title.
        TextView textoRutinas = vista.findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.rutinasNoequipment);

        //Inicializamos el banner para configurarlo
        mBottomBanner = (AdView) vista.findViewById( R.id.av_bottom_banner);
        // Must run after the banner is found above, since it calls loadAd on that field.
        setUpBottomBanner();


        //Conectamos el reciclerViewt con el adaptador en cada fragmento
        recicladort = vista.findViewById(R.id.recicladort);
        // A span count of 1 makes the grid a plain vertical list.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);
        // The adapter needs a Context that can start activities; getContext() is the host activity
        // while the view is being created.
        adaptadort = new AdaptadorClases(getContext());
        recicladort.setAdapter(adaptadort);

        return vista;
    }

    //Configuramos el banner
    private void setUpBottomBanner() {
        // Cogemos las peticiones de carga de anuncios y recogemos el id de los dispositivos de prueba
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Cargamos el anuncio en el banner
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

    //COnfiguramos el ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Only onDestroy releases the banner, not onDestroyView, so the banner outlives the
        // fragment's view until the fragment itself goes.
        super.onDestroy();
        if(mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }

}
