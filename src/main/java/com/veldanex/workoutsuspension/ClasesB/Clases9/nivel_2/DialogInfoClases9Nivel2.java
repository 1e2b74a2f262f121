/*
 * Builds and at once shows a dialog listing exercise rows, each filled from the same string
 * resource, the same asset GIF and the same seconds value. All the work happens in the
 * constructor. It inflates the layout and wires the close image, then fills rows 1 to 8 with text,
 * an animated GIF and "30". Last, it hides row containers 9 to 15 and shows the dialog. No
 * reference to the dialog is kept, so a caller only constructs the class and drops the instance,
 * and the dialog lives until it is dismissed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2;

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
 * Has no fields, so creating an instance is its whole use, as Pause_15 does from its info button.
 */
public class DialogInfoClases9Nivel2 {

    /**
     * The context must be one that can host a window, such as the calling Activity, because the
     * Dialog is shown from here; it also supplies the assets that the GIFs are read from.
     */
    public DialogInfoClases9Nivel2(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title must be removed before setContentView, because window features cannot be
        // requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes show without the default
        // dialog background behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close image only dismisses; nothing is reported to the caller, so a Pause_15
        // countdown stays paused after the dialog closes.
        ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Every row label gets R.string.trx_01, so changing one row's exercise means changing its
        // resource id here and, to match, its GIF asset and seconds below.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_01);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_01);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_01);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_01);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_01);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_01);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_01);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each row opens the asset again and reads the whole stream into a byte array before
        // handing it to the view, so trx_01.gif is read eight times. If opening or reading throws
        // IOException, the catch skips setBytes and startAnimation for that row only, and the
        // other rows and the dialog still go ahead.
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {}

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {}

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {}

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {}

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {}

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {}

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {}

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {}

        // The seconds labels are fixed text "30", the same value Pause_15 counts down from;
        // nothing here is derived from a timer.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("30");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("30");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("30");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("30");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("30");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("30");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("30");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("30");

        // All fifteen row containers are looked up so that rows 9 to 15 can be hidden; rows 1 to 8
        // stay in their layout visibility.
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

        // Rows 9 to 15 are hidden, so only rows 1 to 8, whose text, GIF and seconds were filled
        // above, can show.
        layoutEjer15.setVisibility(View.GONE);
        // GONE rather than INVISIBLE removes the rows from layout, so no blank space follows row
        // 8. The order of these seven calls has no effect, since all of them run before the dialog
        // is shown.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // Showing last means the dialog first appears with every row already filled or hidden.
        dialog.show();

    }
}
