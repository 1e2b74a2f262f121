package com.veldanex.workoutsuspension.Dietas.wordActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia1;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia2;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia3;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia4;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia5;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia6;
import com.veldanex.workoutsuspension.Dietas.Fragments.FragmentDia7;
import com.veldanex.workoutsuspension.R;

/**
 * One diet, day by day: a button for each of the seven days shows that day's meals
 * (FragmentDia1 to 7). The chosen diet comes in the "spWords" preferences written by the list
 * that opened this screen, not in Intent extras; the day fragments read it from there.
 */
public class DetailDietasActivity extends AppCompatActivity {

    /**
     * DIAS and FRAGMENTOS are paired by index, so DIAS[i] opens FRAGMENTOS[i]. Both arrays must
     * keep the same length and order.
     */
    private static final int[] DIAS = {
            R.id.dietas_dia1, R.id.dietas_dia2, R.id.dietas_dia3, R.id.dietas_dia4,
            R.id.dietas_dia5, R.id.dietas_dia6, R.id.dietas_dia7};

    private static final Class<?>[] FRAGMENTOS = {
            FragmentDia1.class, FragmentDia2.class, FragmentDia3.class, FragmentDia4.class,
            FragmentDia5.class, FragmentDia6.class, FragmentDia7.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dietas_activity_detalle);

        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        // If "titulo" was never written, the title falls back to the main_dietas string.
        setTitle(sp.getInt("titulo", R.string.main_dietas));

        for (int i = 0; i < DIAS.length; i++) {
            // asSubclass checks each entry once, while the buttons are set up. A class that is not
            // a Fragment throws ClassCastException here rather than on a later tap.
            final Class<? extends Fragment> fragmento = FRAGMENTOS[i].asSubclass(Fragment.class);
            findViewById(DIAS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(fragmento);
                }
            });
        }

        //Al abrir la dieta se muestra el primer día
        if (savedInstanceState == null) {
            // This runs only on a fresh start. After recreation the fragment manager restores the
            // shown day, and replacing it here would reset it to day 1.
            mostrar(FragmentDia1.class);
        }
    }

    /**
     * replace leaves one day in the container. Nothing is added to the back stack, so Back leaves
     * the screen instead of going through the days.
     */
    private void mostrar(Class<? extends Fragment> fragmento) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dietas_detalle_contenedor, fragmento, null)
                .commit();
    }
}
