/*
 * Shows the trainings of level 3 of plan 4 in a single-column list under the planes_04 title,
 * handing AdaptadorEntrenos an array of seven activity classes, from Clase4Nivel3Entreno1 to
 * Clase4Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanex.workoutsuspension.Clases.Planes.Clases4.AdaptadorEntrenos;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

/**
 * Level 3 of plan 4: the list of its trainings; each row opens that training's class screen, whose
 * close button comes back here. Back goes to the plans list.
 */
public class Clase4ActivityNivel_3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragmento_rutinas layout; only its title text is replaced.
        setContentView(R.layout.fragmento_rutinas);

        TextView titulo = findViewById(R.id.rutinas);
        titulo.setText(R.string.planes_04);

        RecyclerView reciclador = findViewById(R.id.recicladort);
        // A GridLayoutManager with a span count of 1 lays the rows out as one column, like a plain
        // vertical list.
        reciclador.setLayoutManager(new GridLayoutManager(this, 1));
        // Only the activity classes are passed, in order from training 1 to 7; adding a training
        // means adding its class to this array.
        reciclador.setAdapter(new AdaptadorEntrenos(this, new Class<?>[]{
                Clase4Nivel3Entreno1.class, Clase4Nivel3Entreno2.class, Clase4Nivel3Entreno3.class,
                Clase4Nivel3Entreno4.class, Clase4Nivel3Entreno5.class, Clase4Nivel3Entreno6.class,
                Clase4Nivel3Entreno7.class}));
    }

    @Override
    public void onBackPressed() {
        // finish() runs before startActivity, so this list leaves the back stack and a fresh
        // RutinasSinEquipActivity opens in its place.
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }
}
