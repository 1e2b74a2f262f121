/*
 * Builds and shows a cancelable, title-less dialog that lists ten exercises. Each row gets a
 * string resource, an animated GIF read from the app assets under a matching name, and the fixed
 * text "45". All the work happens in the constructor, so creating an instance is enough to show
 * the dialog and the caller need not keep the reference. The layout has fifteen rows, and rows 11
 * to 15 are hidden so that only the ten filled rows appear. The close image only dismisses the
 * dialog and leaves the caller's state alone.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7;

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

public class DialogInfoClases5Nivel3Entreno7 {

    /**
     * The context is used both to build the dialog and to open asset files; Pause_15 passes
     * itself, an activity, which a dialog window needs in order to show.
     */
    public DialogInfoClases5Nivel3Entreno7(Context context){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Clears the default window background so that only the layout's own drawing shows around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The content view must be set before any findViewById call below, or every lookup returns
        // null and the first setText throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only hides this dialog; it does not resume anything in the screen that opened
        // it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Rows 1 to 10 get trx_11, trx_15, trx_07, trx_03, trx_18, trx_13, trx_12, trx_21, trx_14
        // and trx_22, in that order. The GIF file names below follow the same order, so changing
        // one list means changing the other to keep each label with its animation.
        TextView text01;
        text01 = (TextView)dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02;
        text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03;
        text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_07);

        TextView text04;
        text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_03);

        TextView text05;
        text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_18);

        TextView text06;
        text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_13);

        TextView text07;
        text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_12);

        TextView text08;
        text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_21);

        TextView text09;
        text09 = (TextView)dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_14);

        TextView text10;
        text10 = (TextView)dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_22);

        // Each GIF asset is read fully into a byte array before playback starts. If an asset
        // cannot be opened or read, the IOException skips only that row's animation and the
        // remaining rows still load.
        GifImageView gif01 = (GifImageView)dialog.findViewById(R.id.gif01);
        final GifImageView finalGif01 = gif01;
        try {
            finalGif01.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_11.gif")));
            finalGif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView)dialog.findViewById(R.id.gif02);
        final GifImageView finalGif02 = gif02;
        try {
            finalGif02.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_15.gif")));
            finalGif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView)dialog.findViewById(R.id.gif03);
        final GifImageView finalGif03 = gif03;
        try {
            finalGif03.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_07.gif")));
            finalGif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView)dialog.findViewById(R.id.gif04);
        final GifImageView finalGif04 = gif04;
        try {
            finalGif04.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_03.gif")));
            finalGif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView)dialog.findViewById(R.id.gif05);
        final GifImageView finalGif05 = gif05;
        try {
            finalGif05.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_18.gif")));
            finalGif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView)dialog.findViewById(R.id.gif06);
        final GifImageView finalGif06 = gif06;
        try {
            finalGif06.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_13.gif")));
            finalGif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView)dialog.findViewById(R.id.gif07);
        final GifImageView finalGif07 = gif07;
        try {
            finalGif07.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_12.gif")));
            finalGif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView)dialog.findViewById(R.id.gif08);
        final GifImageView finalGif08 = gif08;
        try {
            finalGif08.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_21.gif")));
            finalGif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = (GifImageView)dialog.findViewById(R.id.gif09);
        final GifImageView finalGif09 = gif09;
        try {
            finalGif09.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_14.gif")));
            finalGif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = (GifImageView)dialog.findViewById(R.id.gif10);
        final GifImageView finalGif10 = gif10;
        try {
            finalGif10.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_22.gif")));
            finalGif10.startAnimation();
        } catch (IOException e) {
        }

        // Every secsNN label gets the literal text "45" rather than a string resource, so all ten
        // rows show the same value.
        TextView secs01;
        secs01 = (TextView)dialog.findViewById(R.id.secs01);
        secs01.setText("45");

        TextView secs02;
        secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("45");

        TextView secs03;
        secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("45");

        TextView secs04;
        secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("45");

        TextView secs05;
        secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("45");

        TextView secs06;
        secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("45");

        TextView secs07;
        secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("45");

        TextView secs08;
        secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("45");

        TextView secs09;
        secs09 = (TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("45");

        TextView secs10;
        secs10 = (TextView)dialog.findViewById(R.id.secs10);
        secs10.setText("45");

        // All fifteen row containers are looked up even though only ten are filled, because the
        // five extra rows must be found in order to hide them.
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

        // Rows 11 to 15 have no text or GIF assigned. Adding an exercise means filling the next
        // row's views and removing its GONE call here.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown last, after every view has been filled, so the dialog appears complete.
        dialog.show();
    }
}
