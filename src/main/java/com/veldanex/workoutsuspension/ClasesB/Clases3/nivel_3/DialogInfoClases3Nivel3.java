/*
 * Builds and shows a modal summary of one workout routine: a list of eight exercises, each row
 * pairing a string-resource title, an animated GIF read from the app assets, and a fixed seconds
 * label. The constructor does all the work. It inflates a layout with fifteen exercise rows, fills
 * rows one to eight, hides rows nine to fifteen and then shows the dialog. The object keeps no
 * fields, so a caller such as Pause_15 only constructs it and drops the reference. The user
 * dismisses it with the close icon or, because the dialog is cancelable, the back key.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3;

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
 * Holds no state; an instance exists only as the side effect of running its constructor.
 */
public class DialogInfoClases3Nivel3 {

    /**
     * context must be able to host a dialog window (Pause_15 passes itself, an activity). The
     * dialog reference stays local and is captured by the close listener, the only code path that
     * dismisses it.
     */
    public DialogInfoClases3Nivel3(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature is removed before setContentView, because window features are fixed
        // once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background drops the default dialog frame, so only the inflated
        // layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog, so any paused state in the caller is left as
        // it was.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //TEXTOS______________________________________________________________________________________

        TextView text01 = dialog.findViewById(R.id.text01);
        // Rows are filled in a fixed order, and each text resource matches the asset GIF of the
        // same base name in the same row: row 1 shows trx_11 text and trx_11.gif, and row 8 shows
        // trx_06 with trx_06.gif.
        text01.setText(R.string.trx_11);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        //FONDOS DE IMAGENES__________________________________________________________________________

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF loads in its own try block. A missing or unreadable asset therefore leaves only
        // that one view without animation, and the remaining rows and dialog.show() still run.
        try {
            // The whole asset stream is read into a byte array, which is handed to the view before
            // its animation is started.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        //TIEMPOS_____________________________________________________________________________________

        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Every row shows the same literal 40 as its seconds label; this is display text only and
        // is not tied to any timer.
        secs01.setText("40");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        //EJERCICIOS__________________________________________________________________________________

        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // The layout offers fifteen exercise rows and this routine uses eight. Rows nine to
        // fifteen are set GONE, which also removes their space from the list.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after all eight rows are populated and the unused rows are hidden.
        dialog.show();
    }
}
