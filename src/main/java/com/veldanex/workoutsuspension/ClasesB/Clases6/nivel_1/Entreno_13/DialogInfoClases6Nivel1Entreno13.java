/*
 * Builds and shows an info dialog that lists a workout's exercises, all from the constructor.
 * Eight rows each get the same text resource, the same asset GIF and a "20" seconds label, and
 * rows nine to fifteen of the layout are hidden. Nothing is returned or kept: the Dialog lives
 * until its close icon, a back press or a touch outside dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13;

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
 * Callers only create it; the constructor does all the work and keeps no fields.
 */
public class DialogInfoClases6Nivel1Entreno13 {

    /**
     * The context must be able to host a dialog and give access to the app's assets, since both
     * are used below.
     */
    public DialogInfoClases6Nivel1Entreno13(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or a touch outside closes it as well as the close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Para los bordes
        // This layout must contain text01 to text08, gif01 to gif08, secs01 to secs08 and
        // layoutEjer01 to layoutEjer15; if any of these ids is missing, findViewById returns null
        // and the next call on it throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView text01 = dialog.findViewById(R.id.text01);
        // Every row's text uses the same string resource as the GIF asset name below.
        text01.setText(R.string.trx_15);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_15);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_15);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_15);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_15);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_15);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_15);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            // Each row reads the asset again into its own byte array, so the same GIF is held
            // eight times. An IOException leaves only that row's GIF blank, and the other rows
            // still load.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Each duration label is a fixed "20" text, the same for all eight rows.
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

        // Rows one to eight are looked up but not changed, so they keep the visibility the layout
        // gives them.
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

        // Hiding rows nine to fifteen leaves exactly the eight rows filled in above.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown at the end, after every row is filled, so the dialog first appears complete.
        dialog.show();
    }
}
