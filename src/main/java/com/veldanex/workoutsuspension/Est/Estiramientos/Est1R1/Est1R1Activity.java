/*
 * Builds the menu for the first stretching set. It shows the layout, then wires six rows so that
 * tapping each one starts a different muscle-group screen. All wiring goes through open, so
 * setContentView must run first or the ids cannot be found.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Est1R1ActivityMusculo1;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo3.Est1R1ActivityMusculo3;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo4.Est1R1ActivityMusculo4;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo5.Est1R1ActivityMusculo5;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo6.Est1R1ActivityMusculo6;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo7.Est1R1ActivityMusculo7;
import com.veldanex.workoutsuspension.R;

/**
 * First stretching set: one row per muscle group, each opening that muscle's routines.
 */
public class Est1R1Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiitest_est1r1);
        setTitle(R.string.est1_rutina_1);

        // Each call pairs a row id in the layout with the screen that row launches. A new row
        // needs its id in the layout and one more call here.
        open(R.id.est1r1_musculo1, Est1R1ActivityMusculo1.class);
        open(R.id.est1r1_musculo3, Est1R1ActivityMusculo3.class);
        open(R.id.est1r1_musculo4, Est1R1ActivityMusculo4.class);
        open(R.id.est1r1_musculo5, Est1R1ActivityMusculo5.class);
        open(R.id.est1r1_musculo6, Est1R1ActivityMusculo6.class);
        open(R.id.est1r1_musculo7, Est1R1ActivityMusculo7.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        // findViewById returns null for an id that is not in the current layout, and
        // setOnClickListener on the next line would then throw.
        View button = findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain this here would be the anonymous listener rather than a Context, so the
                // outer activity is named explicitly.
                startActivity(new Intent(Est1R1Activity.this, screen));
            }
        });
    }
}
