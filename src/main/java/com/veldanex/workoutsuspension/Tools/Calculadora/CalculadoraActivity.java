/*
 * Swaps one fragment class at a time into calculadora_contenedor, picked by index from two
 * parallel arrays. Every button's listener and the first display both go through mostrar.
 */
package com.veldanex.workoutsuspension.Tools.Calculadora;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.R;
import com.veldanex.workoutsuspension.Tools.Calculadora.Hombre.CalculadoraBajarActivity;
import com.veldanex.workoutsuspension.Tools.Calculadora.Hombre.CalculadoraSubirActivity;
import com.veldanex.workoutsuspension.Tools.Calculadora.Mujer.CalculadoraBajarActivityM;

/**
 * Calorie calculators: one button for each (gaining weight and losing weight for men, losing
 * weight for women), each showing its fragment below. The first is shown when the screen opens.
 */
public class CalculadoraActivity extends AppCompatActivity {

    /**
     * Paired by index with FRAGMENTOS. The loop reads FRAGMENTOS[i] up to BOTONES.length, so both
     * arrays must keep the same order and length (three each).
     */
    private static final int[] BOTONES = {
            R.id.calculadora_subir, R.id.calculadora_bajar, R.id.calculadora_bajar_m};

    private static final Class<?>[] FRAGMENTOS = {
            CalculadoraSubirActivity.class, CalculadoraBajarActivity.class, CalculadoraBajarActivityM.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_calculadora);

        for (int i = 0; i < BOTONES.length; i++) {
            // asSubclass throws ClassCastException in onCreate if an entry isn't a Fragment. Each
            // listener captures its own final copy.
            final Class<? extends Fragment> fragmento = FRAGMENTOS[i].asSubclass(Fragment.class);
            findViewById(BOTONES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(fragmento);
                }
            });
        }

        // After a rotation the fragment manager restores the fragment on show, so replacing it
        // here would reset the user's pick.
        if (savedInstanceState == null) {
            mostrar(FRAGMENTOS[0].asSubclass(Fragment.class));
        }
    }

    private void mostrar(Class<? extends Fragment> fragmento) {
        // Each call makes the manager build a new instance of the class. With no back stack entry,
        // Back leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.calculadora_contenedor, fragmento, null)
                .commit();
    }
}
