/*
 * Shows a dialog that lists this workout's eight exercises. Each row gets its name, an animated
 * GIF from assets and a fixed 20-second label, and the spare rows of the shared layout are hidden.
 * All the work happens in the constructor, which ends by showing the dialog, so the caller does
 * not need to keep the object.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10;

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

public class DialogInfoClases6Nivel1Entreno10 {

    /**
     * The context is used both to build the dialog and to open every asset, so it must be able to
     * host a dialog and reach the app's assets.
     */
    public DialogInfoClases6Nivel1Entreno10(Context context) {

        final Dialog dialog = new Dialog(context);
        // No title bar and a transparent window background, so only the layout's own shape shows.
        // Cancelable, so the back key dismisses it as well as the close icon.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout has fifteen exercise rows; the code below fills eight of them.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // The close icon only dismisses the dialog and touches no other state.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.trx_06);

        // Each GIF block loads the whole asset into memory, gives the bytes to the view, then
        // starts the animation. A missing or unreadable asset throws an IOException that is
        // ignored, so that row just shows no animation. The asset names and their order match the
        // activity's exercise rows.
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        // The eighth and last animated row; rows nine to fifteen get no GIF.
        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView)dialog.findViewById(R.id.secs01)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("20");

        // All fifteen rows are looked up. The first eight get no click handlers here, and the
        // other seven are fetched only so they can be hidden.
        LinearLayout layout01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout02= dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = dialog.findViewById(R.id.layoutEjer15);

        // This workout only has eight exercises
        layout09.setVisibility(View.GONE);
        // GONE rather than INVISIBLE, so the hidden rows take up no space in the dialog.
        layout10.setVisibility(View.GONE);
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);


        // Shown only after every row is filled and the spare rows are hidden, so the dialog opens
        // with its final content.
        dialog.show();

    }

}
