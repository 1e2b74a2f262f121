package com.veldanex.workoutsuspension.Est;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.Est.Clases.FragmentClasesEst;
import com.veldanex.workoutsuspension.Est.Estiramientos.FragmentEstiramientos;
import com.veldanex.workoutsuspension.R;

/**
 * Stretching list: the routine sets (FragmentEstiramientos) above the stretching classes
 * (FragmentClasesEst). The stretching class screens go back here.
 */
public class RutinasEstiramientos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiitest_activity_estiramientos);
        setTitle(R.string.main_estiramientos);

        //Mostramos las dos listas una sola vez
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores both fragments itself. Adding them again
            // would put a second copy in each container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.est_rutinas_contenedor, new FragmentEstiramientos())
                    .add(R.id.est_clases_contenedor, new FragmentClasesEst())
                    .commit();
        }
    }
}
