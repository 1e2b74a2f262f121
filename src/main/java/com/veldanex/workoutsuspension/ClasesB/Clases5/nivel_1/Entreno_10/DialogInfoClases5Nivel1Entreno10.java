/*
 * Builds and shows a title-less dialog that lists the exercises of one workout. The whole job runs
 * in the constructor, which ends by calling show, so creating an instance is the only way to use
 * it, and no reference to the dialog is kept. The close icon dismisses the dialog. Each of eight
 * rows gets a name string, a gif read from assets and started, and a fixed seconds label. Rows
 * nine to fifteen of the shared layout are hidden. The Context passed in must be able to host a
 * Dialog and must supply the gif assets; Pause_15 passes itself as an Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10;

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

public class DialogInfoClases5Nivel1Entreno10 {

    public DialogInfoClases5Nivel1Entreno10(final Context c) {

        final Dialog dialog = new Dialog(c);
        // The title feature must be requested before setContentView, or Android throws. The
        // transparent window background lets the layout's own shape show at the edges instead of
        // the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable means the back key also closes the dialog, not just the close icon
        // wired below.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Closing only dismisses this dialog. Any pause the caller set before opening it stays in
        // place.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are matched by index across three lists: text0n here, gif0n and secs0n below. For
        // example, text01 gets trx_11 and gif01 loads trx_11.gif. Reordering one list without the
        // others pairs names with the wrong animations.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        // Each block reads a whole gif asset into memory and hands the bytes to the view before
        // starting it. If opening or reading throws IOException, that view is left without an
        // animation and the next row is still filled.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = c.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = c.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = c.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = c.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = c.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = c.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = c.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = c.getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        // The seconds are passed as a String. setText with the int 20 would instead be taken as a
        // string resource id.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("20");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        // All fifteen row containers come from the same layout. The generic findViewById lets each
        // be assigned without a cast.
        LinearLayout layoutEjer01  = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02  = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03  = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04  = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05  = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06  = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07  = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08  = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09  = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10  = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11  = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12  = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13  = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14  = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15  = dialog.findViewById(R.id.layoutEjer15);

        // Only the first eight exercises are used in this workout
        {
            // GONE, unlike INVISIBLE, also drops the row's space, so the visible list closes up
            // with no gap after the eighth row.
            layoutEjer09.setVisibility(View.GONE);
            layoutEjer10.setVisibility(View.GONE);
            layoutEjer11.setVisibility(View.GONE);
            layoutEjer12.setVisibility(View.GONE);
            layoutEjer13.setVisibility(View.GONE);
            layoutEjer14.setVisibility(View.GONE);
            layoutEjer15.setVisibility(View.GONE);
        }

        // show comes last so the dialog appears with every row already filled. It returns at once
        // and does not block the caller.
        dialog.show();
    }
}
