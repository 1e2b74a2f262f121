/*
 * Builds and shows a cancelable, borderless dialog that lists this routine's exercises. Each of
 * the first eight rows gets a name string, a GIF animated from the app's assets and a "40"
 * duration label, and rows nine to fifteen of the layout are hidden. All work happens in the
 * constructor, so creating an instance is enough to display it, and Pause_15 keeps no reference to
 * it. Pause_15 opens it from its info button after pausing its countdown, and closing the dialog
 * does not resume that countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3;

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
 * Has nothing but the constructor; the dialog stays reachable only through its own window and the
 * close listener that captures it.
 */
public class DialogInfoClases9Nivel3 {

    /**
     * The context both hosts the dialog window and supplies the assets, so it must be one that can
     * show a window, such as the activity Pause_15 passes in.
     */
    public DialogInfoClases9Nivel3(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own shapes and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout; if one is missing, findViewById
        // returns null and the next call on that view throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides this button, the dialog also closes on Back or a tap outside because
                // setCancelable(true) is set above.
                dialog.dismiss();
            }
        });
        // ctd de ejercicios #######################################################################
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // The eight name, GIF and time views are matched by number, so row n uses text0n, gif0n
        // and secs0n together.
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);


        // All eight rows show the same string resource, so each row differs only by its position.
        text01.setText(R.string.trx_01);
        text02.setText(R.string.trx_01);
        text03.setText(R.string.trx_01);
        text04.setText(R.string.trx_01);
        text05.setText(R.string.trx_01);
        text06.setText(R.string.trx_01);
        text07.setText(R.string.trx_01);
        text08.setText(R.string.trx_01);

        // GIF #####################################################################################
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // Each row reads the whole asset into its own byte array with IOUtils.toByteArray. If
            // the asset cannot be opened, the exception is swallowed, that view is left without an
            // image, and the remaining rows and the dialog still appear.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        // tiempo ##################################################################################
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);

        // Durations are plain text in seconds and are not computed; every visible row shows 40.
        secs01.setText("40");
        secs02.setText("40");
        secs03.setText("40");
        secs04.setText("40");
        secs05.setText("40");
        secs06.setText("40");
        secs07.setText("40");
        secs08.setText("40");
        // cantidad de layout visible ##############################################################
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE, so the hidden rows take no space and the list ends after row
        // eight. Changing the exercise count means changing this block and the name, GIF and time
        // blocks together.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last so that every view is already filled and every hidden row is
        // already gone when it appears.
        dialog.show();
    }
}
