package com.veldanex.workoutsuspension.Clases;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.Clases.Planes.FragmentPlanes;
import com.veldanex.workoutsuspension.R;

/**
 * List of the classes without equipment (FragmentClases) and of the plans by level (FragmentPlanes).
 */
public class RutinasSinEquipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planes_rutinas_sin_equip);
        setTitle(R.string.rutinasNoequipment);

        //Mostramos la lista de clases una sola vez
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.clases_contenedor, new FragmentClases())
                    .add(R.id.planes_contenedor, new FragmentPlanes())
                    .commit();
        }
    }
}
