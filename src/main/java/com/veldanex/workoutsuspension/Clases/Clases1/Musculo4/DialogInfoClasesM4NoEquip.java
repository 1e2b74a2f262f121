/*
 * Builds and shows a dialog that lists the fifteen exercises of this routine. Each row gets a name
 * from string resources, an animated GIF read from the app's assets and a fixed "40" seconds
 * label. All of the work happens inside the constructor: the layout is inflated, the close view is
 * wired, the rows are filled in order, and show() is called last. The pause screens open it from
 * their info button after setting their own isPaused flag, so their countdown stays stopped once
 * the dialog closes.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4;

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

public class DialogInfoClasesM4NoEquip {


    /**
     * Needs a context that can host a dialog window; Pause_10 and Pause_11 pass their activity.
     * The created object keeps no fields, so callers can drop it: the dialog stays alive through
     * show() and goes away on dismiss.
     */
    public DialogInfoClasesM4NoEquip(Context context){
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be changed once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own background show, instead of
        // the default dialog frame.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close control is an ImageView in the layout. Tapping it only dismisses the dialog,
        // and back or an outside tap does the same because the dialog is cancelable.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves the calling screen's state alone; that screen's countdown
                // resumes only when the user presses its continuar view.
                dialog.dismiss();
            }
        });


        ((TextView) dialog.findViewById(R.id.text01)).setText( R.string.z20);
        ((TextView) dialog.findViewById(R.id.text02)).setText( R.string.z24);
        ((TextView) dialog.findViewById(R.id.text03)).setText( R.string.z25);
        ((TextView) dialog.findViewById(R.id.text04)).setText( R.string.z26);
        ((TextView) dialog.findViewById(R.id.text05)).setText( R.string.z27);
        ((TextView) dialog.findViewById(R.id.text06)).setText( R.string.z29);
        ((TextView) dialog.findViewById(R.id.text07)).setText( R.string.z30);
        ((TextView) dialog.findViewById(R.id.text08)).setText( R.string.z31);
        ((TextView) dialog.findViewById(R.id.text09)).setText( R.string.z35);
        ((TextView) dialog.findViewById(R.id.text10)).setText( R.string.z36);
        ((TextView) dialog.findViewById(R.id.text11)).setText( R.string.z39);
        ((TextView) dialog.findViewById(R.id.text12)).setText( R.string.z45);
        ((TextView) dialog.findViewById(R.id.text13)).setText( R.string.z46);
        ((TextView) dialog.findViewById(R.id.text14)).setText( R.string.z47);
        ((TextView) dialog.findViewById(R.id.text15)).setText( R.string.z70);


        // Every GIF row follows the same pattern: the whole asset is read into a byte array,
        // handed to the GifImageView and started. The asset name matches the string id of the same
        // row: row 1 shows R.string.z20 with z20.gif, and row 15 shows z70 with z70.gif.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each row has its own try, so a missing or unreadable asset leaves only that view without
        // animation, and the later rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z20.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z24.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z25.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z26.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z27.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z29.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z30.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z31.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z35.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z36.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z46.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z47.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {}

        // Row fifteen is the last one; each row index ties together the views textNN, gifNN and
        // secsNN.
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {}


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


        // show() comes after every view has been filled, so the dialog first appears with all rows
        // already set.
        dialog.show();

    }
}
