/*
 * Builds and shows a dialog listing the eight exercises of this workout, each with its name, an
 * animated GIF and a duration label of 20. The constructor does all the work: it inflates the info
 * layout, fills rows one to eight in a fixed order, and loads each row's GIF from the app assets.
 * It then hides the unused rows nine to fifteen and shows the dialog. No reference to the dialog
 * is kept, so creating the object is the whole call, and the close icon dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3;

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

/**
 * Holds no state and exists only to run its constructor, so callers write new
 * DialogInfoClases6Nivel1Entreno3(context) and discard the result.
 */
public class DialogInfoClases6Nivel1Entreno3 {

    /**
     * The context must be able to host a window, such as the calling activity, because it both
     * creates the Dialog and opens the GIF assets.
     */
    public DialogInfoClases6Nivel1Entreno3(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView, since window features can no
        // longer be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shapes show without
        // the default dialog frame around them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Closing only dismisses the dialog and does nothing to the caller, so a workout screen
        // that paused to open it stays paused afterwards.
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are filled in workout order: trx_11, trx_15, trx_02, trx_01, trx_03, trx_04,
        // trx_05, trx_06. The GIF files below use the same names in the same order, so moving a
        // text row means moving its GIF and label as well.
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

        //Gif
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the view and starts its animation. If the asset cannot be opened or read, the
        // IOException is swallowed, so only that row's image stays empty and the rest of the
        // dialog still builds.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        InputStream inputStream2 = null;
        try {
            inputStream2 = context.getAssets().open("trx_15.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        InputStream inputStream3 = null;
        try {
            inputStream3 = context.getAssets().open("trx_02.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        InputStream inputStream4 = null;
        try {
            inputStream4 = context.getAssets().open("trx_01.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        InputStream inputStream5 = null;
        try {
            inputStream5 = context.getAssets().open("trx_03.gif");
            byte[] bytes5 = IOUtils.toByteArray(inputStream5);
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        InputStream inputStream6 = null;
        try {
            inputStream6 = context.getAssets().open("trx_04.gif");
            byte[] bytes6 = IOUtils.toByteArray(inputStream6);
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        InputStream inputStream7 = null;
        try {
            inputStream7 = context.getAssets().open("trx_05.gif");
            byte[] bytes7 = IOUtils.toByteArray(inputStream7);
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        //Gif
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        InputStream inputStream8 = null;
        try {
            // The eighth row's GIF is trx_06.gif, the same asset Pause_15 shows during its
            // countdown.
            inputStream8 = context.getAssets().open("trx_06.gif");
            byte[] bytes8 = IOUtils.toByteArray(inputStream8);
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        // Every visible row shows 20 as its duration text; the value is a fixed string and is not
        // read from any timer.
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

        // The layout holds fifteen exercise rows; only the first eight stay visible, since rows 9
        // to 15 are hidden below.
        LinearLayout layout01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 9 to 15 are hidden with GONE so they take no space, leaving only the eight filled
        // rows.
        layout15.setVisibility(View.GONE);
        layout09.setVisibility(View.GONE);
        layout10.setVisibility(View.GONE);
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);

        // show is called last, so the dialog appears with rows one to eight filled and the others
        // already gone; setCancelable(true) also lets the back key dismiss it.
        dialog.show();

    }
}
