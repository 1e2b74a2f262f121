/*
 * Swaps one month's fragment at a time into medidas_contenedor, picked by index from two parallel
 * arrays. The button listeners and the first display share mostrar.
 */
package com.veldanex.workoutsuspension.Tools.Medidas;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.R;

/**
 * Body measurements: one button for each month that has a fragment (February to December; January
 * and May have none), each showing that month's saved measurements. The first is shown when the
 * screen opens.
 */
public class MedidasActivity extends AppCompatActivity {

    /**
     * Paired by index with FRAGMENTOS, ten each. Since May has no entry, indexes stop matching
     * month order: index 3 is medidas_junio, which shows FragmentJunio.
     */
    private static final int[] BOTONES = {
            R.id.medidas_febrero, R.id.medidas_marzo, R.id.medidas_abril,
            R.id.medidas_junio, R.id.medidas_julio, R.id.medidas_agosto,
            R.id.medidas_septiembre, R.id.medidas_octubre, R.id.medidas_noviembre,
            R.id.medidas_diciembre};

    private static final Class<?>[] FRAGMENTOS = {
            FragmentFebrero.class, FragmentMarzo.class, FragmentAbril.class,
            FragmentJunio.class, FragmentJulio.class, FragmentAgosto.class,
            FragmentSeptiembre.class, FragmentOctubre.class, FragmentNoviembre.class,
            FragmentDiciembre.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_medidas);

        for (int i = 0; i < BOTONES.length; i++) {
            // asSubclass fails with ClassCastException at creation if an entry isn't a Fragment.
            // Each listener captures its own final class.
            final Class<? extends Fragment> fragmento = FRAGMENTOS[i].asSubclass(Fragment.class);
            findViewById(BOTONES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(fragmento);
                }
            });
        }

        // Only on a fresh start. After a rotation the fragment manager restores the month on show,
        // and replacing it here would jump back to February.
        if (savedInstanceState == null) {
            mostrar(FRAGMENTOS[0].asSubclass(Fragment.class));
        }
    }

    private void mostrar(Class<? extends Fragment> fragmento) {
        // The manager instantiates the class anew on every tap. With no back stack entry, Back
        // leaves the screen rather than returning to the previous month.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.medidas_contenedor, fragmento, null)
                .commit();
    }
}
