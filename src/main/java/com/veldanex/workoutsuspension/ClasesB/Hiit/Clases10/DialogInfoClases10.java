/*
 * Builds and shows a modal exercise list of fifteen rows, where each row pairs a string resource,
 * an animated GIF read from the app's assets and a fixed duration label. All the work runs in the
 * constructor, so creating an instance is what displays the dialog. The views are filled in three
 * passes (texts, then GIFs, then durations), and the dialog is shown only after every row is set.
 * The close icon dismisses it, and because the dialog is cancelable, back or an outside tap closes
 * it too.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
 * Holds no fields or methods of its own, so the Dialog lives only through the click listener and
 * the window it is attached to.
 */
public class DialogInfoClases10 {

    /**
     * The context must be able to host a window and must give access to the assets holding the GIF
     * files, because both the Dialog and every GIF read depend on it.
     */
    public DialogInfoClases10(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView below, since Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing appears around the
        // rows, with no default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every id looked up below must exist in this layout with the matching view type, because
        // a missing id gives null and the first setText or cast on it throws before the dialog is
        // shown.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The listener captures the final dialog local, which is what lets this anonymous class
        // dismiss the same instance after the constructor has returned.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Each text slot gets the string with the same suffix as the GIF loaded into the matching
        // gif slot below, so text01 and gif01 both use trx_11. Keep the two lists in the same
        // order when reordering.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        // Row two takes trx_15, so from row three on the suffixes run 02, 01, 03 up to 10 and then
        // 12 to 14, not in the same order as the row numbers.
        text02.setText(R.string.trx_15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        // Rows three and four swap numeric order, with row three using trx_02 and row four using
        // trx_01, and their GIF slots below follow the same swap.
        text03.setText(R.string.trx_02);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.trx_09);

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.trx_10);

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        // After trx_10 in row twelve, the sequence skips 11 because trx_11 already sits in row
        // one, so row thirteen gets trx_12.
        text13.setText(R.string.trx_12);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.trx_13);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);

        try {

            // The whole asset file is read into one byte array in memory, and its name must match
            // the string suffix set on text01 for the row to show a consistent exercise.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));

            // The bytes are handed to the view before the animation starts, so playback begins
            // only once a GIF has actually been loaded.
            gifView01.setBytes(bytes);
            // This line is reached only when the read above succeeded, because an IOException
            // jumps past both setBytes and startAnimation for this slot alone.
            gifView01.startAnimation();

        } catch (IOException ignored) {
        }

        // Each GIF slot sits in its own try block, so one unreadable asset leaves just that row
        // without an animation while the later slots still load.
        GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));

            gifView02.setBytes(bytes);
            gifView02.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));

            gifView03.setBytes(bytes);
            gifView03.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));

            gifView04.setBytes(bytes);
            gifView04.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));

            gifView05.setBytes(bytes);
            gifView05.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));

            gifView06.setBytes(bytes);
            gifView06.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));

            gifView07.setBytes(bytes);
            gifView07.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));

            gifView08.setBytes(bytes);
            gifView08.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));

            gifView09.setBytes(bytes);
            gifView09.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));

            gifView10.setBytes(bytes);
            gifView10.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));

            gifView11.setBytes(bytes);
            gifView11.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));

            gifView12.setBytes(bytes);
            gifView12.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));

            gifView13.setBytes(bytes);
            gifView13.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);

        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));

            gifView14.setBytes(bytes);
            gifView14.startAnimation();

        } catch (IOException ignored) {
        }

        GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);

        try {

            // The last GIF uses trx_14, matching text15, which closes the list with fifteen texts
            // and fifteen animations in matching order.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));

            gifView15.setBytes(bytes);
            gifView15.startAnimation();

        } catch (IOException ignored) {
        }

        // Every exercise in this list shows the same fixed label of 40 seconds, written as literal
        // text and not taken from the pause screen's timer.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        // All fifteen duration rows get the same literal value, so changing one exercise's time
        // means editing only its own setText call.
        secs15.setText("40");

        // Showing comes last, after every text, GIF and duration has been set, so the dialog
        // appears fully filled, and if any lookup above throws, it is never shown.
        dialog.show();
    }
}
