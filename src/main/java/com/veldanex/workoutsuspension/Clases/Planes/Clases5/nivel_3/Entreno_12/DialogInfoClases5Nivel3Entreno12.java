/*
 * Builds and shows a title-less dialog that lists fifteen exercises of this workout. Each row has
 * a name from a string resource, an animated GIF read from the app's assets and a fixed duration
 * of "40". The rows pair by index: textNN, gifNN and secsNN describe the same exercise, and each
 * GIF asset has the same name as its string resource (row 1 uses R.string.z11 and "z11.gif"). All
 * the work happens in the constructor, which ends by showing the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12;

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
 * Has no fields. Creating an instance is its whole effect, which is why Pause_10 creates one and
 * never uses the reference.
 */
public class DialogInfoClases5Nivel3Entreno12 {
    /**
     * The context creates a window and supplies the assets, so it must be able to host a dialog,
     * as an Activity can.
     */
    public DialogInfoClases5Nivel3Entreno12(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and a tap outside the dialog also dismiss it, not only the close icon.
        dialog.setCancelable(true);
        // Removes the default window background so only what the layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define buttonCerrar and text01..text15, gif01..gif15 and secs01..secs15.
        // If any id is missing, findViewById returns null and the matching call below throws
        // NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog holds no other state, so dismissing it is all that closing needs.
                dialog.dismiss();
            }
        });

        //textos de los ejercicios
        TextView textView1 = dialog.findViewById(R.id.text01);
        // This list sets the order of the exercises. To swap an exercise, change its string here
        // and the asset name in the GIF block with the same number.
        textView1.setText(R.string.z11);
        TextView textView2 = dialog.findViewById(R.id.text02);
        textView2.setText(R.string.z15);
        TextView textView3 = dialog.findViewById(R.id.text03);
        textView3.setText(R.string.z78);
        TextView textView4 = dialog.findViewById(R.id.text04);
        textView4.setText(R.string.z01);
        TextView textView5 = dialog.findViewById(R.id.text05);
        textView5.setText(R.string.z38);
        TextView textView6 = dialog.findViewById(R.id.text06);
        textView6.setText(R.string.z73);
        TextView textView7 = dialog.findViewById(R.id.text07);
        textView7.setText(R.string.z102);
        TextView textView8 = dialog.findViewById(R.id.text08);
        textView8.setText(R.string.z37);
        TextView textView9 = dialog.findViewById(R.id.text09);
        textView9.setText(R.string.z32);
        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z64);
        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z33);
        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z55);
        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z49);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z43);
        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z75);

        //GIFs de los ejercicios
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            // IOUtils.toByteArray reads the whole asset into memory. If the asset is missing, open
            // throws IOException, which is caught below, and only this row is left without an
            // animation.
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView1.setBytes(gifBytes);
            // Playback starts here, before the dialog is shown at the end of the constructor.
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }
        // Each block has its own try, so a failed load in one row does not stop the rows after it.
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView2.setBytes(gifBytes);
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView3.setBytes(gifBytes);
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView4.setBytes(gifBytes);
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView5.setBytes(gifBytes);
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView6.setBytes(gifBytes);
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView7.setBytes(gifBytes);
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView8.setBytes(gifBytes);
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView9.setBytes(gifBytes);
            gifImageView9.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(gifBytes);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifImageView11.setBytes(gifBytes);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView12.setBytes(gifBytes);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView13.setBytes(gifBytes);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView14.setBytes(gifBytes);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView15.setBytes(gifBytes);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        //duracion de los ejercicios
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // The durations are literal text and are not read from any setting. They match the
        // 40-second countdown that Pause_10 uses.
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

        // Called last, so the dialog appears with every text and GIF already filled in.
        dialog.show();
    }
}
