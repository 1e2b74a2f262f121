/*
 * Shows a level-choice dialog from inside the constructor and wires four views. The close image
 * dismisses the dialog. Each of three level blocks starts the list screen for level 1, 2 or 3 of
 * this plan through the given context. No reference to the dialog is kept, so it lives only as
 * long as its window is shown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.R;

/**
 * Building this object shows a level-choice dialog at once; the constructor does all the work and
 * keeps no fields, so callers only need "new DialogClases6(context)".
 */
public class DialogClases6 {

    public DialogClases6(final Context context) {

        //MOSTRAR CUADRO DE DIALOGO
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, or Android throws; it removes the title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background, so only the layout's own drawing shows around its
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_nivel);

        //DECLARAR
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The casts assume these ids are LinearLayouts in cuadro_dialogo_nivel. A missing id gives
        // null, and the setOnClickListener call below then throws.
        LinearLayout buttonLevelFacil = (LinearLayout) dialog.findViewById(R.id.levelFacil);
        LinearLayout buttonLevelMedio = (LinearLayout) dialog.findViewById(R.id.levelMedio);
        LinearLayout buttonLevelDificil = (LinearLayout) dialog.findViewById(R.id.levelDificil);

        //ACTION
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonLevelFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, Clase6ActivityNivel_1.class);
                context.startActivity(i);

            }
        });

        buttonLevelMedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent( context, Clase6ActivityNivel_2.class);
                context.startActivity(i);

            }
        });

        buttonLevelDificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, Clase6ActivityNivel_3.class);
                context.startActivity(i);

            }
        });

        // Called only after every listener is set, so each visible button already has its action.
        dialog.show();
    }
}
