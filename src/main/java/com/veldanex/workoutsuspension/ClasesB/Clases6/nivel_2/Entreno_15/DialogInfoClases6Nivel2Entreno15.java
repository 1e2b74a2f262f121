/*
 * Builds and shows a dialog with fifteen rows. Each row has a text resource, an animated GIF read
 * from the app's assets, and a seconds label. All the work happens in the constructor, in a fixed
 * order: create the dialog, set the window up, inflate the layout, fill the rows, then show it. No
 * fields are kept, so nothing outlives the call except the dialog and its close listener. A GIF
 * that fails to load is skipped silently, and every other row still appears.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15;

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
 * Has no methods or fields; constructing an instance is the only way to display the dialog.
 */
public class DialogInfoClases6Nivel2Entreno15 {
    /**
     * The context must be able to host a window, such as an Activity, because it is used both to
     * build the Dialog and to open the asset files.
     */
    public DialogInfoClases6Nivel2Entreno15(final Context c) {
        
        // Declared final so the anonymous close listener below can capture it.
        final Dialog dialog = new Dialog(c);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show, without
        // the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define every id looked up below: buttonCerrar, text01 to text15, gif01
        // to gif15 and secs01 to secs15. If one is missing, findViewById returns null and the next
        // call on it throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing is the only action on this button; because the dialog is cancelable, the back
        // key also closes it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView textView01 = dialog.findViewById(R.id.text01);
        // Each row's text resource and GIF asset share the same number. For example, row 3 uses
        // trx_17 as both the string and trx_17.gif, so keep the two in step when editing a row.
        textView01.setText(R.string.trx_01);

        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_02);

        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.trx_17);

        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_07);

        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_20);

        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_11);

        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_15);

        TextView textView08 = dialog.findViewById(R.id.text08);
        // Some exercises repeat. trx_02 appears in rows 2 and 8, trx_01 in rows 1 and 9, trx_20 in
        // rows 5 and 13, and trx_07 in rows 4 and 14.
        textView08.setText(R.string.trx_02);

        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.trx_01);

        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_03);

        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.trx_22);

        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.trx_04);

        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.trx_20);

        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.trx_07);

        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.trx_05);

        final GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);

        // The whole GIF is read into a byte array before it reaches the view. If the asset is
        // missing or unreadable, setBytes and startAnimation are skipped and that view stays
        // empty.
        try {
            byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("trx_01.gif"));
            gifImageView01.setBytes(bytes01);
            // Animation starts now, before the dialog is shown, so it is already running when the
            // dialog appears.
            gifImageView01.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);

        try {
            byte[] bytes02 = IOUtils.toByteArray(c.getAssets().open("trx_02.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);

        try {
            byte[] bytes03 = IOUtils.toByteArray(c.getAssets().open("trx_17.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);

        try {
            byte[] bytes04 = IOUtils.toByteArray(c.getAssets().open("trx_07.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);

        try {
            byte[] bytes05 = IOUtils.toByteArray(c.getAssets().open("trx_20.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);

        try {
            byte[] bytes06 = IOUtils.toByteArray(c.getAssets().open("trx_11.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);

        try {
            byte[] bytes07 = IOUtils.toByteArray(c.getAssets().open("trx_15.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);

        try {
            // Same asset as row 2, but it is read and decoded again into a separate array rather
            // than shared with gifImageView02.
            byte[] bytes08 = IOUtils.toByteArray(c.getAssets().open("trx_02.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);

        try {
            // Re-reads trx_01.gif for row 9, duplicating the load done for row 1.
            byte[] bytes09 = IOUtils.toByteArray(c.getAssets().open("trx_01.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);

        try {
            byte[] bytes10 = IOUtils.toByteArray(c.getAssets().open("trx_03.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);

        try {
            byte[] bytes11 = IOUtils.toByteArray(c.getAssets().open("trx_22.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);

        try {
            byte[] bytes12 = IOUtils.toByteArray(c.getAssets().open("trx_04.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);

        try {
            // Row 13 loads trx_20.gif again, matching row 5.
            byte[] bytes13 = IOUtils.toByteArray(c.getAssets().open("trx_20.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);

        try {
            // Row 14 loads trx_07.gif again, matching row 4.
            byte[] bytes14 = IOUtils.toByteArray(c.getAssets().open("trx_07.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();

        } catch (IOException ignored) { }

        final GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);

        try {
            byte[] bytes15 = IOUtils.toByteArray(c.getAssets().open("trx_05.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();

        } catch (IOException ignored) { }

        // The seconds labels take literal strings rather than resources, and every row is set to
        // "40". Changing one row's duration means editing its literal here.
        TextView textView01s = dialog.findViewById(R.id.secs01);
        textView01s.setText("40");

        TextView textView02s = dialog.findViewById(R.id.secs02);
        textView02s.setText("40");

        TextView textView03s = dialog.findViewById(R.id.secs03);
        textView03s.setText("40");

        TextView textView04s = dialog.findViewById(R.id.secs04);
        textView04s.setText("40");

        TextView textView05s = dialog.findViewById(R.id.secs05);
        textView05s.setText("40");

        TextView textView06s = dialog.findViewById(R.id.secs06);
        textView06s.setText("40");

        TextView textView07s = dialog.findViewById(R.id.secs07);
        textView07s.setText("40");

        TextView textView08s = dialog.findViewById(R.id.secs08);
        textView08s.setText("40");

        TextView textView09s = dialog.findViewById(R.id.secs09);
        textView09s.setText("40");

        TextView textView10s = dialog.findViewById(R.id.secs10);
        textView10s.setText("40");

        TextView textView11s = dialog.findViewById(R.id.secs11);
        textView11s.setText("40");

        TextView textView12s = dialog.findViewById(R.id.secs12);
        textView12s.setText("40");

        TextView textView13s = dialog.findViewById(R.id.secs13);
        textView13s.setText("40");

        TextView textView14s = dialog.findViewById(R.id.secs14);
        textView14s.setText("40");

        TextView textView15s = dialog.findViewById(R.id.secs15);
        // The last seconds label, matching row 15's trx_05 text and GIF.
        textView15s.setText("40");

        // Called only after every view is filled, so the dialog never appears half populated.
        dialog.show();
    }
}
