/*
 * Builds and at once shows a cancelable, untitled dialog listing fifteen exercises from the layout
 * cuadro_dialogo_clases_no_equip. Row n gets a name from a string resource, an animated GIF read
 * from the asset with the same base name, and a label fixed to "40". The three blocks fill rows 1
 * to 15 in the same order. Constructing the object is all a caller does: the instance keeps no
 * reference to the dialog, so it closes only through its own close image or, being cancelable, the
 * back key.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12;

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

public class DialogInfoClases5Nivel1Entreno12 {

    /**
     * The context both creates the dialog and supplies the assets the GIFs are read from, so it
     * must be one that can host a dialog window.
     */
    public DialogInfoClases5Nivel1Entreno12(final Context context){

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView; Android rejects a window
        // feature request made after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame colour.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The close image is the layout's own dismiss control; the dialog keeps no other state to
        // reset when it closes.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each lookup result is used without a null check, so the layout must contain text01
        // through text15; row 10 uses z64, the same exercise MainActivity9 shows.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01); text01.setText(R.string.z11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02); text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03); text03.setText(R.string.z78);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04); text04.setText(R.string.z01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05); text05.setText(R.string.z38);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06); text06.setText(R.string.z73);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07); text07.setText(R.string.z102);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08); text08.setText(R.string.z37);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09); text09.setText(R.string.z32);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10); text10.setText(R.string.z64);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11); text11.setText(R.string.z33);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12); text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13); text13.setText(R.string.z49);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14); text14.setText(R.string.z43);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15); text15.setText(R.string.z75);

        // Each GIF has its own try block, so one missing or unreadable asset leaves just that view
        // empty while the other rows still load.
        GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // IOUtils.toByteArray reads the whole asset into memory before setBytes; the asset
            // name repeats the row's string resource name with a .gif suffix.
            gifView01.setBytes(IOUtils.toByteArray(context.getAssets().open("z11.gif")));
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }

        // All fifteen assets are read one after another on the calling thread, before the dialog
        // is shown.
        GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            gifView02.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            gifView03.setBytes(IOUtils.toByteArray(context.getAssets().open("z78.gif")));
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            gifView04.setBytes(IOUtils.toByteArray(context.getAssets().open("z01.gif")));
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            gifView05.setBytes(IOUtils.toByteArray(context.getAssets().open("z38.gif")));
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            gifView06.setBytes(IOUtils.toByteArray(context.getAssets().open("z73.gif")));
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            gifView07.setBytes(IOUtils.toByteArray(context.getAssets().open("z102.gif")));
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            gifView08.setBytes(IOUtils.toByteArray(context.getAssets().open("z37.gif")));
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            gifView09.setBytes(IOUtils.toByteArray(context.getAssets().open("z32.gif")));
            gifView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            // Same file as the GIF MainActivity9 loads for its own exercise, so both screens show
            // the same animation for z64.
            gifView10.setBytes(IOUtils.toByteArray(context.getAssets().open("z64.gif")));
            gifView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            gifView11.setBytes(IOUtils.toByteArray(context.getAssets().open("z33.gif")));
            gifView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            gifView12.setBytes(IOUtils.toByteArray(context.getAssets().open("z55.gif")));
            gifView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            gifView13.setBytes(IOUtils.toByteArray(context.getAssets().open("z49.gif")));
            gifView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            gifView14.setBytes(IOUtils.toByteArray(context.getAssets().open("z43.gif")));
            gifView14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            gifView15.setBytes(IOUtils.toByteArray(context.getAssets().open("z75.gif")));
            gifView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal "40", not a string resource, so the label is the same in
        // every language and does not come from any timer value.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01); secs01.setText("40");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02); secs02.setText("40");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03); secs03.setText("40");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04); secs04.setText("40");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05); secs05.setText("40");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06); secs06.setText("40");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07); secs07.setText("40");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08); secs08.setText("40");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09); secs09.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10); secs10.setText("40");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11); secs11.setText("40");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12); secs12.setText("40");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13); secs13.setText("40");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14); secs14.setText("40");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15); secs15.setText("40");

        // Showing is the last step, so all fifteen names, GIFs and labels are in place before the
        // dialog appears.
        dialog.show();

    }
}
