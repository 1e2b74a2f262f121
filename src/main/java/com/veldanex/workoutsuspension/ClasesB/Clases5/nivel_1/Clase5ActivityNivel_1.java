package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.ClasesB.Clases5.AdaptadorClases5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.DatosClases5;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

/**
 * Level 1 of plan 5: the list of its trainings in a single column with a bottom banner. Its
 * class screens come back here; back goes to the routines list.
 */
public class Clase5ActivityNivel_1 extends AppCompatActivity {

    //Indicamos el id del dispositivo de prueba de AdMob
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmento_rutinas);
        TextView textoRutinas = findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.clases_b_05);

        //Inicializamos el banner para configurarlo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call, because setUpBottomBanner uses it at
        // once.
        setUpBottomBanner();

        //Conectamos el reciclerViewt con el adaptador
        RecyclerView recicladort = findViewById(R.id.recicladort);
        // A span count of 1 makes the grid a plain vertical list.
        recicladort.setLayoutManager(new GridLayoutManager(this, 1));
        // The shared static NIVEL_1 list goes to the adapter as is, so rows appear in the order
        // DatosClases5 adds them.
        recicladort.setAdapter(new AdaptadorClases5(this, DatosClases5.NIVEL_1));
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the routines list, whatever lies below in the task. finish() takes
        // effect after this method returns, so the next screen still starts.
        finish();
        startActivity(new Intent(Clase5ActivityNivel_1.this, RutinasActivity.class));
    }

    //Configuramos el banner
    private void setUpBottomBanner() {
        // addTestDevice marks DEVICE_ID as a test device, so that device is served test ads.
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
