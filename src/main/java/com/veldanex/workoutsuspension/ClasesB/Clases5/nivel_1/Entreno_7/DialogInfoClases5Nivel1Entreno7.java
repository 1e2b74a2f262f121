/*
 * Builds and shows a dialog that lists the ten exercises of this workout. Each row gets a name
 * from a string resource, an animated GIF read from the app assets, and a fixed "35" seconds
 * label. Rows of the shared layout that this workout does not use are hidden. All of the work
 * happens in the constructor, which ends with show(), so creating an instance is enough to display
 * the dialog and the caller keeps no reference to it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7;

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
 * Has no fields. The dialog lives on through its window and the close listener created in the
 * constructor.
 */
public class DialogInfoClases5Nivel1Entreno7 {

    /**
     * Pause_15 passes itself as the context. The dialog needs an activity context to attach its
     * window, and the same context supplies the assets for the GIFs.
     */
    public DialogInfoClases5Nivel1Entreno7(Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own shape instead of sitting on
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only closes the dialog. Nothing in the calling screen is resumed here, so a
                // countdown that was paused before opening stays paused.
                dialog.dismiss();
            }
        });

        // Rows are filled by index, and text0N, gif0N and secs0N with the same N describe one
        // exercise. Row 1, for example, pairs R.string.trx_11 with trx_11.gif, so changing an
        // exercise means editing all three in step.
        TextView ejerc01 = dialog.findViewById(R.id.text01);
        ejerc01.setText(R.string.trx_11);
        TextView ejerc02 = dialog.findViewById(R.id.text02);
        ejerc02.setText(R.string.trx_15);
        TextView ejerc03 = dialog.findViewById(R.id.text03);
        ejerc03.setText(R.string.trx_07);
        TextView ejerc04 = dialog.findViewById(R.id.text04);
        ejerc04.setText(R.string.trx_03);
        TextView ejerc05 = dialog.findViewById(R.id.text05);
        ejerc05.setText(R.string.trx_18);
        TextView ejerc06 = dialog.findViewById(R.id.text06);
        ejerc06.setText(R.string.trx_13);
        TextView ejerc07 = dialog.findViewById(R.id.text07);
        ejerc07.setText(R.string.trx_12);
        TextView ejerc08 = dialog.findViewById(R.id.text08);
        ejerc08.setText(R.string.trx_21);
        TextView ejerc09 = dialog.findViewById(R.id.text09);
        ejerc09.setText(R.string.trx_14);
        TextView ejerc10 = dialog.findViewById(R.id.text10);
        ejerc10.setText(R.string.trx_22);

        // GifImageView takes raw bytes through setBytes, so the whole asset is read into memory
        // first. If the file is missing or unreadable, the IOException is caught and only this row
        // shows no animation. The remaining rows still load because each block has its own try.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        InputStream gif01Stream;
        try {
            // The asset name must match the string resource used for the same row above, or the
            // row shows one exercise's name with another's animation.
            gif01Stream = context.getAssets().open("trx_11.gif");
            byte[] gif01Bytes = org.apache.commons.io.IOUtils.toByteArray(gif01Stream);
            gif01.setBytes(gif01Bytes);
            gif01.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        InputStream gif02Stream;
        try {
            gif02Stream = context.getAssets().open("trx_15.gif");
            byte[] gif02Bytes = org.apache.commons.io.IOUtils.toByteArray(gif02Stream);
            gif02.setBytes(gif02Bytes);
            gif02.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        InputStream gif03Stream;
        try {
            gif03Stream = context.getAssets().open("trx_07.gif");
            byte[] gif03Bytes = org.apache.commons.io.IOUtils.toByteArray(gif03Stream);
            gif03.setBytes(gif03Bytes);
            gif03.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        InputStream gif04Stream;
        try {
            gif04Stream = context.getAssets().open("trx_03.gif");
            byte[] gif04Bytes = org.apache.commons.io.IOUtils.toByteArray(gif04Stream);
            gif04.setBytes(gif04Bytes);
            gif04.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        InputStream gif05Stream;
        try {
            gif05Stream = context.getAssets().open("trx_18.gif");
            byte[] gif05Bytes = org.apache.commons.io.IOUtils.toByteArray(gif05Stream);
            gif05.setBytes(gif05Bytes);
            gif05.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        InputStream gif06Stream;
        try {
            gif06Stream = context.getAssets().open("trx_13.gif");
            byte[] gif06Bytes = org.apache.commons.io.IOUtils.toByteArray(gif06Stream);
            gif06.setBytes(gif06Bytes);
            gif06.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        InputStream gif07Stream;
        try {
            gif07Stream = context.getAssets().open("trx_12.gif");
            byte[] gif07Bytes = org.apache.commons.io.IOUtils.toByteArray(gif07Stream);
            gif07.setBytes(gif07Bytes);
            gif07.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        InputStream gif08Stream;
        try {
            gif08Stream = context.getAssets().open("trx_21.gif");
            byte[] gif08Bytes = org.apache.commons.io.IOUtils.toByteArray(gif08Stream);
            gif08.setBytes(gif08Bytes);
            gif08.startAnimation();

        } catch (IOException e1) {
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        InputStream gif09Stream;
        try {
            gif09Stream = context.getAssets().open("trx_14.gif");
            byte[] gif09Bytes = org.apache.commons.io.IOUtils.toByteArray(gif09Stream);
            gif09.setBytes(gif09Bytes);
            gif09.startAnimation();

        } catch (IOException e1) {
        }

        // Last filled row. Rows 11 to 15 get no text or GIF because they are hidden further down.
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        InputStream gif10Stream;
        try {
            gif10Stream = context.getAssets().open("trx_22.gif");
            byte[] gif10Bytes = org.apache.commons.io.IOUtils.toByteArray(gif10Stream);
            gif10.setBytes(gif10Bytes);
            gif10.startAnimation();

        } catch (IOException e1) {
        }

        // "35" is literal text and is not tied to any timer. Pause_15 counts its rest with its own
        // 40-second duration, so changing an exercise time here changes only the label.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        // The shared layout has fifteen exercise rows. This workout fills ten, so rows 11 to 15
        // are hidden below.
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
        // Only rows 11 to 15 are changed after lookup. Rows 1 to 10 keep whatever visibility the
        // layout gives them.
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are hidden, so only the ten filled rows show.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // Called last, so every text, GIF and hidden row is already set when the dialog first
        // appears. The GIF animations were started earlier, before the dialog became visible.
        dialog.show();
    }
}
