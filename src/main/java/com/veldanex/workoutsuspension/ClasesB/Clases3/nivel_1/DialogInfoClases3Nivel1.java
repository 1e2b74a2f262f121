/*
 * Builds and immediately shows a pop-up that lists eight exercises, each with a title string, a
 * looping GIF read from the app's assets and the seconds text "25". The layout it inflates holds
 * fifteen exercise rows, so rows nine to fifteen are hidden. The pop-up is not returned or stored
 * anywhere. It stays open until the close icon or the back key dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1;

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
 * Creating an instance is the whole use: the constructor does all the work. The object holds no
 * fields, so nothing from it outlives the dialog it shows.
 */
public class DialogInfoClases3Nivel1 {
    /**
     * The context must be able to reach the app's assets, because every GIF is opened through it.
     * Each call creates a separate dialog, so two quick calls put two dialogs on screen.
     */
    public DialogInfoClases3Nivel1(Context activity) {

        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of the layout being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key dismisses the dialog as well as the close icon.
        dialog.setCancelable(true);
        // The window's default background is replaced with a transparent one, so only what the
        // layout draws itself is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every ID looked up below must exist in this layout. A missing one yields null, and the
        // cast-and-call that follows then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Titulos
        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.trx_06);

        //GIF
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each block reads its whole asset into a byte array, hands it to the view and starts it.
        // A failed open or read is swallowed, so that one view stays empty and the blocks after it
        // still run. The asset names follow the same order as the titles above: text0N pairs with
        // gif0N. Reordering either list without the other mismatches titles and animations.
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(activity.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) { }


        //Secs
        ((TextView) dialog.findViewById(R.id.secs01)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("25");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("25");


        //Invisible para ejercicios que no necesito para clases con nivel 1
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
        // Only rows nine to fifteen are set to GONE, so they take no space. Rows one to eight keep
        // the eight titles, GIFs and second counts filled in above.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // The dialog is shown last, so it appears with every row already filled and hidden.
        dialog.show();
    }
}
