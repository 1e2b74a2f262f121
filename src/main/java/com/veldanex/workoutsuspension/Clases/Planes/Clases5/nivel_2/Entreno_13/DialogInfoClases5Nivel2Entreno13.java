/*
 * Builds and immediately shows a borderless dialog that lists ten exercises. Each row gets a text
 * label, an animated GIF loaded from the app's assets and a fixed "40" duration, and the layout's
 * five spare rows are hidden. All the work happens in the constructor, so a caller only has to
 * create an instance with a Context whose assets hold the GIFs. The instance keeps no state and
 * need not be stored. The pause screen's previous-exercise and upcoming-exercise labels use the
 * same string resources as rows nine and ten here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13;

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

public class DialogInfoClases5Nivel2Entreno13 {


    /**
     * The dialog is created, filled and shown before the constructor returns. The local Dialog is
     * captured by the close listener, so dismissing still works after the constructor has ended.
     */
    public DialogInfoClases5Nivel2Entreno13(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView on Android, which is why
        // this call comes before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key close the dialog as well as the close icon wired below.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The views are looked up on the dialog rather than the context because they live in the
        // dialog's content layout, and the lookup only works after setContentView has run.
        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each of the ten label slots gets a string resource by id, and the resource order here
        // sets the on-screen order of the exercises.
        TextView text_ejercicio_01 = dialog.findViewById(R.id.text01);
        text_ejercicio_01.setText(R.string.z11);
        TextView text_ejercicio_02 = dialog.findViewById(R.id.text02);
        text_ejercicio_02.setText(R.string.z15);
        TextView text_ejercicio_03 = dialog.findViewById(R.id.text03);
        text_ejercicio_03.setText(R.string.z23);
        TextView text_ejercicio_04 = dialog.findViewById(R.id.text04);
        text_ejercicio_04.setText(R.string.z59);
        TextView text_ejercicio_05 = dialog.findViewById(R.id.text05);
        text_ejercicio_05.setText(R.string.z38);
        TextView text_ejercicio_06 = dialog.findViewById(R.id.text06);
        text_ejercicio_06.setText(R.string.z28);
        TextView text_ejercicio_07 = dialog.findViewById(R.id.text07);
        text_ejercicio_07.setText(R.string.z102);
        TextView text_ejercicio_08 = dialog.findViewById(R.id.text08);
        text_ejercicio_08.setText(R.string.z37);
        TextView text_ejercicio_09 = dialog.findViewById(R.id.text09);
        text_ejercicio_09.setText(R.string.z89);
        TextView text_ejercicio_10 = dialog.findViewById(R.id.text10);
        text_ejercicio_10.setText(R.string.z55);

        // Each GIF slot opens the asset whose file name matches the string resource used for the
        // same row (z11 for row one, z15 for row two, and so on). It copies the whole stream into
        // a byte array, hands the bytes to the view and starts the animation.
        GifImageView gifImageView_01 = dialog.findViewById(R.id.gif01);
        // If an asset is missing or unreadable, the IOException is swallowed. That row keeps an
        // empty GIF view, while the remaining rows and the dialog still load.
        try {
            InputStream inputStream_01 = context.getAssets().open("z11.gif");
            byte[] bytes_01 = IOUtils.toByteArray(inputStream_01);
            gifImageView_01.setBytes(bytes_01);
            gifImageView_01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream_02 = context.getAssets().open("z15.gif");
            byte[] bytes_02 = IOUtils.toByteArray(inputStream_02);
            gifImageView_02.setBytes(bytes_02);
            gifImageView_02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream_03 = context.getAssets().open("z23.gif");
            byte[] bytes_03 = IOUtils.toByteArray(inputStream_03);
            gifImageView_03.setBytes(bytes_03);
            gifImageView_03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream_04 = context.getAssets().open("z59.gif");
            byte[] bytes_04 = IOUtils.toByteArray(inputStream_04);
            gifImageView_04.setBytes(bytes_04);
            gifImageView_04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream_05 = context.getAssets().open("z38.gif");
            byte[] bytes_05 = IOUtils.toByteArray(inputStream_05);
            gifImageView_05.setBytes(bytes_05);
            gifImageView_05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream_06 = context.getAssets().open("z28.gif");
            byte[] bytes_06 = IOUtils.toByteArray(inputStream_06);
            gifImageView_06.setBytes(bytes_06);
            gifImageView_06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream_07 = context.getAssets().open("z102.gif");
            byte[] bytes_07 = IOUtils.toByteArray(inputStream_07);
            gifImageView_07.setBytes(bytes_07);
            gifImageView_07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream_08 = context.getAssets().open("z37.gif");
            byte[] bytes_08 = IOUtils.toByteArray(inputStream_08);
            gifImageView_08.setBytes(bytes_08);
            gifImageView_08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream_09 = context.getAssets().open("z89.gif");
            byte[] bytes_09 = IOUtils.toByteArray(inputStream_09);
            gifImageView_09.setBytes(bytes_09);
            gifImageView_09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView_10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream_10 = context.getAssets().open("z55.gif");
            byte[] bytes_10 = IOUtils.toByteArray(inputStream_10);
            gifImageView_10.setBytes(bytes_10);
            gifImageView_10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same literal "40", the value Pause_15 parses as its countdown length
        // in seconds.
        TextView secs_01 = dialog.findViewById(R.id.secs01);
        secs_01.setText("40");
        TextView secs_02 = dialog.findViewById(R.id.secs02);
        secs_02.setText("40");
        TextView secs_03 = dialog.findViewById(R.id.secs03);
        secs_03.setText("40");
        TextView secs_04 = dialog.findViewById(R.id.secs04);
        secs_04.setText("40");
        TextView secs_05 = dialog.findViewById(R.id.secs05);
        secs_05.setText("40");
        TextView secs_06 = dialog.findViewById(R.id.secs06);
        secs_06.setText("40");
        TextView secs_07 = dialog.findViewById(R.id.secs07);
        secs_07.setText("40");
        TextView secs_08 = dialog.findViewById(R.id.secs08);
        secs_08.setText("40");
        TextView secs_09 = dialog.findViewById(R.id.secs09);
        secs_09.setText("40");
        TextView secs_10 = dialog.findViewById(R.id.secs10);
        secs_10.setText("40");

        // The layout provides fifteen exercise rows. All fifteen are looked up, but only rows
        // eleven to fifteen are changed, and only to hide them.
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

        // GONE rather than INVISIBLE, so the hidden rows take no space and the list ends after row
        // ten.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last, after every label and GIF has been set. The asset reads above
        // run on the calling thread before this point.
        dialog.show();
    }

}
