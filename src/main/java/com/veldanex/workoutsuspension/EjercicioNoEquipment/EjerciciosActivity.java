/*
 * Wires the four buttons of the catalogue menu, each to start its own activity.
 */
package com.veldanex.workoutsuspension.EjercicioNoEquipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.Ejercicio.favouriteList.FavouriteListActivity;
import com.veldanex.workoutsuspension.R;

/**
 * The exercise catalogues: one button for each muscle group's list (Ejercicio1Activity to 3) and
 * one for the exercises kept as favourites.
 */
public class EjerciciosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ejercicio_activity_catalogo);

        open(R.id.ejercicio_musculo_1, Ejercicio1Activity.class);
        open(R.id.ejercicio_musculo_2, Ejercicio2Activity.class);
        // The third muscle button's id is ejercicio_musculo_12; it opens Ejercicio3Activity.
        open(R.id.ejercicio_musculo_12, Ejercicio3Activity.class);
        open(R.id.ejercicio_favoritos, FavouriteListActivity.class);
    }

    /**
     * Each buttonId must exist in ejercicio_activity_catalogo, since findViewById would otherwise
     * return null and the call would fail; screen is final so the listener can capture it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is the context, so the new screen goes on this task's back stack.
                startActivity(new Intent(EjerciciosActivity.this, screen));
            }
        });
    }
}
