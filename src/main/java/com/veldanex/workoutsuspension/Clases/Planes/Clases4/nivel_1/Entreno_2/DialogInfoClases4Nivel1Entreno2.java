/*
 * Builds and immediately shows a borderless dialog listing the ten items of this workout. Each row
 * pairs a string resource with an animated GIF read from the app assets under the same base name
 * (z88 text with z88.gif, and so on), plus a seconds label. All the work happens in the
 * constructor, so callers only create an instance and drop the reference, and the dialog stays on
 * screen until it is dismissed. The shared layout offers fifteen rows, and the last five are
 * hidden so only the ten filled rows appear.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2;

import android.app.Dialog;
import android.content.Context;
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
 * Holds no state; an instance exists only to run the constructor, which builds and shows the
 * dialog.
 */
public class DialogInfoClases4Nivel1Entreno2 {

    public DialogInfoClases4Nivel1Entreno2(Context context) {
        // Declared final so the anonymous close listener below can capture it.
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added, so this order must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The close icon only dismisses the dialog; setCancelable(true) above also lets the back
        // key dismiss it.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z88);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z64);

        // Each GIF block reads the whole asset into memory and hands the bytes to its view before
        // starting the animation. An IOException, such as a missing asset, is ignored and leaves
        // that view empty, while later rows still load because every block has its own try.
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            InputStream stream = context.getAssets().open("z88.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            InputStream stream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            InputStream stream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            InputStream stream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            InputStream stream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            InputStream stream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            InputStream stream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            InputStream stream = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            InputStream stream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream stream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignore) {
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

        // Fifteen row containers are looked up so the unused ones can be hidden. Rows 1 to 10 keep
        // the layout's visibility, and every one of them was given the same fixed "35" seconds
        // label above.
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

        // GONE rather than INVISIBLE removes rows 11 to 15 from the layout pass, so no blank space
        // is left below the tenth row.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last so the dialog appears already filled in; the constructor then returns
        // while the dialog stays open.
        dialog.show();
    }
}
