/*
 * Builds and immediately shows a title-less, cancelable dialog on a transparent window. The dialog
 * lists fifteen rows, and each row gets a string resource, an animated GIF asset with the same
 * z-number and a fixed "40" seconds label. All the work happens in the constructor, so creating an
 * instance is what displays it, and callers such as Pause_10 keep no reference. The z-numbers are
 * not consecutive (z53 is followed by z62, and z62 by z65), so a row's text, GIF and seconds
 * entries must be changed together. A GIF that cannot be read leaves only its own row without
 * animation; the rest of the dialog still appears.
 */
package com.veldanex.workoutsuspension.Clases.Clases12;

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
 * Has no fields and no members besides the constructor; once the constructor returns, the Dialog
 * is reachable only through the close listener that captured it.
 */
public class DialogInfoClases12NoEquip {


    /**
     * contexto supplies both the dialog window and the asset files. Pause_10 passes itself, an
     * Activity, which is the kind of context a Dialog needs to attach its window.
     */
    public DialogInfoClases12NoEquip(Context contexto) {

        // DIALOGO INFORMACION
        final Dialog dialog = new Dialog(contexto);
        // Must come before setContentView, because Android refuses window features once content
        // has been added; moving it below would throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the Back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // Replaces the default window frame with a transparent one, so only the layout's own
        // background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout. An id missing from it returns null, and
        // the cast-and-call that follows would throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // dialog is final so this anonymous listener can capture it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is the only effect and nothing is reported back, so a paused Pause_10
                // stays paused until its own Continue button is used.
                dialog.dismiss();
            }
        });


        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z46);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z47);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z48);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z49);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z50);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z51);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z53);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z62);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z65);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z66);
        ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z67);
        ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z68);
        ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z69);
        ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z70);
        ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z71);


        // Each of the fifteen GIF blocks reads the whole asset into memory with
        // IOUtils.toByteArray, hands the bytes to setBytes and then starts the animation.
        GifImageView gifImageView01;
        gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // If open or the read throws an IOException, for example because the file is absent
            // from assets, setBytes and startAnimation are skipped for this view only. Each block
            // has its own try, so the remaining GIFs still load.
            byte[] bytes01 = IOUtils.toByteArray(contexto.getAssets().open("z46.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02;
        gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            // Same pattern as the first block with z47; only the view id and the asset name change
            // from block to block.
            byte[] bytes02 = IOUtils.toByteArray(contexto.getAssets().open("z47.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03;
        gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(contexto.getAssets().open("z48.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04;
        gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(contexto.getAssets().open("z49.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05;
        gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(contexto.getAssets().open("z50.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06;
        gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(contexto.getAssets().open("z51.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07;
        gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(contexto.getAssets().open("z53.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08;
        gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(contexto.getAssets().open("z62.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView09;
        gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            // z65 and z66 are the same resources Pause_10 shows as ejercicio0Name and
            // ejercicioName, so its info dialog includes both.
            byte[] bytes09 = IOUtils.toByteArray(contexto.getAssets().open("z65.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10;
        gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(contexto.getAssets().open("z66.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11;
        gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(contexto.getAssets().open("z67.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12;
        gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(contexto.getAssets().open("z68.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13;
        gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(contexto.getAssets().open("z69.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14;
        gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(contexto.getAssets().open("z70.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15;
        gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            // Last block: gif15 pairs with text15 (z71), keeping each animation beside its label.
            byte[] bytes15 = IOUtils.toByteArray(contexto.getAssets().open("z71.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }



        ((TextView) dialog.findViewById(R.id.secs01)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("40");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("40");

        // Shown only after every row has its text, GIF and seconds set, so the rows never appear
        // half-filled. The constructor then returns while the dialog stays open.
        dialog.show();
    }
}
