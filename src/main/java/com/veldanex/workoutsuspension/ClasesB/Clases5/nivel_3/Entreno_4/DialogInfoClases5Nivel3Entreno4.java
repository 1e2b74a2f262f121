/*
 * Builds and shows a borderless dialog listing eight exercises of one workout, all from its
 * constructor. Each of rows one to eight gets a title from string resources, an animated GIF read
 * from the app's assets, and a fixed "20" in its seconds field. The layout holds fifteen exercise
 * rows, so rows nine to fifteen are hidden. Creating an instance is the whole use: the dialog is
 * shown before the constructor returns and no reference to it is kept, so a caller has nothing
 * further to call.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4;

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

import org.apache.commons.io.IOUtils;

public class DialogInfoClases5Nivel3Entreno4 {

    public DialogInfoClases5Nivel3Entreno4(Context context) {

        // The dialog is final so the close listener can capture and dismiss it.
        // requestWindowFeature has to run before setContentView, which the platform enforces. The
        // transparent window background lets the layout draw its own edges.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable, the dialog can also be dismissed with the back key, not only with the
        // close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text slot N pairs with gif slot N below and must name the same exercise: text01 gets
        // trx_17 while gif01 plays trx_17.gif, and so on down to text08 with trx_10. Changing an
        // exercise means changing both the string id and the asset file name.
        TextView x01 = dialog.findViewById(R.id.text01);
        x01.setText(R.string.trx_17);
        TextView x02 = dialog.findViewById(R.id.text02);
        x02.setText(R.string.trx_09);
        TextView x03 = dialog.findViewById(R.id.text03);
        x03.setText(R.string.trx_03);
        TextView x04 = dialog.findViewById(R.id.text04);
        x04.setText(R.string.trx_18);
        TextView x05 = dialog.findViewById(R.id.text05);
        x05.setText(R.string.trx_13);
        TextView x06 = dialog.findViewById(R.id.text06);
        x06.setText(R.string.trx_12);
        TextView x07 = dialog.findViewById(R.id.text07);
        x07.setText(R.string.trx_19);
        TextView x08 = dialog.findViewById(R.id.text08);
        x08.setText(R.string.trx_10);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The asset is read fully into a byte array before being handed to the view. Each row has
        // its own try, so an IOException while opening or reading one file leaves only that row
        // without animation; the other rows and the dialog still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("trx_19.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        // The seconds fields take literal text rather than a resource, and it is the same 20 for
        // all eight rows.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("20");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        // All fifteen row containers are looked up, but only rows nine to fifteen are changed.
        // Rows one to eight keep whatever visibility the layout gives them.
        LinearLayout l01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout l02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout l03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout l04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout l05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout l06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout l07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout l08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout l09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout l10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout l11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout l12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout l13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout l14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout l15 = dialog.findViewById(R.id.layoutEjer15);

        l09.setVisibility(View.GONE);
        l10.setVisibility(View.GONE);
        l11.setVisibility(View.GONE);
        l12.setVisibility(View.GONE);
        l13.setVisibility(View.GONE);
        l14.setVisibility(View.GONE);
        l15.setVisibility(View.GONE);

        // show() runs last, after every view has been filled, so the dialog appears already
        // complete.
        dialog.show();

    }
}
