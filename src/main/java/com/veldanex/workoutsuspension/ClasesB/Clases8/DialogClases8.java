/*
 * Builds and shows a level-choice dialog entirely inside the constructor, so creating an instance
 * is the whole call. The dialog inflates a shared layout, wires a close icon to dismiss it, and
 * wires three level rows to start one of three level activities through the caller's context.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.R;

public class DialogClases8 {

    public DialogClases8(Context context) {

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press or an outside tap also closes the dialog, besides the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_nivel);

        // These lookups work only after setContentView; before it they would return null.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        LinearLayout levelFacil = dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedio = dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificil = dialog.findViewById(R.id.levelDificil);


        //se establecen los listener para poder escuchar los eventos
        // de los objetos dentro del layout
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        levelFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor's context is captured here and used later, when the row is
                // tapped.
                Intent i = new Intent(context, Clase8ActivityNivel_1.class);
                context.startActivity(i);
            }
        });

        levelMedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Clase8ActivityNivel_2.class);
                context.startActivity(i);
            }
        });

        levelDificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Clase8ActivityNivel_3.class);
                context.startActivity(i);
            }
        });


        // Shown last, once every listener is attached.
        dialog.show();
    }
}
