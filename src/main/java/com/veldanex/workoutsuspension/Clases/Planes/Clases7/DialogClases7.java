/*
 * Shows a title-less, cancelable level picker dialog for plan 7 as soon as an instance is
 * constructed, so the caller only has to create it with a Context. Each of the three level rows
 * starts one of the level activities 1, 2 or 3 through that same context. The close icon only
 * dismisses the dialog. Nothing is stored or returned, so the object can be dropped right after
 * construction.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.R;

public class DialogClases7 {
    public DialogClases7(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background makes the layout's own background the only visible
        // frame, in place of the default dialog window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_nivel);


        // These ids must exist in cuadro_dialogo_nivel, because the setOnClickListener calls below
        // are made on whatever findViewById returns.
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        LinearLayout nivel_facil = (LinearLayout) dialog.findViewById(R.id.levelFacil);
        LinearLayout nivel_medio = (LinearLayout) dialog.findViewById(R.id.levelMedio);
        LinearLayout nivel_dificil = (LinearLayout) dialog.findViewById(R.id.levelDificil);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nivel_facil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a level starts the activity but does not dismiss the dialog, so the
                // dialog stays attached to the calling screen until it is closed or cancelled.
                Intent intent = new Intent(context, Clase7ActivityNivel_1.class);
                context.startActivity(intent);
            }
        });
        nivel_medio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Clase7ActivityNivel_2.class);
                context.startActivity(intent);
            }
        });
        nivel_dificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Clase7ActivityNivel_3.class);
                context.startActivity(intent);
            }
        });

        // The dialog is shown only after all four listeners are attached, so every row responds
        // from the first moment it is visible.
        dialog.show();


    }
}
