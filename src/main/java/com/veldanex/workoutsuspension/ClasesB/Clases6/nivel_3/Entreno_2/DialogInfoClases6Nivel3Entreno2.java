/*
 * Builds and immediately shows a borderless, cancelable dialog that lists the ten exercises of
 * this workout, each with its name, an animated GIF read from the app's assets and a fixed
 * duration of 45 seconds. All the work happens in the constructor, so creating an instance is
 * enough to display the dialog and the caller does not need to keep the reference. Pause_15
 * creates one from its info button after pausing its countdown. The shared layout has fifteen
 * exercise rows, and the last five are hidden because this routine uses only ten.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2;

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

public class DialogInfoClases6Nivel3Entreno2 {

    /**
     * Fills text row N, GIF row N and seconds row N in the same order, so one exercise occupies
     * one visual row; when changing the routine, the string id, the asset name and the row number
     * must move together.
     */
    public DialogInfoClases6Nivel3Entreno2(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; because setCancelable(true) is set, the back
        // key or a touch outside also dismisses it.
        ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The exercise order here is trx_11, trx_15, trx_02, trx_01, then trx_03 through trx_08,
        // so the last row (trx_08) is the exercise Pause_15 prepares for.
        TextView tvEjercicio01 = dialog.findViewById(R.id.text01);
        tvEjercicio01.setText(R.string.trx_11);

        TextView tvEjercicio02 = dialog.findViewById(R.id.text02);
        tvEjercicio02.setText(R.string.trx_15);

        TextView tvEjercicio03 = dialog.findViewById(R.id.text03);
        tvEjercicio03.setText(R.string.trx_02);

        TextView tvEjercicio04 = dialog.findViewById(R.id.text04);
        tvEjercicio04.setText(R.string.trx_01);

        TextView tvEjercicio05 = dialog.findViewById(R.id.text05);
        tvEjercicio05.setText(R.string.trx_03);

        TextView tvEjercicio06 = dialog.findViewById(R.id.text06);
        tvEjercicio06.setText(R.string.trx_04);

        TextView tvEjercicio07 = dialog.findViewById(R.id.text07);
        tvEjercicio07.setText(R.string.trx_05);

        TextView tvEjercicio08 = dialog.findViewById(R.id.text08);
        tvEjercicio08.setText(R.string.trx_06);

        TextView tvEjercicio09 = dialog.findViewById(R.id.text09);
        tvEjercicio09.setText(R.string.trx_07);

        TextView tvEjercicio10 = dialog.findViewById(R.id.text10);
        tvEjercicio10.setText(R.string.trx_08);


        // Each GIF is read in full into a byte array with IOUtils and handed to the GifImageView;
        // the asset file name matches the string id of the same row. If an asset is missing or
        // unreadable, the IOException is caught, that view stays empty, and the remaining rows
        // still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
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

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {

        }


        // The durations are literal text and are not tied to Pause_15's duration value, so
        // changing the workout time means editing both places.
        TextView secs01=(TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("45");
        TextView secs02=(TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("45");
        TextView secs03=(TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("45");
        TextView secs04=(TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("45");
        TextView secs05=(TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("45");
        TextView secs06=(TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("45");
        TextView secs07=(TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("45");
        TextView secs08=(TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("45");
        TextView secs09=(TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("45");
        TextView secs10=(TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("45");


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
        // GONE, not INVISIBLE, so the five unused rows take no space and the dialog shrinks to fit
        // the ten rows in use.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every row is filled, so the dialog never appears half populated.
        dialog.show();

    }

}
