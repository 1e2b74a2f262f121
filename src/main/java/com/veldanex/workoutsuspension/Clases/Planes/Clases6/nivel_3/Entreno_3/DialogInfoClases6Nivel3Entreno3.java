/*
 * Builds and shows a one-off info dialog that lists eight exercise rows. Each row has a text
 * label, an animated GIF read from the app assets and a fixed "20" seconds value. All the work
 * happens in the constructor: it inflates the shared layout and wires the close icon. It then
 * fills rows one to eight in matching order, pairing string resource zNN with asset zNN.gif, and
 * hides the unused rows nine to fifteen before showing the dialog. Nothing is stored on the
 * instance, so callers construct it and drop the reference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3;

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
 * Used only for its constructor's side effect; the instance holds no fields and exposes no
 * methods.
 */
public class DialogInfoClases6Nivel3Entreno3 {

    /**
     * The context must be able to host a Dialog and supply assets; the dialog closes through the
     * close icon or, since it is cancelable, through the back key.
     */
    public DialogInfoClases6Nivel3Entreno3(final Context context){

        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because window features can no longer be requested once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout has fifteen exercise slots, and every findViewById below depends on this call
        // coming first; otherwise the lookups return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled by index: textNN, gifNN and secsNN with the same NN belong to one
        // exercise, so changing an exercise means changing its string id, asset name and time
        // together.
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

        GifImageView gif1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // The whole GIF file is read into memory because GifImageView takes its source as a
            // byte array; if the asset cannot be read, the IOException is caught and this row
            // keeps its text but shows no animation.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            // Set the byte array as the source for the GifImageView
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            // Set the byte array as the source for the GifImageView
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            // Set the byte array as the source for the GifImageView
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            // Set the byte array as the source for the GifImageView
            gif4.setBytes(bytes);
            gif4.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            // Set the byte array as the source for the GifImageView
            gif5.setBytes(bytes);
            gif5.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            // Set the byte array as the source for the GifImageView
            gif6.setBytes(bytes);
            gif6.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            // Set the byte array as the source for the GifImageView
            gif7.setBytes(bytes);
            gif7.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            // Set the byte array as the source for the GifImageView
            gif8.setBytes(bytes);
            gif8.startAnimation();
        } catch (IOException e) {
        }

        // Every exercise gets the same literal 20 seconds; these values are display text only and
        // are not read back by any timer here.
        TextView s1 = dialog.findViewById(R.id.secs01);
        s1.setText("20");

        TextView s2 = dialog.findViewById(R.id.secs02);
        s2.setText("20");

        TextView s3 = dialog.findViewById(R.id.secs03);
        s3.setText("20");

        TextView s4 = dialog.findViewById(R.id.secs04);
        s4.setText("20");

        TextView s5 = dialog.findViewById(R.id.secs05);
        s5.setText("20");

        TextView s6 = dialog.findViewById(R.id.secs06);
        s6.setText("20");

        TextView s7 = dialog.findViewById(R.id.secs07);
        s7.setText("20");

        TextView s8 = dialog.findViewById(R.id.secs08);
        s8.setText("20");

        // All fifteen row containers are looked up, but only the last seven are changed, because
        // eight rows are filled above.
        LinearLayout layoutEjer1 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer2 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer3 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer4 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer5 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer6 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer7 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer8 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer9 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE, so the hidden rows take no space and the dialog's height
        // covers only the eight filled rows.
        layoutEjer9.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every row is set up; nothing after this call changes the views.
        dialog.show();
    }
}
