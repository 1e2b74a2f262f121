/*
 * Builds and at once shows a dialog that lists the eight exercises of this workout. Each row pairs
 * a name string, an animated GIF read from the app assets and a fixed seconds label. All the work
 * happens in the constructor. It inflates a shared layout with room for fifteen rows, fills rows
 * one to eight in the same order for names, GIFs and seconds, and then hides the unused rows.
 * Callers only construct it and need not keep the instance, because the dialog is reachable
 * through its window and its close listener.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8;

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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases6Nivel1Entreno8 {

    public DialogInfoClases6Nivel1Entreno8(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature is requested before setContentView, because Android only accepts
        // window features before any content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets a back press or an outside tap dismiss the dialog, as well as the
        // close icon.
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible.
        // requireNonNull makes a missing window fail here with a NullPointerException instead of
        // somewhere later.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The listener captures the final local dialog, which is why it is declared final.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Rows are filled in a fixed order that the GIF and seconds blocks below repeat: row 1
        // uses trx_11, row 2 trx_15, and so on until row 8 uses trx_06. Changing a row means
        // changing its text, its GIF file and its seconds together.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);



        // Each GIF asset is read whole into a byte array, handed to its view and started. Each row
        // catches its own IOException, so an asset that can't be opened or read leaves only that
        // row without animation while the other rows and the dialog still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the same fixed text of 25; the value is not computed from any timer.
        TextView textView01 = dialog.findViewById(R.id.secs01);
        textView01.setText("25");
        TextView textView02 = dialog.findViewById(R.id.secs02);
        textView02.setText("25");
        TextView textView03 = dialog.findViewById(R.id.secs03);
        textView03.setText("25");
        TextView textView04 = dialog.findViewById(R.id.secs04);
        textView04.setText("25");
        TextView textView05 = dialog.findViewById(R.id.secs05);
        textView05.setText("25");
        TextView textView06 = dialog.findViewById(R.id.secs06);
        textView06.setText("25");
        TextView textView07 = dialog.findViewById(R.id.secs07);
        textView07.setText("25");
        TextView textView08 = dialog.findViewById(R.id.secs08);
        textView08.setText("25");


        // The layout defines fifteen row containers; the last seven are looked up only so they can
        // be hidden below.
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


        // Rows 9 to 15 are hidden, so only the eight rows set up above show.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);


        // show is called last, after every view is filled, so the dialog first appears fully
        // populated.
        dialog.show();

    }
}
