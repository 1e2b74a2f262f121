/*
 * Builds and shows a modal list of the ten exercises in this workout. Each row gets a title
 * string, an animated GIF read from the app assets and a fixed "35" seconds label, and the five
 * extra rows the layout holds are hidden. The constructor does all the work and shows the dialog
 * itself, so callers only create the object and need not keep it. The dialog closes through its
 * close icon, or by back and outside taps since it is cancelable.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1;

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

/**
 * Has no fields or methods; the constructor both builds and shows the dialog, and the only thing
 * left referencing it afterwards is the close listener.
 */
public class DialogInfoClases2Nivel1 {

    public DialogInfoClases2Nivel1(Context context) {
        // Declared final so the close listener created below can dismiss this same dialog.
        final Dialog dialog = new Dialog(context);
        // Android requires the window feature to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Every id below must exist in the inflated layout, because findViewById returns null for
        // a missing id and the later setText or setBytes call would then throw.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        TextView title01 = dialog.findViewById(R.id.text01);
        TextView title02 = dialog.findViewById(R.id.text02);
        TextView title03 = dialog.findViewById(R.id.text03);
        TextView title04 = dialog.findViewById(R.id.text04);
        TextView title05 = dialog.findViewById(R.id.text05);
        TextView title06 = dialog.findViewById(R.id.text06);
        TextView title07 = dialog.findViewById(R.id.text07);
        TextView title08 = dialog.findViewById(R.id.text08);
        TextView title09 = dialog.findViewById(R.id.text09);
        TextView title10 = dialog.findViewById(R.id.text10);

        GifImageView gifView01 = dialog.findViewById(R.id.gif01);
        TextView secs01 = dialog.findViewById(R.id.secs01);

        GifImageView gifView02 = dialog.findViewById(R.id.gif02);
        TextView secs02 = dialog.findViewById(R.id.secs02);

        GifImageView gifView03 = dialog.findViewById(R.id.gif03);
        TextView secs03 = dialog.findViewById(R.id.secs03);

        GifImageView gifView04 = dialog.findViewById(R.id.gif04);
        TextView secs04 = dialog.findViewById(R.id.secs04);

        GifImageView gifView05 = dialog.findViewById(R.id.gif05);
        TextView secs05 = dialog.findViewById(R.id.secs05);

        GifImageView gifView06 = dialog.findViewById(R.id.gif06);
        TextView secs06 = dialog.findViewById(R.id.secs06);

        GifImageView gifView07 = dialog.findViewById(R.id.gif07);
        TextView secs07 = dialog.findViewById(R.id.secs07);

        GifImageView gifView08 = dialog.findViewById(R.id.gif08);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        GifImageView gifView09 = dialog.findViewById(R.id.gif09);
        TextView secs09 = dialog.findViewById(R.id.secs09);

        GifImageView gifView10 = dialog.findViewById(R.id.gif10);
        TextView secs10 = dialog.findViewById(R.id.secs10);

        // Rows 11 to 15 are held only so they can be hidden below, leaving ten visible rows.
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row order is trx_11, trx_15, then trx_02, trx_01, trx_03 to trx_08, and each GIF block
        // below loads the asset with the same name as its row's title string, so a row change must
        // edit both places.
        title01.setText(R.string.trx_11);
        title02.setText(R.string.trx_15);
        title03.setText(R.string.trx_02);
        title04.setText(R.string.trx_01);
        title05.setText(R.string.trx_03);
        title06.setText(R.string.trx_04);
        title07.setText(R.string.trx_05);
        title08.setText(R.string.trx_06);
        title09.setText(R.string.trx_07);
        title10.setText(R.string.trx_08);

        // Each asset gets its own try block, so one unreadable file leaves only that row without
        // animation while the later rows still load. The exception is dropped and nothing is shown
        // in place of the GIF.
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifView01.setBytes(bytes_gif);
            gifView01.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifView02.setBytes(bytes_gif);
            gifView02.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifView03.setBytes(bytes_gif);
            gifView03.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifView04.setBytes(bytes_gif);
            gifView04.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifView05.setBytes(bytes_gif);
            gifView05.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifView06.setBytes(bytes_gif);
            gifView06.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifView07.setBytes(bytes_gif);
            gifView07.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifView08.setBytes(bytes_gif);
            gifView08.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifView09.setBytes(bytes_gif);
            gifView09.startAnimation();
        } catch (IOException e) {
        }
        try {
            byte[] bytes_gif = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifView10.setBytes(bytes_gif);
            gifView10.startAnimation();
        } catch (IOException e) {
        }
        // Every row shows the same plain "35", set as text rather than taken from a resource.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");
        secs09.setText("35");
        secs10.setText("35");
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        // Shown only after all rows are filled and hidden, so the dialog appears fully built.
        dialog.show();
    }
}
