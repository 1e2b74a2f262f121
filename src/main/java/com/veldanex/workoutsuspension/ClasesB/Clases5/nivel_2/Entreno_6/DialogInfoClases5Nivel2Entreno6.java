/*
 * Builds and immediately shows a pop-up dialog listing fifteen exercises of a routine. Each row
 * pairs a title from string resources, an animated GIF read from the app's assets and a fixed
 * seconds label. All the work happens in the constructor: it configures the dialog window,
 * inflates its layout and wires the close button to dismiss it. It then fills the three groups of
 * row views in index order before calling show(), so creating the object is the whole interaction.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds no fields; the dialog is a local captured by the close listener, so the instance has no
 * further use once the constructor returns.
 */
public class DialogInfoClases5Nivel2Entreno6 {
    /**
     * The context must be able to host a window and must reach the app's assets, since the Dialog
     * and every GIF load go through it.
     */
    public DialogInfoClases5Nivel2Entreno6(Context context) {
        final Dialog dialog = new Dialog(context);
        // Has to run before setContentView, because Android rejects window feature requests once
        // content has been added; it drops the title bar so only the layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Inflates the layout that owns every view id looked up below; each later findViewById
        // depends on this call, and any id the layout lacks would return null and fail on the next
        // setText or setBytes.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        /** Cierra el pop up */
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Only this button dismisses explicitly; setCancelable(true) above also lets the back key
        // close the dialog.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /** cambia el título de cada boton **/

        final TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Rows are matched by their two-digit suffix: textNN, gifNN and secsNN describe the same
        // exercise. Changing one row's exercise therefore means changing both its string and its
        // GIF file name; for example, row 03 uses trx_17 in each.
        text01.setText(R.string.trx_01);

        final TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_02);

        final TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_17);

        final TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_07);

        final TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_20);

        final TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_11);

        final TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_15);

        final TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        // Titles may repeat across rows: trx_02 appears at rows 02 and 08, and trx_01 at rows 01
        // and 09. Each row is therefore set on its own rather than looked up by a unique exercise.
        text08.setText(R.string.trx_02);

        final TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_01);

        final TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_03);

        final TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.trx_22);

        final TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.trx_04);

        final TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.trx_20);

        final TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.trx_07);

        final TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.trx_05);

        /** cambia el gif de cada boton **/

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is loaded in its own try, so a missing or unreadable asset leaves only that one
        // view without animation. The IOException is ignored and the remaining rows still load.
        // The whole file is read into memory before it is handed to the view.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            // Asset names are relative to the assets folder root and must match exactly, including
            // the .gif extension; otherwise open throws and the row gets no GIF.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_20.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_22.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_20.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        /** cambia el tiempo de cada boton **/

        final TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds labels are plain text shown next to each row; nothing in this class counts
        // them down, so altering a duration here changes only what the dialog displays.
        secs01.setText("40");
        final TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        final TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        final TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        final TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        final TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        final TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        final TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        final TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        final TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        final TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        final TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        final TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        final TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        final TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // Shown last so the user never sees unfilled rows; because the constructor shows the
        // dialog itself, a caller only needs to create the object.
        dialog.show();
    }
}
