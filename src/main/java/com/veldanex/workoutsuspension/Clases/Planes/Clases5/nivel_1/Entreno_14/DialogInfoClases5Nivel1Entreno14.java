/*
 * Builds and immediately shows a cancelable, untitled dialog listing fifteen exercise rows from a
 * fixed layout, and does all of its work inside the constructor. Each row n pairs a label textNN,
 * an animated image gifNN and a count field secsNN. The label's string resource and the GIF asset
 * share one name, so row 1 uses R.string.z78 with "z78.gif". Labels are set first, then every GIF
 * is read from the app assets and started, then every count is set to "35", and only then is the
 * dialog shown. No state is kept on the instance; the dialog stays reachable only through the
 * close-button listener.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14;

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
 * Holds no fields, so creating an instance is the whole use: the constructor shows the dialog as a
 * side effect.
 */
public class DialogInfoClases5Nivel1Entreno14 {

    /**
     * The Context c supplies both the dialog's window and the asset manager used for the GIFs, so
     * it must be a context that can host a dialog window.
     */
    public DialogInfoClases5Nivel1Entreno14(Context c) {
        final Dialog dialog = new Dialog(c);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout. An id it lacks gives null, and the call
        // that follows throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final local dialog, which is why that variable is final.
        // Tapping the close image dismisses the dialog, in addition to the back-key cancel allowed
        // by setCancelable(true).
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Labels fill rows 1 to 15 in order, and a resource can repeat: z78 is used for rows 1, 8
        // and 9, and z45 for rows 5 and 13.
        TextView textView01 = (TextView) dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z78);
        TextView textView02 = (TextView) dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z39);
        TextView textView03 = (TextView) dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z51);
        TextView textView04 = (TextView) dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z12);
        TextView textView05 = (TextView) dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z45);
        TextView textView06 = (TextView) dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z11);
        TextView textView07 = (TextView) dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z15);
        TextView textView08 = (TextView) dialog.findViewById(R.id.text08);
        textView08.setText(R.string.z78);
        TextView textView09 = (TextView) dialog.findViewById(R.id.text09);
        textView09.setText(R.string.z78);
        TextView textView10 = (TextView) dialog.findViewById(R.id.text10);
        textView10.setText(R.string.z38);
        TextView textView11 = (TextView) dialog.findViewById(R.id.text11);
        textView11.setText(R.string.z22);
        TextView textView12 = (TextView) dialog.findViewById(R.id.text12);
        textView12.setText(R.string.z74);
        TextView textView13 = (TextView) dialog.findViewById(R.id.text13);
        textView13.setText(R.string.z45);
        TextView textView14 = (TextView) dialog.findViewById(R.id.text14);
        textView14.setText(R.string.z33);
        TextView textView15 = (TextView) dialog.findViewById(R.id.text15);
        textView15.setText(R.string.z79);

        //region gifs
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each block reads the whole asset into a byte array, hands it to the view and then starts
        // playback, so the view animates the bytes just given. An IOException from opening or
        // reading the asset is caught and dropped. A missing file therefore leaves only that row
        // without an animation, and the remaining rows still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(c.getAssets().open("z39.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(c.getAssets().open("z51.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(c.getAssets().open("z12.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(c.getAssets().open("z45.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(c.getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            // Rows 8 and 9 read "z78.gif" again to match their labels. Each row reads its own copy
            // of the bytes rather than sharing row 1's array.
            byte[] bytes08 = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(c.getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(c.getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(c.getAssets().open("z74.gif"));
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            // Row 13 repeats z45 from row 5, which keeps the image name in step with that row's
            // label.
            byte[] bytes13 = IOUtils.toByteArray(c.getAssets().open("z45.gif"));
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(c.getAssets().open("z33.gif"));
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            // This last GIF row follows the same pairing as the others: the asset name z79 matches
            // the label resource set on text15.
            byte[] bytes15 = IOUtils.toByteArray(c.getAssets().open("z79.gif"));
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException ex) {}
        //endregion

        TextView textView01secs = (TextView) dialog.findViewById(R.id.secs01);
        // All fifteen count fields get the same literal "35". It is set as plain text rather than
        // from a resource, so changing one row's value means editing that row's own line here.
        textView01secs.setText("35");
        TextView textView02secs = (TextView) dialog.findViewById(R.id.secs02);
        textView02secs.setText("35");
        TextView textView03secs = (TextView) dialog.findViewById(R.id.secs03);
        textView03secs.setText("35");
        TextView textView04secs = (TextView) dialog.findViewById(R.id.secs04);
        textView04secs.setText("35");
        TextView textView05secs = (TextView) dialog.findViewById(R.id.secs05);
        textView05secs.setText("35");
        TextView textView06secs = (TextView) dialog.findViewById(R.id.secs06);
        textView06secs.setText("35");
        TextView textView07secs = (TextView) dialog.findViewById(R.id.secs07);
        textView07secs.setText("35");
        TextView textView08secs = (TextView) dialog.findViewById(R.id.secs08);
        textView08secs.setText("35");
        TextView textView09secs = (TextView) dialog.findViewById(R.id.secs09);
        textView09secs.setText("35");
        TextView textView10secs = (TextView) dialog.findViewById(R.id.secs10);
        textView10secs.setText("35");
        TextView textView11secs = (TextView) dialog.findViewById(R.id.secs11);
        textView11secs.setText("35");
        TextView textView12secs = (TextView) dialog.findViewById(R.id.secs12);
        textView12secs.setText("35");
        TextView textView13secs = (TextView) dialog.findViewById(R.id.secs13);
        textView13secs.setText("35");
        TextView textView14secs = (TextView) dialog.findViewById(R.id.secs14);
        textView14secs.setText("35");
        TextView textView15secs = (TextView) dialog.findViewById(R.id.secs15);
        textView15secs.setText("35");

        // show() runs last, so the dialog appears with every label, GIF and count already filled
        // in.
        dialog.show();
    }
}
