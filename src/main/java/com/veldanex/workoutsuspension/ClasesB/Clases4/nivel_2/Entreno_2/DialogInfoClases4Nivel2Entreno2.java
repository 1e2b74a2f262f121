/*
 * Shows a dismissible popup that lists this routine's exercises. Each row has a name from string
 * resources, an animated GIF read from the app assets, and a fixed seconds value. All of the work
 * happens in the constructor: it inflates the dialog layout, fills ten numbered rows in the same
 * order, collapses the five spare rows and then shows the dialog. Nothing is stored on the object,
 * so callers construct it and drop the reference; the dialog stays reachable through its own
 * window and the close listener.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2;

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

public class DialogInfoClases4Nivel2Entreno2 {

    /**
     * The context must be able to host a Dialog window, because the dialog is shown before the
     * constructor returns; Pause_15 passes itself. Each call builds and shows a new dialog, so
     * repeated taps open separate popups.
     */
    public DialogInfoClases4Nivel2Entreno2(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar has to be removed before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key can also dismiss the popup, in addition to the close icon.
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing is visible, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only dismisses the dialog and reports nothing back, so any pause the caller
                // set before opening it stays in place.
                dialog.dismiss();
            }
        });

        // The text rows follow the sequence trx_11, trx_15, trx_02, trx_01, then trx_03 through
        // trx_08. The GIF blocks below repeat that sequence row by row.
        final TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        final TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        final TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        final TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        final TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        final TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        final TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        final TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        final TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        final TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // Each GIF block reads the whole asset into memory with IOUtils and starts its animation.
        // A missing or unreadable asset is swallowed, so that row has no animation while the other
        // rows still load.
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            // The asset name has to match the string set on the text view with the same number;
            // trx_11 here goes with trx_11 in text01.
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView1.setBytes(gifBytes);
            gifImageView1.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView2.setBytes(gifBytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView3.setBytes(gifBytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView4.setBytes(gifBytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView5.setBytes(gifBytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView6.setBytes(gifBytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView7.setBytes(gifBytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView8.setBytes(gifBytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {

        }
        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView9.setBytes(gifBytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {

        }
        // This is the last filled row. Its asset, trx_08.gif, is the same one Pause_15 shows for
        // the upcoming exercise.
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(gifBytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {

        }

        // The layout has room for fifteen exercise rows, but only the first ten are filled in;
        // every row shows the same fixed 40 seconds.
        final TextView secs01 = dialog.findViewById(R.id.secs01);
        final TextView secs02 = dialog.findViewById(R.id.secs02);
        final TextView secs03 = dialog.findViewById(R.id.secs03);
        final TextView secs04 = dialog.findViewById(R.id.secs04);
        final TextView secs05 = dialog.findViewById(R.id.secs05);
        final TextView secs06 = dialog.findViewById(R.id.secs06);
        final TextView secs07 = dialog.findViewById(R.id.secs07);
        final TextView secs08 = dialog.findViewById(R.id.secs08);
        final TextView secs09 = dialog.findViewById(R.id.secs09);
        final TextView secs10 = dialog.findViewById(R.id.secs10);

        // The durations are literal text, not resources, so changing a row's time means editing
        // its string here.
        secs01.setText("40");
        secs02.setText("40");
        secs03.setText("40");
        secs04.setText("40");
        secs05.setText("40");
        secs06.setText("40");
        secs07.setText("40");
        secs08.setText("40");
        secs09.setText("40");
        secs10.setText("40");

        // All fifteen row containers are looked up, but only rows 11 to 15 are changed below.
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

        // GONE, rather than INVISIBLE, makes the hidden rows take no space, so the list ends right
        // after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() is called last, so the popup first appears with every row filled and the spare
        // rows already collapsed.
        dialog.show();
    }
}
