/*
 * Builds and immediately shows a dialog listing the ten exercises of this workout. Each row gets a
 * name from string resources, an animated GIF read from the app's assets, and a duration of 45
 * seconds. All the work happens inside the constructor, so callers just write `new` and keep no
 * reference. The dialog stays open until the user closes or cancels it. The layout holds fifteen
 * exercise rows, so the five unused ones are hidden.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9;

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
 * Has no fields and no methods besides the constructor. Constructing it is the whole action, and
 * the object is not needed afterwards.
 */
public class DialogInfoClases5Nivel3Entreno9 {
    public DialogInfoClases5Nivel3Entreno9(Context context) {
        // Custom Alert Dialog
        final Dialog dialog = new Dialog(context);
        // Removing the title must be requested before setContentView, which is why it comes first.
        // Android throws if a window feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog, in addition to the close button.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Close Button
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. Any paused state in the screen that opened it is left as
                // it was.
                dialog.dismiss();
            }
        });

        // Each text slot's string resource matches the GIF file loaded for the same index below:
        // text03 gets z78 and gif03 loads z78.gif. Keeping both lists in the same order keeps each
        // name beside its animation.
        TextView texto01 = (TextView) dialog.findViewById(R.id.text01);
        texto01.setText(R.string.z11);
        TextView texto02 = (TextView) dialog.findViewById(R.id.text02);
        texto02.setText(R.string.z15);
        TextView texto03 = (TextView) dialog.findViewById(R.id.text03);
        texto03.setText(R.string.z78);
        TextView texto04 = (TextView) dialog.findViewById(R.id.text04);
        texto04.setText(R.string.z01);
        TextView texto05 = (TextView) dialog.findViewById(R.id.text05);
        texto05.setText(R.string.z38);
        TextView texto06 = (TextView) dialog.findViewById(R.id.text06);
        texto06.setText(R.string.z73);
        TextView texto07 = (TextView) dialog.findViewById(R.id.text07);
        texto07.setText(R.string.z102);
        TextView texto08 = (TextView) dialog.findViewById(R.id.text08);
        texto08.setText(R.string.z37);
        TextView texto09 = (TextView) dialog.findViewById(R.id.text09);
        texto09.setText(R.string.z32);
        TextView texto10 = (TextView) dialog.findViewById(R.id.text10);
        texto10.setText(R.string.z64);

        // Each GIF is read fully into memory through IOUtils and handed to the view as bytes. If
        // an asset is missing or unreadable, the IOException is swallowed: that row shows no
        // animation and the remaining rows still load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        // All ten rows show the literal "45". This is the same value Pause_15 counts down from,
        // but the two are separate literals, so changing one does not change the other.
        TextView texto11 = (TextView) dialog.findViewById(R.id.secs01);
        texto11.setText("45");
        TextView texto12 = (TextView) dialog.findViewById(R.id.secs02);
        texto12.setText("45");
        TextView texto13 = (TextView) dialog.findViewById(R.id.secs03);
        texto13.setText("45");
        TextView texto14 = (TextView) dialog.findViewById(R.id.secs04);
        texto14.setText("45");
        TextView texto15 = (TextView) dialog.findViewById(R.id.secs05);
        texto15.setText("45");
        TextView texto16 = (TextView) dialog.findViewById(R.id.secs06);
        texto16.setText("45");
        TextView texto17 = (TextView) dialog.findViewById(R.id.secs07);
        texto17.setText("45");
        TextView texto18 = (TextView) dialog.findViewById(R.id.secs08);
        texto18.setText("45");
        TextView texto19 = (TextView) dialog.findViewById(R.id.secs09);
        texto19.setText("45");
        TextView texto20 = (TextView) dialog.findViewById(R.id.secs10);
        texto20.setText("45");

        // The layout provides fifteen exercise rows, but only ten are filled above. Rows 11 to 15
        // are set to GONE so they take no space, rather than showing empty slots.
        final LinearLayout linearLayout01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        final LinearLayout linearLayout02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        final LinearLayout linearLayout03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        final LinearLayout linearLayout04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout linearLayout05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout linearLayout06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout linearLayout07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout linearLayout08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout linearLayout09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout linearLayout10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout linearLayout11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout linearLayout12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout linearLayout13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout linearLayout14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout linearLayout15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);
        linearLayout11.setVisibility(View.GONE);
        linearLayout12.setVisibility(View.GONE);
        linearLayout13.setVisibility(View.GONE);
        linearLayout14.setVisibility(View.GONE);
        linearLayout15.setVisibility(View.GONE);

        // show comes last, so the dialog appears already filled and with its animations started.
        dialog.show();
    }
}
