/*
 * Builds and shows a modal info dialog that lists the exercises of one workout. Each of ten rows
 * gets a label from string resources, an animated GIF read from the app's assets and a fixed
 * seconds value, and the layout's rows 11 to 15 are hidden. The constructor does all the work and
 * ends by showing the dialog, so callers create it only for that effect and keep no reference. The
 * close icon is the only listener added, and it dismisses the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9;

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
 * Holds no fields: the Dialog and every view live only as locals of the constructor and its
 * listener, so each new instance builds and shows a separate dialog.
 */
public class DialogInfoClases5Nivel1Entreno9 {

    /**
     * Needs a Context that can host a window, such as an Activity. The GIF assets are read through
     * this same context, and each call shows another dialog even if one is already open.
     */
    public DialogInfoClases5Nivel1Entreno9(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, so the layout fills the
        // window with no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also closes the dialog, not just the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawn shape show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog local so it can dismiss that same dialog.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row labels follow a fixed exercise order. Row n's text and row n's GIF asset use the
        // same name, so trx_11 in row 1 pairs with trx_11.gif. Changing the order on one side
        // means changing it on the other.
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
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        final GifImageView gif1 = dialog.findViewById(R.id.gif01);
        // The whole GIF is read into a byte array before it is handed to the view. If the asset is
        // missing or unreadable, the IOException is ignored and that row stays without an
        // animation while the other rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif4.setBytes(bytes);
            gif4.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif5.setBytes(bytes);
            gif5.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif6.setBytes(bytes);
            gif6.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif7.setBytes(bytes);
            gif7.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif8.setBytes(bytes);
            gif8.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif9.setBytes(bytes);
            gif9.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // All ten rows get the same literal "35" as plain text; the value is not tied to any
        // timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        // The shared layout has 15 exercise rows, and only the first ten are filled above.
        LinearLayout layoutEjer1 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer2 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer3 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer4 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer5 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer6 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer7 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer8 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer9 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE, so rows 11 to 15 take no space and the dialog shrinks to the
        // ten filled rows.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every view is filled, so the dialog appears with its full content at
        // once.
        dialog.show();
    }
}
