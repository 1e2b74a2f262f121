/*
 * Builds and shows a dialog listing the eight exercises of this workout. Each row gets a name
 * string, an animated GIF read from the app's assets, and a fixed seconds label, and rows nine to
 * fifteen of the shared layout are hidden. All the work happens in the constructor, which ends by
 * showing the dialog, so a caller only has to create an instance. The user closes it with the
 * close icon, the back key or a touch outside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10;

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

public class DialogInfoClases6Nivel3Entreno10 {

    /**
     * Creating an instance is enough, because nothing is kept or returned once the dialog is
     * shown. Pause_15 passes itself as context, and the Dialog attaches its window to that
     * context.
     */
    public DialogInfoClases6Nivel3Entreno10(Context context) {

        final Dialog dialog = new Dialog(context);

        // Window features must be requested before setContentView, because Android rejects feature
        // changes once the content is set; this removes the default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and a touch outside also dismiss the dialog, alongside the close icon wired
        // below.
        dialog.setCancelable(true);
        // A colour of 0x00000000 has zero alpha, so the default dialog frame is invisible and only
        // the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row texts follow the workout's order, and each row's string key matches the GIF asset
        // loaded for the same row below, e.g. row one uses trx_11 and trx_11.gif. Rows seven and
        // eight, trx_05 and trx_06, are the names Pause_15 speaks for the left arrow and for the
        // exercise that follows it.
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

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory and handed to the GIF view as bytes. If the file
        // cannot be opened or read, the IOException is dropped, so that row shows no animation
        // while the other rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        // The eighth and last filled row follows the same load-then-animate pattern as the rows
        // above.
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the literal 20. The value is not read from preferences or from any
        // timer.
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

        // The layout provides fifteen exercise rows, and this workout fills only the first eight,
        // whose views are set above.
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

        // This workout has eight exercises; hide the remaining rows.
        layoutEjer09.setVisibility(View.GONE);
        // GONE rather than INVISIBLE makes the hidden rows take no space, so the list ends right
        // after row eight.
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last, after every view is filled, so it never appears half
        // populated.
        dialog.show();
    }
}
