/*
 * Fills the fragmento_rutinas layout with this level's title and with the NIVEL_1 trainings from
 * DatosEntrenos5, shown through AdaptadorEntrenos5. It also runs a bottom ad banner whose pause,
 * resume and destroy follow this activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.AdaptadorEntrenos5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.DatosEntrenos5;
import com.veldanex.workoutsuspension.R;

/**
 * Trainings of this level of the plan, in a single column with a bottom banner; each row opens
 * its class screen, which comes back here when it is closed.
 */
public class Clase5ActivityNivel_1 extends AppCompatActivity {

    /**
     * Added to the ad request as a test device.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmento_rutinas);
        TextView textoRutinas = (TextView) findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.planes56_nivel_1);

        // Assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        RecyclerView recicladort = (RecyclerView) findViewById(R.id.recicladort);
        recicladort.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter gets the shared NIVEL_1 list itself, so the order in DatosEntrenos5 is the
        // order on screen, and a tapped row opens the class stored at that index.
        recicladort.setAdapter(new AdaptadorEntrenos5(this, DatosEntrenos5.NIVEL_1));
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loaded and closed events change nothing on this screen.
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
        // The checks guard against a layout without av_bottom_banner, where findViewById would
        // have returned null.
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
