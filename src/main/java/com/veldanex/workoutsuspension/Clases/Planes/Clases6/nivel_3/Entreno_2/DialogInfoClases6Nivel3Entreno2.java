/*
 * Builds and immediately shows a modal summary of a ten-exercise session. Each of ten rows gets an
 * exercise name from a string resource, an animated GIF loaded from an asset file of the same
 * name, and a fixed "45" seconds label. The shared layout has fifteen exercise rows, and the last
 * five are hidden. All the work happens in the constructor, so creating an instance is enough to
 * display the dialog; the object keeps no state of its own.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2;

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

public class DialogInfoClases6Nivel3Entreno2 {

    /**
     * The context must be able to host a dialog; Pause_15 passes itself. Nothing is returned and
     * no reference is kept, so the caller can only trigger the display. The dialog is cancelable,
     * so back or an outside tap also dismisses it.
     */
    public DialogInfoClases6Nivel3Entreno2(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own frame instead of the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before the findViewById calls below; until then the dialog
        // has no views and every lookup would return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        GifImageView gif10 = dialog.findViewById(R.id.gif10);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z64);



        // Each GIF is read fully into a byte array and handed to GifImageView. Each asset has its
        // own try block, so a missing or unreadable file leaves only that row without animation
        // and the remaining rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same 45-second duration, the same value Pause_15 parses for its
        // countdown.
        String str01 = "45";
        ((TextView) dialog.findViewById(R.id.secs01)).setText(str01);
        String str02 = "45";
        ((TextView) dialog.findViewById(R.id.secs02)).setText(str02);
        String str03 = "45";
        ((TextView) dialog.findViewById(R.id.secs03)).setText(str03);
        String str04 = "45";
        ((TextView) dialog.findViewById(R.id.secs04)).setText(str04);
        String str05 = "45";
        ((TextView) dialog.findViewById(R.id.secs05)).setText(str05);
        String str06 = "45";
        ((TextView) dialog.findViewById(R.id.secs06)).setText(str06);
        String str07 = "45";
        ((TextView) dialog.findViewById(R.id.secs07)).setText(str07);
        String str08 = "45";
        ((TextView) dialog.findViewById(R.id.secs08)).setText(str08);
        String str09 = "45";
        ((TextView) dialog.findViewById(R.id.secs09)).setText(str09);
        String str10 = "45";
        ((TextView) dialog.findViewById(R.id.secs10)).setText(str10);


        // The layout offers fifteen rows, but this session lists ten. Rows 11–15 are looked up
        // only to be hidden, and GONE also removes the space they would take.
        LinearLayout ejer01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout ejer02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout ejer03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout ejer04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout ejer05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout ejer06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout ejer07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout ejer08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout ejer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout ejer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout ejer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout ejer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout ejer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout ejer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout ejer15 = dialog.findViewById(R.id.layoutEjer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // The dialog is shown last, so it appears with every row already filled in.
        dialog.show();
    }
}
