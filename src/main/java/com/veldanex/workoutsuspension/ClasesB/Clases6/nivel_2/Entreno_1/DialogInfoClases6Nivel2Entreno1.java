/*
 * Builds and shows a dialog that lists fifteen exercises for one training. Each row has a name
 * from string resources, an animated GIF read from assets and a fixed duration label of "40".
 * Everything happens in the constructor: the window is set up, then the texts, GIFs and duration
 * labels are filled in that order, and dialog.show() runs last. No state is kept on the object, so
 * callers create it and drop the reference.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1;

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
 * Has only a constructor and no fields. The Dialog stays on screen through its own window after
 * the constructor returns.
 */
public class DialogInfoClases6Nivel2Entreno1 {

    /**
     * context must be able to host a window, such as an activity, because the Dialog is built from
     * it and the assets are read through it.
     */
    public DialogInfoClases6Nivel2Entreno1(final Context context){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so Back or a touch outside closes it just as the close icon does.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The close icon only dismisses the dialog. Nothing else in the dialog responds to taps.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // Row order is trx_11, trx_15, trx_02, trx_01, then trx_03 to trx_10, then trx_12 to
        // trx_14. Each row's GIF below uses the asset with the same name, so changing the order of
        // one list means changing the other to match.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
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
        text13.setText(R.string.trx_12);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.trx_13);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        // The whole asset is read into a byte array and handed to the view, which starts looping
        // at once. gif01 plays trx_11.gif to match text01.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // An IOException, such as a missing asset, is swallowed here and leaves only this view
        // empty.
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytearr);
            gif01.startAnimation();

        } catch (IOException ex) {
        }

        // gif02 to gif15 repeat the same load, each in its own try block, so one failing asset
        // does not stop the rows after it.
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytearr);
            gif02.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytearr);
            gif03.startAnimation();

        } catch (IOException ex) {
        }

        // Row four shows trx_01.gif, matching text04, before the run of trx_03 to trx_10 begins in
        // row five.
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytearr);
            gif04.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytearr);
            gif05.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytearr);
            gif06.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytearr);
            gif07.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytearr);
            gif08.startAnimation();

        } catch (IOException ex) {
        }

        // Row nine plays trx_07.gif, matching the trx_07 name set on text09.
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif09.setBytes(bytearr);
            gif09.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gif10.setBytes(bytearr);
            gif10.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gif11.setBytes(bytearr);
            gif11.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gif12.setBytes(bytearr);
            gif12.startAnimation();

        } catch (IOException ex) {
        }

        // From row thirteen on, the assets are trx_12 to trx_14. trx_11 is skipped because it
        // already played in row one.
        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gif13.setBytes(bytearr);
            gif13.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gif14.setBytes(bytearr);
            gif14.startAnimation();

        } catch (IOException ex) {
        }

        // Last GIF row: trx_14.gif, matching text15.
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytearr = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            gif15.setBytes(bytearr);
            gif15.startAnimation();

        } catch (IOException ex) {
        }

        // Every row shows the same literal "40". These labels are plain text and are not read from
        // any timer value.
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

        // Last duration label, paired with row fifteen.
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // Shown only after all fifteen rows are filled, so the list appears complete at once with
        // its GIFs already running.
        dialog.show();

    }
}
