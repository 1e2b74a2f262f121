/*
 * Builds and shows a modal list of ten exercises, each row pairing a string resource, an animated
 * GIF read from the app's assets and a fixed duration label, in a shared layout that has room for
 * fifteen rows. All the work happens in the constructor: it inflates the dialog, wires the close
 * icon, fills rows one to ten by matching view ids, hides the five spare rows and finally calls
 * show(). Nothing is kept after construction, so a caller only needs to create an instance; the
 * pause screen does this from its info button.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Instances hold no fields; the dialog is reachable only through the listener closure, so the
 * object made by new can be dropped at once, as callers do.
 */
public class DialogInfoClases4Nivel3Entreno2 {

    public DialogInfoClases4Nivel3Entreno2(final Context context) {
        // The given context both hosts the dialog window and supplies the asset manager used for
        // the GIFs below.
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own shapes show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; before it they would
        // return null and the setText calls would fail.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Closing only dismisses; the caller's state is untouched, so the pause screen stays
        // paused after this dialog goes away.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text views are filled in row order, text01 holding the first exercise and text02 to
        // text10 the rest, and each row's string matches the asset loaded into the GIF of the same
        // number below, for example z15 in text02 and z15.gif in gif02.
        TextView textTitulo = dialog.findViewById(R.id.text01);
        textTitulo.setText(R.string.z11);
        TextView textEj02 = dialog.findViewById(R.id.text02);
        textEj02.setText(R.string.z15);
        TextView textEj03 = dialog.findViewById(R.id.text03);
        textEj03.setText(R.string.z78);
        TextView textEj04 = dialog.findViewById(R.id.text04);
        textEj04.setText(R.string.z01);
        TextView textEj05 = dialog.findViewById(R.id.text05);
        textEj05.setText(R.string.z38);
        TextView textEj06 = dialog.findViewById(R.id.text06);
        textEj06.setText(R.string.z73);
        TextView textEj07 = dialog.findViewById(R.id.text07);
        textEj07.setText(R.string.z102);
        TextView textEj08 = dialog.findViewById(R.id.text08);
        textEj08.setText(R.string.z37);
        TextView textEj09 = dialog.findViewById(R.id.text09);
        textEj09.setText(R.string.z32);
        TextView textEj10 = dialog.findViewById(R.id.text10);
        textEj10.setText(R.string.z64);

        final GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array before setBytes and then animated right away;
        // an IOException from a missing or unreadable asset is caught, leaving only that GIF view
        // blank while the remaining rows still load.
        try {
            InputStream gifStream = context.getAssets().open("z11.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView01.setBytes(gifBytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream gifStream = context.getAssets().open("z15.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView02.setBytes(gifBytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream gifStream = context.getAssets().open("z78.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView03.setBytes(gifBytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream gifStream = context.getAssets().open("z01.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView04.setBytes(gifBytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView05= dialog.findViewById(R.id.gif05);
        try {
            InputStream gifStream = context.getAssets().open("z38.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView05.setBytes(gifBytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream gifStream = context.getAssets().open("z73.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView06.setBytes(gifBytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream gifStream = context.getAssets().open("z102.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView07.setBytes(gifBytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream gifStream = context.getAssets().open("z37.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView08.setBytes(gifBytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream gifStream = context.getAssets().open("z32.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView09.setBytes(gifBytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        // The tenth row, z64, is the exercise the pause screen in this package names as coming
        // next, and z32 in the ninth row is the one it names as previous.
        final GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream gifStream = context.getAssets().open("z64.gif");
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView10.setBytes(gifBytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        // Every duration label gets the same literal "50"; these are plain text and no timer here
        // reads them back, unlike the 40-second countdown the pause screen parses itself.
        final TextView textDurEj01 = dialog.findViewById(R.id.secs01);
        textDurEj01.setText("50");
        final TextView textDurEj02 = dialog.findViewById(R.id.secs02);
        textDurEj02.setText("50");
        final TextView textDurEj03 = dialog.findViewById(R.id.secs03);
        textDurEj03.setText("50");

        final TextView textDurEj04 = dialog.findViewById(R.id.secs04);
        textDurEj04.setText("50");
        final TextView textDurEj05 = dialog.findViewById(R.id.secs05);
        textDurEj05.setText("50");

        final TextView textDurEj06 = dialog.findViewById(R.id.secs06);
        textDurEj06.setText("50");
        final TextView textDurEj07 = dialog.findViewById(R.id.secs07);
        textDurEj07.setText("50");
        final TextView textDurEj08 = dialog.findViewById(R.id.secs08);
        textDurEj08.setText("50");
        final TextView textDurEj09 = dialog.findViewById(R.id.secs09);
        textDurEj09.setText("50");
        final TextView textDurEj10 = dialog.findViewById(R.id.secs10);
        textDurEj10.setText("50");

        // All fifteen row containers are looked up though only five are changed; rows one to ten
        // keep whatever visibility the layout gives them.
        final LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 through 15 are hidden, so only the ten filled rows appear in the dialog.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // show() comes last so the dialog appears only once every row is filled and the spare rows
        // are gone; nothing is returned to the caller.
        dialog.show();
    }
}
