/*
 * Builds and shows a dialog that previews the eight exercises of this class. Each exercise gets a
 * name from a string resource, an animated GIF read from the app assets and a fixed "20" seconds
 * label, and the layout's unused rows are hidden. All work happens in the constructor, so creating
 * an instance is enough to display the dialog, and callers do not need to keep the reference. A
 * missing GIF asset leaves only that image empty, and the rest of the dialog still fills in.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21;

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

import org.apache.commons.io.IOUtils;

/**
 * A one-shot helper with no fields: each instance creates its own Dialog, and after show() nothing
 * in the object is used again.
 */
public class DialogInfoClases21 {

    /**
     * The context must be able to host a window, such as an Activity, for the Dialog built from it
     * to be shown.
     */
    public DialogInfoClases21(Context context) {
        // Declared final so the close-button listener below can capture it and dismiss this same
        // dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also closes the preview, besides the buttonCerrar listener.
        dialog.setCancelable(true);
        // A transparent window background means only what the inflated layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows pair by index: text0N and gif0N show the same trx id, in the order 11, 15, 07, 03,
        // 18, 13, 12, 21. Changing one list means changing the other at the same position.
        TextView ejercicio01 = dialog.findViewById(R.id.text01);
        ejercicio01.setText(R.string.trx_11);

        TextView ejercicio02 = dialog.findViewById(R.id.text02);
        ejercicio02.setText(R.string.trx_15);

        TextView ejercicio03 = dialog.findViewById(R.id.text03);
        ejercicio03.setText(R.string.trx_07);

        TextView ejercicio04 = dialog.findViewById(R.id.text04);
        ejercicio04.setText(R.string.trx_03);

        TextView ejercicio05 = dialog.findViewById(R.id.text05);
        ejercicio05.setText(R.string.trx_18);

        TextView ejercicio06 = dialog.findViewById(R.id.text06);
        ejercicio06.setText(R.string.trx_13);

        TextView ejercicio07 = dialog.findViewById(R.id.text07);
        ejercicio07.setText(R.string.trx_12);

        TextView ejercicio08 = dialog.findViewById(R.id.text08);
        ejercicio08.setText(R.string.trx_21);

        // Each GIF is read fully into a byte array through IOUtils and then handed to
        // GifImageView. An IOException skips only that image, so the later images still load.
        final GifImageView imagen01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            imagen01.setBytes(bytes);
            imagen01.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            imagen02.setBytes(bytes);
            imagen02.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            imagen03.setBytes(bytes);
            imagen03.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            imagen04.setBytes(bytes);
            imagen04.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            imagen05.setBytes(bytes);
            imagen05.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            imagen06.setBytes(bytes);
            imagen06.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            imagen07.setBytes(bytes);
            imagen07.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        final GifImageView imagen08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_21.gif"));
            imagen08.setBytes(bytes);
            imagen08.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        // Every exercise shows the same literal "20" as its seconds value, written as text rather
        // than a string resource.
        TextView reps01 = dialog.findViewById(R.id.secs01);
        reps01.setText("20");

        TextView reps02 = dialog.findViewById(R.id.secs02);
        reps02.setText("20");

        TextView reps03 = dialog.findViewById(R.id.secs03);
        reps03.setText("20");

        TextView reps04 = dialog.findViewById(R.id.secs04);
        reps04.setText("20");

        TextView reps05 = dialog.findViewById(R.id.secs05);
        reps05.setText("20");

        TextView reps06 = dialog.findViewById(R.id.secs06);
        reps06.setText("20");

        TextView reps07 = dialog.findViewById(R.id.secs07);
        reps07.setText("20");

        TextView reps08 = dialog.findViewById(R.id.secs08);
        reps08.setText("20");

        // Rows 1 to 8 are only looked up here, so their visibility is whatever the layout
        // declares.
        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);

        LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);

        LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);

        LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);

        LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);

        LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);

        LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);

        LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);

        // The shared layout offers 15 rows while this class fills 8. Rows 9 to 15 are set to GONE
        // rather than INVISIBLE, so they take no space in the dialog.
        LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last, after every view has been filled, so the dialog never shows
        // half-filled rows.
        dialog.show();

    }
}
