/*
 * Builds and shows a dialog with no title bar that lists ten exercises of this workout. Each row
 * gets a string resource, an animated GIF read from the app assets, and the same fixed label text,
 * and five more rows in the layout are hidden. All of the work runs in the constructor, which also
 * shows the dialog, so a caller only has to instantiate it and keeps nothing. Pause_15 opens it
 * from its info button after stopping its own animation and setting its pause flag.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14;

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

/**
 * Holds no state: every `new` builds and shows a fresh dialog, and the created object can be
 * dropped at once, because the dialog stays on screen until it is dismissed.
 */
public class DialogInfoClases6Nivel2Entreno14 {
    public DialogInfoClases6Nivel2Entreno14(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, which Android requires
        // once content is added to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; setCancelable(true) also lets the back key do
        // the same.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in matching order: row n's text id and the asset loaded into gif n share
        // the same token, for example text01 uses z11 and gif01 loads z11.gif.
        TextView t1 = dialog.findViewById(R.id.text01);
        t1.setText(R.string.z11);
        TextView t2 = dialog.findViewById(R.id.text02);
        t2.setText(R.string.z15);
        TextView t3 = dialog.findViewById(R.id.text03);
        t3.setText(R.string.z78);
        TextView t4 = dialog.findViewById(R.id.text04);
        t4.setText(R.string.z01);
        TextView t5 = dialog.findViewById(R.id.text05);
        t5.setText(R.string.z38);
        TextView t6 = dialog.findViewById(R.id.text06);
        t6.setText(R.string.z73);
        TextView t7 = dialog.findViewById(R.id.text07);
        t7.setText(R.string.z102);
        TextView t8 = dialog.findViewById(R.id.text08);
        t8.setText(R.string.z37);
        TextView t9 = dialog.findViewById(R.id.text09);
        t9.setText(R.string.z32);
        TextView t10 = dialog.findViewById(R.id.text10);
        t10.setText(R.string.z64);

        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the view and starts it; an IOException is swallowed, so that one view stays
        // without an image while the later blocks still run.
        GifImageView imageViewGif01 = dialog.findViewById(R.id.gif01);
        byte[] gifBytes;
        try {
            gifBytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            imageViewGif01.setBytes(gifBytes);
            imageViewGif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif02 = dialog.findViewById(R.id.gif02);
        byte[] gifBytes2;
        try {
            gifBytes2 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            imageViewGif02.setBytes(gifBytes2);
            imageViewGif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif03 = dialog.findViewById(R.id.gif03);
        byte[] gifBytes3;
        try {
            gifBytes3 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            imageViewGif03.setBytes(gifBytes3);
            imageViewGif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif04 = dialog.findViewById(R.id.gif04);
        byte[] gifBytes4;
        try {
            gifBytes4 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            imageViewGif04.setBytes(gifBytes4);
            imageViewGif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif05 = dialog.findViewById(R.id.gif05);
        byte[] gifBytes5;
        try {
            gifBytes5 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            imageViewGif05.setBytes(gifBytes5);
            imageViewGif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif06 = dialog.findViewById(R.id.gif06);
        byte[] gifBytes6;
        try {
            gifBytes6 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            imageViewGif06.setBytes(gifBytes6);
            imageViewGif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif07 = dialog.findViewById(R.id.gif07);
        byte[] gifBytes7;
        try {
            gifBytes7 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            imageViewGif07.setBytes(gifBytes7);
            imageViewGif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif08 = dialog.findViewById(R.id.gif08);
        byte[] gifBytes8;
        try {
            gifBytes8 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            imageViewGif08.setBytes(gifBytes8);
            imageViewGif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView imageViewGif09 = dialog.findViewById(R.id.gif09);
        byte[] gifBytes9;
        try {
            gifBytes9 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            imageViewGif09.setBytes(gifBytes9);
            imageViewGif09.startAnimation();
        } catch (IOException e) {
        }

        // The tenth asset, z64.gif, is the same one Pause_15 plays on its own screen, and its text
        // z64 is the name Pause_15 shows as its title.
        GifImageView imageViewGif10 = dialog.findViewById(R.id.gif10);
        byte[] gifBytes10;
        try {
            gifBytes10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            imageViewGif10.setBytes(gifBytes10);
            imageViewGif10.startAnimation();
        } catch (IOException e) {
        }

        // The same literal "35" is written into all ten secs views as fixed text; it is not taken
        // from any timer.
        TextView s1 = dialog.findViewById(R.id.secs01);
        s1.setText("35");
        TextView s2 = dialog.findViewById(R.id.secs02);
        s2.setText("35");
        TextView s3 = dialog.findViewById(R.id.secs03);
        s3.setText("35");
        TextView s4 = dialog.findViewById(R.id.secs04);
        s4.setText("35");
        TextView s5 = dialog.findViewById(R.id.secs05);
        s5.setText("35");
        TextView s6 = dialog.findViewById(R.id.secs06);
        s6.setText("35");
        TextView s7 = dialog.findViewById(R.id.secs07);
        s7.setText("35");
        TextView s8 = dialog.findViewById(R.id.secs08);
        s8.setText("35");
        TextView s9 = dialog.findViewById(R.id.secs09);
        s9.setText("35");
        TextView s10 = dialog.findViewById(R.id.secs10);
        s10.setText("35");

        // All fifteen row containers are looked up, but only rows 11 to 15 are used, for hiding.
        LinearLayout layout01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE removes the unused rows from layout space, unlike INVISIBLE, so the dialog shows
        // exactly the ten rows filled above without blank gaps.
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();

    }
}
