/*
 * Day picker for the weekly routine: each of the seven buttons starts MiRutinaDiaActivity with its
 * 1-based day number in the EXTRA_DIA extra.
 */
package com.veldanex.workoutsuspension.MiRutina;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * My weekly routine: one button for each day, each opening that day's exercises.
 */
public class MiRutinaActivity extends AppCompatActivity {

    /**
     * Order matters, because a button's index plus one becomes the day number it sends.
     */
    private static final int[] BOTONES = {
            R.id.mirutina_dia1, R.id.mirutina_dia2, R.id.mirutina_dia3, R.id.mirutina_dia4,
            R.id.mirutina_dia5, R.id.mirutina_dia6, R.id.mirutina_dia7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirutina_activity_dias);
        setTitle(R.string.main_mirutina);

        for (int i = 0; i < BOTONES.length; i++) {
            // A fresh final copy is made on each pass, so each listener keeps its own day. The
            // third button (index 2) sends 3, which MiRutinaDiaActivity turns back into index 2.
            final int dia = i + 1;
            findViewById(BOTONES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MiRutinaActivity.this, MiRutinaDiaActivity.class);
                    intent.putExtra(MiRutinaDiaActivity.EXTRA_DIA, dia);
                    startActivity(intent);
                }
            });
        }
    }
}
