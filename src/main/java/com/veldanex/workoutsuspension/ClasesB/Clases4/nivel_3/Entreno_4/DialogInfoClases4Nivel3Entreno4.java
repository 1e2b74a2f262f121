/*
 * Shows a title-less, cancelable dialog listing the eight exercises of this workout. Each row gets
 * a name from string resources, an animated GIF read from the app's assets and a fixed 20-second
 * duration. The constructor does all the work: it inflates the layout, wires the close icon to
 * dismiss, fills rows 1–8, hides rows 9–15 and then shows the dialog. Callers only construct it
 * with a Context and keep no reference to it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4;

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

public class DialogInfoClases4Nivel3Entreno4 {
    public DialogInfoClases4Nivel3Entreno4(Context context) {

        // Declared final because the close icon's anonymous listener captures it to call dismiss.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before every findViewById below, since lookups on a dialog with no content
        // view return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // EJERCICIOS

        TextView text01 = dialog.findViewById(R.id.text01);
        // Row n's name must match row n's GIF asset below (trx_17 with trx_17.gif, and so on), so
        // reordering one list means reordering the other the same way.
        text01.setText(R.string.trx_17);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_09);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_03);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_18);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_13);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_12);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_19);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_10);

        // GIFS

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array and then handed to the view. If the asset is
        // missing or unreadable, the IOException skips setBytes and startAnimation for that row
        // only, and the dialog still opens.
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gif01.setBytes(filebytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gif02.setBytes(filebytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif03.setBytes(filebytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gif04.setBytes(filebytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gif05.setBytes(filebytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gif06.setBytes(filebytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_19.gif"));
            gif07.setBytes(filebytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] filebytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gif08.setBytes(filebytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // SEGUNDOS

        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Durations are literal display text, the same "20" in all eight rows; nothing here
        // computes them.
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

        // LAYOUT EJERCICIOS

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

        // GONE rather than INVISIBLE, so the unused rows take no space and the list ends after row
        // 8.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Called last, so the dialog appears only after every row is filled and the unused ones
        // are hidden.
        dialog.show();
    }
}
