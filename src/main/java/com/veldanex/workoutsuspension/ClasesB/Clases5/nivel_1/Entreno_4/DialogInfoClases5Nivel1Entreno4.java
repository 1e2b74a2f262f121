/*
 * Builds and shows a modal dialog that lists fifteen exercise rows, each with a name string, an
 * animated GIF read from the app's assets and a duration label. All the work happens in the
 * constructor, which inflates one layout, fills its views by id in a fixed order and then shows
 * the dialog without keeping any reference to it. Row n uses the ids textNN, gifNN and secsNN.
 * Each row's string resource and asset file share the same trx_ stem, so the display order depends
 * only on which stem is written on each row.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4;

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

public class DialogInfoClases5Nivel1Entreno4 {

    /**
     * Creating an instance is what displays the dialog, and the object holds no fields. The
     * context must be able to host a window, such as an activity, because the dialog is built and
     * shown on it directly.
     */
    public DialogInfoClases5Nivel1Entreno4(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so removing the title bar has to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close button.
        dialog.setCancelable(true);
        // The window's own background is made transparent so only what the layout draws is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; the caller gets no callback when it closes.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in display order, not resource order. Row 1 gets trx_11 and row 2 gets
        // trx_15, rows 3 and 4 get trx_02 and trx_01, rows 5 to 12 get trx_03 through trx_10, and
        // the last three get trx_12 to trx_14. Changing a row means changing both its string here
        // and its GIF below so the pair stays matched.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.trx_11);

        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_15);

        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.trx_02);

        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_01);

        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_03);

        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_04);

        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_05);

        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.trx_06);

        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.trx_07);

        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_08);

        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.trx_09);

        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.trx_10);

        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.trx_12);

        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.trx_13);

        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.trx_14);

        // A single variable is reused for every GIF view: each block looks up the next gifNN id
        // and loads the asset whose stem matches that row's string.
        GifImageView gifView01 = dialog.findViewById(R.id.gif01);

        // The whole asset is read into a byte array and handed to the view before it animates. If
        // opening or reading throws IOException, the block is left, that row shows no animation,
        // and the remaining rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        // The same pattern repeats for row 2 with trx_15.gif, and rows 3 to 15 below repeat it
        // with the next id and their own stem.
        gifView01 = dialog.findViewById(R.id.gif02);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif03);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif04);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif05);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif06);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif07);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif08);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif09);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif10);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif11);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif12);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif13);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif14);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }
        gifView01 = dialog.findViewById(R.id.gif15);

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {

        }


        // Every row shows the same fixed text "40" whatever the exercise; it is plain text, not a
        // running timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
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

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("40");


        // show is called only after every row is populated, so the dialog never appears half
        // filled.
        dialog.show();
    }
}
