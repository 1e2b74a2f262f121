/*
 * Builds and shows a modal card that lists fifteen exercises for one workout. Each row gets a name
 * from a string resource, an animated GIF read from the app assets under the same base name, and a
 * fixed seconds label of 35. The constructor does all the work and keeps no fields, so creating
 * the object is the only call needed. The dialog stays open after the constructor returns, until
 * its close icon or the back key dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22;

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
 * Holds no state; each new instance opens one more dialog on top of the caller, so callers that
 * open it twice get two stacked cards.
 */
public class DialogInfoClases6Nivel1Entreno22 {

    /**
     * The context must be one that can host a window, such as an Activity, because the dialog
     * attaches to it; the same context also supplies the asset manager used for every GIF.
     */
    public DialogInfoClases6Nivel1Entreno22(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, since window features
        // cannot change once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own background visible, without
        // the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById on the dialog below searches this layout, so this call must stay
        // ahead of them or each lookup returns null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only closes the card and tells the caller nothing, so a caller that paused
        // itself before opening it stays paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });


        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z63);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z28);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z37);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z39);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z43);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z49);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z55);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z62);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z70);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z88);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z93);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z95);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z76);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z77);


        // The GIF rows follow the order of the text rows: row N loads the asset whose base name
        // matches the string resource set on text N, so row 1 pairs R.string.z63 with z63.gif.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset throws IOException, which is swallowed here; that row
        // shows no animation while every later row still loads.
        try {
            // The whole file is read into memory first, because setBytes takes the raw GIF bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            // Animation starts as soon as the bytes are set, before the dialog is shown.
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Row 9 uses z70, the same resource the rest screen speaks when skipping back to the
        // previous exercise.
        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        // Row 10 uses z78, the same name and GIF the rest screen shows for the exercise that
        // follows it.
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }

        // Last row. The seconds labels that follow give every row the same literal 35 and read no
        // duration from elsewhere.
        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }


        ((TextView) dialog.findViewById(R.id.secs01)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("35");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("35");


        // show() comes last, after every view is filled; the constructor returns right after,
        // while the dialog stays open until dismissed.
        dialog.show();
    }
}
