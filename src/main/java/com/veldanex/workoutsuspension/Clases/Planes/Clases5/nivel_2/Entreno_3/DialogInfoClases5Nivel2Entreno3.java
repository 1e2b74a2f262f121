/*
 * Builds and immediately shows a modal dialog listing the eight exercises of this routine. Each
 * row gets a name string, an animated GIF read from the app's assets, and a fixed seconds label.
 * Rows 9 to 15 of the shared layout are hidden. The dialog needs no further calls from the caller:
 * constructing the object is what displays it, and the close icon or a cancel gesture dismisses
 * it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3;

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

public class DialogInfoClases5Nivel2Entreno3 {

    /**
     * All the work happens in the constructor, so callers just write new
     * DialogInfoClases5Nivel2Entreno3(context) and keep no reference; the context supplies both
     * the dialog's window and the asset manager used for the GIFs.
     */
    public DialogInfoClases5Nivel2Entreno3(Context context) {

        final Dialog dialog;
        dialog = new Dialog(context);
        // No title bar and a transparent window background let the layout draw its own frame;
        // setCancelable(true) lets back or an outside tap dismiss the dialog as well as the close
        // icon.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in order, and each row's name string and the GIF file loaded further
        // down share the same z-code (row 1 is z11 text with z11.gif), so changing one exercise
        // means changing both places.
        TextView ejercicio1 = (TextView) dialog.findViewById(R.id.text01);
        ejercicio1.setText(R.string.z11);

        TextView ejercicio2 = (TextView) dialog.findViewById(R.id.text02);
        ejercicio2.setText(R.string.z15);

        TextView ejercicio3 = (TextView) dialog.findViewById(R.id.text03);
        ejercicio3.setText(R.string.z78);

        TextView ejercicio4 = (TextView) dialog.findViewById(R.id.text04);
        ejercicio4.setText(R.string.z01);

        TextView ejercicio5 = (TextView) dialog.findViewById(R.id.text05);
        ejercicio5.setText(R.string.z38);

        TextView ejercicio6 = (TextView) dialog.findViewById(R.id.text06);
        ejercicio6.setText(R.string.z73);

        TextView ejercicio7 = (TextView) dialog.findViewById(R.id.text07);
        ejercicio7.setText(R.string.z102);

        TextView ejercicio8 = (TextView) dialog.findViewById(R.id.text08);
        ejercicio8.setText(R.string.z37);

        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        // Each GIF is read whole from the assets folder into a byte array before being handed to
        // the view; if a file is missing the IOException is swallowed, that row shows no animation
        // and the later rows still load.
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) { }

        // Every row receives the same fixed "20" as plain text; no timer reads these labels back.
        TextView Secs1 = (TextView) dialog.findViewById(R.id.secs01);
        Secs1.setText(("20"));
        TextView Secs2 = (TextView) dialog.findViewById(R.id.secs02);
        Secs2.setText(("20"));
        TextView Secs3 = (TextView) dialog.findViewById(R.id.secs03);
        Secs3.setText(("20"));
        TextView Secs4 = (TextView) dialog.findViewById(R.id.secs04);
        Secs4.setText(("20"));
        TextView Secs5 = (TextView) dialog.findViewById(R.id.secs05);
        Secs5.setText(("20"));
        TextView Secs6 = (TextView) dialog.findViewById(R.id.secs06);
        Secs6.setText(("20"));
        TextView Secs7 = (TextView) dialog.findViewById(R.id.secs07);
        Secs7.setText(("20"));
        TextView Secs8 = (TextView) dialog.findViewById(R.id.secs08);
        Secs8.setText(("20"));

        // The layout provides fifteen exercise rows and this routine fills eight, so rows 9 to 15
        // are set GONE, which also removes the space they would take in the list.
        LinearLayout layoutEjer1 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer2 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer3 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer4 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer5 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer6 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer7 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer8 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer9 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        layoutEjer9.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);



        // show() comes last so the dialog appears with every row already filled and the unused
        // rows hidden.
        dialog.show();
    }
}
