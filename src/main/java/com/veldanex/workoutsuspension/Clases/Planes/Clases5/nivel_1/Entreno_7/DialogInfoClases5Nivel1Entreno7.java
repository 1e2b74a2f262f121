/*
 * Builds and shows a dialog that lists the ten exercises of this workout, one row each with a name
 * from string resources, a looping GIF read from the app's assets and a seconds label. Everything
 * happens in the constructor, which ends by calling show, so a caller only needs to construct it.
 * Each row uses one key for both its string and its GIF file, as in z11 and z11.gif, so changing
 * an exercise means changing both. The shared layout has fifteen rows and the last five are
 * hidden.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7;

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
 * Holds no fields; the dialog lives on only through its views and the close listener that
 * reference it.
 */
public class DialogInfoClases5Nivel1Entreno7 {
    public DialogInfoClases5Nivel1Entreno7(Context context) {
        // Declared final so the close listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, so this call has to come
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is one way out; because setCancelable(true) was set above, the back key
        // also dismisses the dialog.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Text views text01 to text10 map in order to rows one to ten, so the string keys here
        // must stay in the same order as the GIF file names further down.
        final TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        final TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        final TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z32);

        final TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z38);

        final TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z39);

        final TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z43);

        final TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z49);

        final TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z74);

        final TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z75);

        final TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z99);

        // Each GIF is read fully into a byte array with IOUtils and handed to the view before its
        // animation starts. An IOException is caught with an empty handler, so a missing asset
        // leaves that one view blank while the other rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        InputStream bgif1 = null;
        try {
            // Asset names are relative to the root of the assets folder; z11.gif pairs with the
            // z11 string shown on text01.
            bgif1 = context.getAssets().open("z11.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif1);
            gif01.setBytes(imageData1);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        InputStream bgif2 = null;
        try {
            // Each block reuses the name imageData1, which is local to its own try block, so the
            // names do not clash.
            bgif2 = context.getAssets().open("z15.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif2);
            gif02.setBytes(imageData1);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        InputStream bgif3 = null;
        try {
            bgif3 = context.getAssets().open("z32.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif3);
            gif03.setBytes(imageData1);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        InputStream bgif4 = null;
        try {
            bgif4 = context.getAssets().open("z38.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif4);
            gif04.setBytes(imageData1);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        InputStream bgif5 = null;
        try {
            bgif5 = context.getAssets().open("z39.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif5);
            gif05.setBytes(imageData1);
            gif05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        InputStream bgif6 = null;
        try {
            bgif6 = context.getAssets().open("z43.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif6);
            gif06.setBytes(imageData1);
            gif06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        InputStream bgif7 = null;
        try {
            bgif7 = context.getAssets().open("z49.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif7);
            gif07.setBytes(imageData1);
            gif07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        InputStream bgif8 = null;
        try {
            bgif8 = context.getAssets().open("z74.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif8);
            gif08.setBytes(imageData1);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        InputStream bgif9 = null;
        try {
            bgif9 = context.getAssets().open("z75.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif9);
            gif09.setBytes(imageData1);
            gif09.startAnimation();
        } catch (IOException ex) {

        }


        // Row ten is filled like the others.
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        InputStream bgif10 = null;
        try {
            bgif10 = context.getAssets().open("z99.gif");
            byte[] imageData1 = IOUtils.toByteArray(bgif10);
            gif10.setBytes(imageData1);
            gif10.startAnimation();
        } catch (IOException ex) {

        }

        // Every row shows the same fixed text, 35, written as a literal rather than derived from
        // any exercise data.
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

        // All fifteen row containers of the shared layout are looked up, although only five of
        // them are changed below.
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

        // Only rows 11 to 15 are hidden. Rows 1 to 10 keep the visibility the layout
        // gives them.
        layoutEjer15.setVisibility(View.GONE);
        // The order of these calls does not matter; View.GONE also takes the rows out of the
        // layout, so the list closes up with no gaps.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // Shown only after every view is filled, so the dialog never appears half populated; it
        // belongs to the context passed in, which for the pause screen is that activity.
        dialog.show();
    }
}
