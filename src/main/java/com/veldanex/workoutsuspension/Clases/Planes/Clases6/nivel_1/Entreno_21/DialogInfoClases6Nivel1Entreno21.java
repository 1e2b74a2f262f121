/*
 * Builds and shows a modal, untitled dialog that lists a seven-exercise routine. Each row gets a
 * name string, an animated GIF read from the app's assets and a fixed duration of 35, and the
 * layout's unused rows are hidden. All the work happens in the constructor, which ends by calling
 * show(), so creating an instance is enough to display it and no reference needs to be kept. Each
 * row's string resource and GIF asset share the same key, so a row's label and animation stay
 * paired only while both are changed together.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Diálogo con la información de esta rutina.
 */

public class DialogInfoClases6Nivel1Entreno21 {

    /**
     * The context must be able to host a dialog and also supplies the assets. The caller's own
     * state is not touched, so anything the caller paused before opening this stays paused when it
     * closes.
     */
    public DialogInfoClases6Nivel1Entreno21(Context context) {

        // Declared final so the close-button listener below can dismiss this same instance.
        final Dialog dialog = new Dialog(context);
        // The title feature has to be dropped before setContentView, because window features can't
        // be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog. Back or a touch outside also dismisses it,
        // because the dialog is cancelable.
        ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // SET TEXT
        TextView textNombreTraining = dialog.findViewById(R.id.text01);
        // Rows are filled in routine order, text01 through text07, and the same keys are used for
        // gif01 through gif07 below.
        textNombreTraining.setText(R.string.z55);
        TextView textNombreTraining02 = dialog.findViewById(R.id.text02);
        textNombreTraining02.setText(R.string.z63);
        TextView textNombreTraining03 = dialog.findViewById(R.id.text03);
        textNombreTraining03.setText(R.string.z78);
        TextView textNombreTraining04 = dialog.findViewById(R.id.text04);
        textNombreTraining04.setText(R.string.z84);
        TextView textNombreTraining05 = dialog.findViewById(R.id.text05);
        textNombreTraining05.setText(R.string.z88);
        TextView textNombreTraining06 = dialog.findViewById(R.id.text06);
        textNombreTraining06.setText(R.string.z15);
        TextView textNombreTraining07 = dialog.findViewById(R.id.text07);
        textNombreTraining07.setText(R.string.z39);

        // SET IMAGENES
        GifImageView gifImageNombreTraining01 = dialog.findViewById(R.id.gif01);
        // The GIF asset is read entirely into a byte array before it is handed to the view and
        // animated. If opening or reading throws IOException, this row keeps its name and duration
        // and shows no animation, and the other rows and the dialog are unaffected.
        try {
            InputStream inputStreamNombreTraining01 = context.getAssets().open("z55.gif");
            byte[] bytesNombreTraining01 = IOUtils.toByteArray(inputStreamNombreTraining01);
            gifImageNombreTraining01.setBytes(bytesNombreTraining01);
            gifImageNombreTraining01.startAnimation();
        } catch (IOException ex) {
        }
        // Same steps as the first row: the asset named after the row's string key goes into gif02.
        GifImageView gifImageNombreTraining02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStreamNombreTraining02 = context.getAssets().open("z63.gif");
            byte[] bytesNombreTraining02 = IOUtils.toByteArray(inputStreamNombreTraining02);
            gifImageNombreTraining02.setBytes(bytesNombreTraining02);
            gifImageNombreTraining02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageNombreTraining03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStreamNombreTraining03 = context.getAssets().open("z78.gif");
            byte[] bytesNombreTraining03 = IOUtils.toByteArray(inputStreamNombreTraining03);
            gifImageNombreTraining03.setBytes(bytesNombreTraining03);
            gifImageNombreTraining03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageNombreTraining04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStreamNombreTraining04 = context.getAssets().open("z84.gif");
            byte[] bytesNombreTraining04 = IOUtils.toByteArray(inputStreamNombreTraining04);
            gifImageNombreTraining04.setBytes(bytesNombreTraining04);
            gifImageNombreTraining04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageNombreTraining05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStreamNombreTraining05 = context.getAssets().open("z88.gif");
            byte[] bytesNombreTraining05 = IOUtils.toByteArray(inputStreamNombreTraining05);
            gifImageNombreTraining05.setBytes(bytesNombreTraining05);
            gifImageNombreTraining05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageNombreTraining06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStreamNombreTraining06 = context.getAssets().open("z15.gif");
            byte[] bytesNombreTraining06 = IOUtils.toByteArray(inputStreamNombreTraining06);
            gifImageNombreTraining06.setBytes(bytesNombreTraining06);
            gifImageNombreTraining06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageNombreTraining07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStreamNombreTraining07 = context.getAssets().open("z39.gif");
            byte[] bytesNombreTraining07 = IOUtils.toByteArray(inputStreamNombreTraining07);
            gifImageNombreTraining07.setBytes(bytesNombreTraining07);
            gifImageNombreTraining07.startAnimation();
        } catch (IOException ex) {
        }

        // Every exercise in this routine lasts 35. These values are only written into the secs
        // labels, so changing one here changes what the dialog shows, not any timer.
        final int ejer1 = 35;
        final int ejer2 = 35;
        final int ejer3 = 35;
        final int ejer4 = 35;
        final int ejer5 = 35;
        final int ejer6 = 35;
        final int ejer7 = 35;

        // Integer.toString renders each value as plain digits, so 35 becomes "35".
        final TextView duracion01 = dialog.findViewById(R.id.secs01);
        duracion01.setText(Integer.toString((ejer1)));
        final TextView duracion02 = dialog.findViewById(R.id.secs02);
        duracion02.setText(Integer.toString((ejer2)));
        final TextView duracion03 = dialog.findViewById(R.id.secs03);
        duracion03.setText(Integer.toString((ejer3)));
        final TextView duracion04 = dialog.findViewById(R.id.secs04);
        duracion04.setText(Integer.toString((ejer4)));
        final TextView duracion05 = dialog.findViewById(R.id.secs05);
        duracion05.setText(Integer.toString((ejer5)));
        final TextView duracion06 = dialog.findViewById(R.id.secs06);
        duracion06.setText(Integer.toString((ejer6)));
        final TextView duracion07 = dialog.findViewById(R.id.secs07);
        duracion07.setText(Integer.toString((ejer7)));

        // All fifteen row containers are looked up because the shared layout provides fifteen, and
        // only rows 01 to 07 carry content.
        LinearLayout layoutEjercicios01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjercicios02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjercicios03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjercicios04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjercicios05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjercicios06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjercicios07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjercicios08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjercicios09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjercicios10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjercicios11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjercicios12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjercicios13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjercicios14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjercicios15 = dialog.findViewById(R.id.layoutEjer15);

        // This routine uses only seven exercises, so rows 08 through 15 are hidden. GONE removes
        // their space from the layout, not just their content.
        layoutEjercicios08.setVisibility(View.GONE);
        layoutEjercicios09.setVisibility(View.GONE);
        layoutEjercicios10.setVisibility(View.GONE);
        layoutEjercicios11.setVisibility(View.GONE);
        layoutEjercicios12.setVisibility(View.GONE);
        layoutEjercicios13.setVisibility(View.GONE);
        layoutEjercicios14.setVisibility(View.GONE);
        layoutEjercicios15.setVisibility(View.GONE);

        // Shown last, so every row is filled or hidden before the dialog appears.
        dialog.show();
    }
}
