/*
 * Builds and immediately shows a modal dialog that lists fifteen exercises, each with a string
 * resource, an animated GIF read from the app's assets, and a seconds label. Everything happens
 * inside the constructor: creating an instance inflates the layout, fills all forty-five views,
 * wires the close icon and calls show(), so callers just write new
 * DialogInfoClases9NoEquip(context) and keep no reference. Each string id, GIF asset and view slot
 * shares its position in the sequence (slot 01 takes z04, slot 15 takes z45). Reordering or adding
 * an exercise therefore means changing the text, the GIF and the seconds views together.
 */
package com.veldanex.workoutsuspension.Clases.Clases9;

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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Holds no fields; the Dialog lives only as a local captured by the close listener, so nothing
 * outside can dismiss it except user input.
 */
public class DialogInfoClases9NoEquip {

    /**
     * Context must be one that can host a window (an Activity such as Pause_10); the dialog is
     * shown before the constructor returns.
     */
    public DialogInfoClases9NoEquip (Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame; requireNonNull turns a missing window into an immediate
        // NullPointerException.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define every id looked up below; findViewById would return null for a
        // missing one and the following setText or setBytes would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //CERRAR
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Text slots are numbered 01 to 15 but take string ids z04, z05, z06, z08 and so on,
        // skipping numbers; the same sequence is used for the GIF asset names below, so keep them
        // in step.
        TextView text1 = (TextView) dialog.findViewById(R.id.text01);
        text1.setText(R.string.z04);
        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z05);
        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z06);
        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z08);
        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z09);
        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z10);
        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z12);
        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z13);
        TextView text9 = (TextView) dialog.findViewById(R.id.text09);
        text9.setText(R.string.z14);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z15);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z16);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z20);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z33);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z39);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z45);

        // Each GIF is read completely into a byte array before being handed to the view, then its
        // animation starts; the whole block repeats once per slot.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // An IOException from open or toByteArray is swallowed, so a missing asset leaves only
            // that GIF view blank and the remaining slots still load.
            gifImageView01.setBytes(IOUtils.toByteArray(context.getAssets().open("z04.gif")));
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            gifImageView02.setBytes(IOUtils.toByteArray(context.getAssets().open("z05.gif")));
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(context.getAssets().open("z06.gif")));
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(context.getAssets().open("z08.gif")));
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(context.getAssets().open("z09.gif")));
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(context.getAssets().open("z10.gif")));
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(context.getAssets().open("z12.gif")));
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            gifImageView08.setBytes(IOUtils.toByteArray(context.getAssets().open("z13.gif")));
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            gifImageView09.setBytes(IOUtils.toByteArray(context.getAssets().open("z14.gif")));
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            gifImageView10.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            gifImageView11.setBytes(IOUtils.toByteArray(context.getAssets().open("z16.gif")));
            gifImageView11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            gifImageView12.setBytes(IOUtils.toByteArray(context.getAssets().open("z20.gif")));
            gifImageView12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            gifImageView13.setBytes(IOUtils.toByteArray(context.getAssets().open("z33.gif")));
            gifImageView13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            gifImageView14.setBytes(IOUtils.toByteArray(context.getAssets().open("z39.gif")));
            gifImageView14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            gifImageView15.setBytes(IOUtils.toByteArray(context.getAssets().open("z45.gif")));
            gifImageView15.startAnimation();
        } catch (IOException ignored) {}

        // All fifteen seconds labels get the same literal "45"; none depends on the exercise shown
        // in its row.
        TextView textSecs01 = (TextView) dialog.findViewById(R.id.secs01);
        textSecs01.setText("45");

        TextView textSecs02 = (TextView) dialog.findViewById(R.id.secs02);
        textSecs02.setText("45");

        TextView textSecs03 = (TextView) dialog.findViewById(R.id.secs03);
        textSecs03.setText("45");

        TextView textSecs04 = (TextView) dialog.findViewById(R.id.secs04);
        textSecs04.setText("45");

        TextView textSecs05 = (TextView) dialog.findViewById(R.id.secs05);
        textSecs05.setText("45");

        TextView textSecs06 = (TextView) dialog.findViewById(R.id.secs06);
        textSecs06.setText("45");

        TextView textSecs07 = (TextView) dialog.findViewById(R.id.secs07);
        textSecs07.setText("45");

        TextView textSecs08 = (TextView) dialog.findViewById(R.id.secs08);
        textSecs08.setText("45");

        TextView textSecs09 = (TextView) dialog.findViewById(R.id.secs09);
        textSecs09.setText("45");

        TextView textSecs10 = (TextView) dialog.findViewById(R.id.secs10);
        textSecs10.setText("45");

        TextView textSecs11 = (TextView) dialog.findViewById(R.id.secs11);
        textSecs11.setText("45");

        TextView textSecs12 = (TextView) dialog.findViewById(R.id.secs12);
        textSecs12.setText("45");

        TextView textSecs13 = (TextView) dialog.findViewById(R.id.secs13);
        textSecs13.setText("45");

        TextView textSecs14 = (TextView) dialog.findViewById(R.id.secs14);
        textSecs14.setText("45");

        TextView textSecs15 = (TextView) dialog.findViewById(R.id.secs15);
        textSecs15.setText("45");

        //BOTONES
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        // Shown last so every view is already filled and animating when the dialog appears.
        dialog.show();
    }
}
