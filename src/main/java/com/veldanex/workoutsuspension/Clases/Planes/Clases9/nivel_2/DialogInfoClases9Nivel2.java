/*
 * Builds and shows a modal info dialog that lists eight exercises of the plan. Each row gets a
 * name string, a fixed "30" seconds label and a looping GIF read from the app's assets. All the
 * work happens in the constructor, so creating an instance is enough to display it; callers keep
 * no reference. The shared layout has fifteen exercise rows, and the ones after the eighth are
 * removed from view so that only the filled rows appear.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Has no fields and no methods besides the constructor. Pause_15 creates it with `new` and
 * discards the object, relying only on the dialog it shows.
 */
public class DialogInfoClases9Nivel2 {
    /**
     * The context hosts the dialog window and provides the assets; Pause_15 passes itself.
     */
    public DialogInfoClases9Nivel2(Context context) {
        final Dialog dialog = new Dialog(context);

        // This must come before setContentView, because a window feature can't be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Nothing holds the dialog after the constructor returns; this listener captures it so
        // that the close icon can still dismiss it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each row is a textNN / secsNN / gifNN triple. The string resource given to textNN and
        // the asset name given to gifNN share one code (z02 with z02.gif here), so a row's name
        // and its animation have to be changed together.
        final TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z02);

        final TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        final TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z52);

        final TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z44);

        final TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z23);

        final TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z38);

        final TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z78);

        final TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z93);

        // Every row shows the same literal 30. This is the same number as the duration Pause_15
        // counts down, not a value read from any setting.
        final TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("30");

        final TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("30");

        final TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("30");

        final TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("30");

        final TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("30");

        final TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("30");

        final TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("30");

        final TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("30");

        // The whole GIF is read into memory and handed to the view as bytes. A missing or
        // unreadable asset raises IOException, which is caught and ignored, so that row simply has
        // no animation while the rest of the dialog still shows.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {

            InputStream inputStream = context.getAssets().open("z02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {

            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {

            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {

            InputStream inputStream = context.getAssets().open("z44.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {

            InputStream inputStream = context.getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {

            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {

            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {

            InputStream inputStream = context.getAssets().open("z93.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();

        } catch (IOException ex) {
        }

        // Oculta las filas de los ejercicios 9 a 15.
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


            // GONE rather than INVISIBLE, so the hidden rows take up no space and the list ends
            // right after the eighth exercise.
            layoutEjer09.setVisibility(View.GONE);

            layoutEjer10.setVisibility(View.GONE);

            layoutEjer11.setVisibility(View.GONE);

            layoutEjer12.setVisibility(View.GONE);

            layoutEjer13.setVisibility(View.GONE);

            layoutEjer14.setVisibility(View.GONE);

            layoutEjer15.setVisibility(View.GONE);
        
        // The dialog is shown only after every row is filled and the spare rows are hidden.
        dialog.show();

    }
}
