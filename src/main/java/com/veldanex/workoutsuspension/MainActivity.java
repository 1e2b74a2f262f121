/*
 * Start screen that wires fourteen buttons of activity_main to the screens of the app's sections.
 * onCreate calls open once for each button id. open gives that button a click listener that starts
 * the paired activity class with an explicit intent. The activity keeps no state between these
 * calls.
 */
package com.veldanex.workoutsuspension;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// imports: sections
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.Dietas.DietasActivity;
import com.veldanex.workoutsuspension.EjercicioNoEquipment.EjerciciosActivity;
import com.veldanex.workoutsuspension.Tools.Calculadora.CalculadoraActivity;
import com.veldanex.workoutsuspension.Tools.Cardio.CardioActivity;
import com.veldanex.workoutsuspension.Tools.ComCorporal.ComCorporalActivity;
import com.veldanex.workoutsuspension.Tools.Medidas.MedidasActivity;
import com.veldanex.workoutsuspension.Tools.Suplementos.SuplementosActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.ClaseTabataActivity;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.MiRutina.MiRutinaActivity;

/**
 * Start screen: one button for each section, each opening that section's list screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // sections
        open(R.id.main_rutinas, RutinasActivity.class);
        open(R.id.main_dietas, DietasActivity.class);
        open(R.id.main_ejercicios, EjerciciosActivity.class);
        open(R.id.main_calculadora, CalculadoraActivity.class);
        open(R.id.main_medidas, MedidasActivity.class);
        open(R.id.main_cardio, CardioActivity.class);
        open(R.id.main_comcorporal, ComCorporalActivity.class);
        open(R.id.main_suplementos, SuplementosActivity.class);
        open(R.id.main_hiit, ClaseHiitActivity.class);
        open(R.id.main_tabata, ClaseTabataActivity.class);
        open(R.id.main_estiramientos, RutinasEstiramientos.class);
        open(R.id.main_clases, RutinasSinEquipActivity.class);
        open(R.id.main_mirutina, MiRutinaActivity.class);
        open(R.id.main_privacidad, PrivacyPolicyActivity.class);
    }

    /**
     * screen is final because the anonymous listener captures it. Each call creates its own
     * listener, so each button keeps its own target class.
     */
    private void open(int buttonId, final Class<?> screen) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Intent is built on each click, so repeated taps start the target again
                // each time.
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
