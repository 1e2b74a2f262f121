/*
 * Shows a heading and a one-column list of trainings built by AdaptadorEntrenos from
 * DatosEntrenos.NIVEL_3, with a banner ad at the bottom. The banner is loaded once in onCreate and
 * then follows the activity through resume, pause and destroy. Back leaves this screen for
 * RutinasActivity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.ClasesB.Clases4.AdaptadorEntrenos;
import com.veldanex.workoutsuspension.ClasesB.Clases4.DatosEntrenos;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

/**
 * Level 3 of plan 4: the list of its trainings. The training screens come back here, and back goes
 * to the list of plans, like the level screens of the other plans.
 */
public class Clase4ActivityNivel_3 extends AppCompatActivity {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmento_rutinas);
        TextView textoRutinas = findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.clases_b_04);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Building the request with addTestDevice(DEVICE_ID) makes the matching device receive
        // test ads instead of live ones.
        mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());

        RecyclerView recicladort = findViewById(R.id.recicladort);
        // A span count of 1 lays the trainings out as a single vertical column.
        recicladort.setLayoutManager(new GridLayoutManager(this, 1));
        recicladort.setAdapter(new AdaptadorEntrenos(this, DatosEntrenos.NIVEL_3));
    }

    @Override
    public void onBackPressed() {
        // Finishing before starting RutinasActivity takes this screen off the back stack, so it is
        // not left underneath the new one.
        finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }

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
