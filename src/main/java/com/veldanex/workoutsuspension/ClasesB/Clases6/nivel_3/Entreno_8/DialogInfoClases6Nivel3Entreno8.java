/*
 * Builds and shows a title-less, cancelable dialog that lists the exercises of one training
 * session, all within one constructor call. Each of eight rows gets a string resource as its
 * label, an animated GIF read from the app's assets, and a fixed "30" seconds value. Rows nine to
 * fifteen of the layout are hidden. Creating an instance is what displays the dialog: Pause_15
 * creates one from its info button and keeps no reference to it, and the close icon dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8;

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

public class DialogInfoClases6Nivel3Entreno8 {

    /**
     * The context must be able to host a dialog window and supply assets; Pause_15 passes itself.
     * Nothing is stored, so each call shows a new, independent dialog.
     */
    public DialogInfoClases6Nivel3Entreno8(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background set the visible shape
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first, or it returns null. The
        // layout holds fifteen row containers but only eight text, GIF and seconds views per kind
        // are looked up here.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        TextView textView01 = dialog.findViewById(R.id.text01);
        TextView textView02 = dialog.findViewById(R.id.text02);
        TextView textView03 = dialog.findViewById(R.id.text03);
        TextView textView04 = dialog.findViewById(R.id.text04);
        TextView textView05 = dialog.findViewById(R.id.text05);
        TextView textView06 = dialog.findViewById(R.id.text06);
        TextView textView07 = dialog.findViewById(R.id.text07);
        TextView textView08 = dialog.findViewById(R.id.text08);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);

        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        // All fifteen row containers are fetched only so the unused ones can be hidden further
        // down; rows one to eight stay visible.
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

        // The close icon dismisses in code; because the dialog is cancelable, the back key also
        // closes it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        String gif1;
        String gif2;
        String gif3;
        String gif4;
        String gif5;
        String gif6;
        String gif7;
        String gif8;

        // The file names must stay in the same order as the labels set below, so that row n pairs
        // a label and animation with the same trx number. For example, row 1 shows R.string.trx_11
        // with trx_11.gif and row 8 shows R.string.trx_06 with trx_06.gif.
        gif1 = "trx_11.gif";
        gif2 = "trx_15.gif";
        gif3 = "trx_02.gif";
        gif4 = "trx_01.gif";
        gif5 = "trx_03.gif";
        gif6 = "trx_04.gif";
        gif7 = "trx_05.gif";
        gif8 = "trx_06.gif";

        textView01.setText(R.string.trx_11);
        textView02.setText(R.string.trx_15);
        textView03.setText(R.string.trx_02);
        textView04.setText(R.string.trx_01);
        textView05.setText(R.string.trx_03);
        textView06.setText(R.string.trx_04);
        textView07.setText(R.string.trx_05);
        textView08.setText(R.string.trx_06);

        // Each GIF is read fully into memory from assets and handed to its view before animation
        // starts. If the asset cannot be opened or read, the IOException is swallowed: that row
        // keeps its label and seconds but has no animation, and the later rows still load.
        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif1));
            gifImageView01.setBytes(gifBytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif2));
            gifImageView02.setBytes(gifBytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif3));
            gifImageView03.setBytes(gifBytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif4));
            gifImageView04.setBytes(gifBytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif5));
            gifImageView05.setBytes(gifBytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif6));
            gifImageView06.setBytes(gifBytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif7));
            gifImageView07.setBytes(gifBytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {

        }

        try {
            byte[] gifBytes = IOUtils.toByteArray(context.getAssets().open(gif8));
            gifImageView08.setBytes(gifBytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {

        }

        // All eight rows show the same literal seconds value; it is display text only and drives
        // no timer in this dialog.
        secs01.setText("30");
        secs02.setText("30");
        secs03.setText("30");
        secs04.setText("30");
        secs05.setText("30");
        secs06.setText("30");
        secs07.setText("30");
        secs08.setText("30");

        // GONE, unlike INVISIBLE, removes rows nine to fifteen from the layout, so the list ends
        // after the eighth exercise without leaving blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing comes last so the dialog appears with labels, animations and row visibility
        // already in place.
        dialog.show();
    }
}
