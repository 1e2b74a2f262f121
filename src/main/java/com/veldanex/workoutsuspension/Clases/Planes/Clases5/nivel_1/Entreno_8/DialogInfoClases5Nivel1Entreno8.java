/*
 * Builds and immediately shows a dialog that lists the eight exercises of this workout. Each
 * numbered row gets a title string, an animated GIF read from the app assets, and a fixed seconds
 * label, and rows 9 to 15 of the shared layout are hidden. All the work happens in the
 * constructor, so creating an instance is the whole call: the caller supplies only a Context and
 * need not keep the object. The dialog closes through its close image or, because it is
 * cancelable, through the back key.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8;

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
 * Holds no fields; each instance exists only to build and show one dialog during construction.
 */
public class DialogInfoClases5Nivel1Entreno8 {


    /**
     * The index of each text, GIF and seconds view must match, so row n shows the title, animation
     * and time of the same exercise; changing the exercise order means editing the same index in
     * all three blocks.
     */
    public DialogInfoClases5Nivel1Entreno8(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Titles come from string resources, so they follow the device language, while the GIF
        // names below are fixed asset paths that must stay in step with these resource names by
        // hand.
        text01.setText(R.string.z11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        //------Ejercicio Gif---
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory and handed to the GIF view as bytes. If the asset
        // cannot be opened or read, the exception is swallowed and that row simply shows no
        // animation, while the dialog still opens.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        //------Ejercicio Gif---
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        //------Ejercicio Sec---
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row shows the same fixed duration text, "25", rather than a value taken from the
        // workout or from preferences.
        secs01.setText("25");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("25");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("25");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("25");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("25");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("25");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("25");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("25");
        //------Ejercicio Layouts---
        LinearLayout layoutEjer01 = (LinearLayout)dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)dialog.findViewById(R.id.layoutEjer15);

        // Only eight exercises in this workout; hide the remaining rows
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // Showing the dialog is the constructor's last step, so every view is already filled in
        // before it appears.
        dialog.show();
    }
}
