/*
 * Builds and immediately shows a popup that lists the ten exercises of this routine, each row
 * holding a name, an animated GIF and a fixed time. All the work happens inside the constructor,
 * so a caller only writes new DialogInfoClases5Nivel1Entreno2(context) and keeps no reference.
 * Each row is filled from one key: the same key names the string resource and the asset file, so
 * text01 and gif01 both use z11. The shared layout has fifteen rows, and the five past the tenth
 * are hidden before the dialog is shown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2;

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
 * Holds no fields; the class is used only for what its constructor does, which is to build and
 * show the dialog.
 */
public class DialogInfoClases5Nivel1Entreno2 {

    /**
     * The context must be able to host a window, such as an Activity, because the Dialog is
     * created on it and shown at the end. The same context supplies the AssetManager that reads
     * the GIF files.
     */
    public DialogInfoClases5Nivel1Entreno2(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The platform requires the no-title request before setContentView; calling it later
        // throws at runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the background
        // drawn by the layout itself shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Besides this close icon, the dialog can also be dismissed with back or an outside touch,
        // because it was made cancelable above.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // These ten keys set the order of the routine. The GIF blocks below use the same keys in
        // the same positions, so changing one row means changing both its text and its asset name.
        TextView ejer1 = dialog.findViewById(R.id.text01);
        ejer1.setText(R.string.z11);

        TextView ejer2 = dialog.findViewById(R.id.text02);
        ejer2.setText(R.string.z15);

        TextView ejer3 = dialog.findViewById(R.id.text03);
        ejer3.setText(R.string.z78);

        TextView ejer4 = dialog.findViewById(R.id.text04);
        ejer4.setText(R.string.z01);

        TextView ejer5 = dialog.findViewById(R.id.text05);
        ejer5.setText(R.string.z38);

        TextView ejer6 = dialog.findViewById(R.id.text06);
        ejer6.setText(R.string.z73);

        TextView ejer7 = dialog.findViewById(R.id.text07);
        ejer7.setText(R.string.z102);

        TextView ejer8 = dialog.findViewById(R.id.text08);
        ejer8.setText(R.string.z37);

        TextView ejer9 = dialog.findViewById(R.id.text09);
        ejer9.setText(R.string.z32);

        TextView ejer10 = dialog.findViewById(R.id.text10);
        ejer10.setText(R.string.z64);

        // Ejer 1
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        // Each block reads the whole asset into memory and passes the bytes to the GifImageView.
        // If an IOException occurs, for example for a missing file, only that slot has no
        // animation and the other rows still load.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 2
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        byte[] bytes2;
        try {
            bytes2 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 3
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        byte[] bytes3;
        try {
            bytes3 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 4
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        byte[] bytes4;
        try {
            bytes4 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 5
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        byte[] bytes5;
        try {
            bytes5 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 6
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        byte[] bytes6;
        try {
            bytes6 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 7
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        byte[] bytes7;
        try {
            bytes7 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 8
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        byte[] bytes8;
        try {
            bytes8 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 9
        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        byte[] bytes9;
        try {
            bytes9 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView9.setBytes(bytes9);
            gifImageView9.startAnimation();
        } catch (IOException e) {
        }

        // Ejer 10
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        byte[] bytes10;
        try {
            bytes10 = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        // segundos
        TextView secs1 = dialog.findViewById(R.id.secs01);
        // Each row shows the same literal 35 as text; this class does not compute it from any
        // timer.
        secs1.setText("35");
        TextView secs2 = dialog.findViewById(R.id.secs02);
        secs2.setText("35");
        TextView secs3 = dialog.findViewById(R.id.secs03);
        secs3.setText("35");
        TextView secs4 = dialog.findViewById(R.id.secs04);
        secs4.setText("35");
        TextView secs5 = dialog.findViewById(R.id.secs05);
        secs5.setText("35");
        TextView secs6 = dialog.findViewById(R.id.secs06);
        secs6.setText("35");
        TextView secs7 = dialog.findViewById(R.id.secs07);
        secs7.setText("35");
        TextView secs8 = dialog.findViewById(R.id.secs08);
        secs8.setText("35");
        TextView secs9 = dialog.findViewById(R.id.secs09);
        secs9.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        // Ejercicios

        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        // Rows one to ten are looked up but keep the visibility set in the layout; only rows
        // eleven to fifteen are changed below.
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

        // GONE, unlike INVISIBLE, takes these rows out of layout measurement, so no blank space is
        // left where the unused rows would be.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last, so every text, GIF and visibility change is already applied
        // when it first draws.
        dialog.show();
    }
}
