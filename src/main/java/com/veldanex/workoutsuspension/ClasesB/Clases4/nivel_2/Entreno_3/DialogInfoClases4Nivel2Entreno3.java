/*
 * Builds and shows a dialog that lists the eight exercises of this routine, each with a title
 * string, a looping GIF read from the app assets and a fixed "20" seconds label. All the work
 * happens in the constructor: it inflates a layout, fills slots 01 to 08 in order, hides rows 09
 * to 15, wires the close icon and shows the dialog. Creating an instance is the whole call, so
 * callers such as Pause_15 keep no reference to it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3;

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
 * The class has no fields or other methods; the instance serves only to run the constructor, which
 * builds the dialog and shows it.
 */
public class DialogInfoClases4Nivel2Entreno3 {

    public DialogInfoClases4Nivel2Entreno3(final Context context) {

        // Pause_15 passes itself, the running activity, as the context, and also pauses its own
        // countdown before doing so.
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, so these steps must keep this
        // order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The findViewById calls below look up every id in this layout; if one were missing, the
        // lookup would return null and the later setText or setVisibility call on it would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        GifImageView gifImageView01;
        GifImageView gifImageView02;
        GifImageView gifImageView03;
        GifImageView gifImageView04;
        GifImageView gifImageView05;
        GifImageView gifImageView06;
        GifImageView gifImageView07;
        GifImageView gifImageView08;

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        // All fifteen rows are looked up, but only rows 09 to 15 are used, and only to hide them.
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


        // The close icon only dismisses the dialog; setCancelable(true) also lets the back key
        // close it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Text slot n and GIF slot n use the same trx number, so each row's title matches its
        // animation; a reordered routine needs both blocks changed together.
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

        // Each GIF block reads the whole asset into a byte array and passes it to the view. A
        // missing or unreadable file throws IOException, which is caught and ignored, so that slot
        // stays without animation while the other rows still load.
        gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(gif);
            gifImageView01.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(gif);
            gifImageView02.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(gif);
            gifImageView03.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(gif);
            gifImageView04.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(gif);
            gifImageView05.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(gif);
            gifImageView06.startAnimation();
        } catch (IOException e1) {
        }

        gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(gif);
            gifImageView07.startAnimation();
        } catch (IOException e1) {
        }

        // The eighth slot uses trx_06, the same string and asset that Pause_15 shows as its
        // upcoming exercise.
        gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(gif);
            gifImageView08.startAnimation();
        } catch (IOException e1) {
        }

        // Every one of the eight rows gets the same fixed text "20".
        secs01.setText("20");
        secs02.setText("20");
        secs03.setText("20");
        secs04.setText("20");
        secs05.setText("20");
        secs06.setText("20");
        secs07.setText("20");
        secs08.setText("20");

        // GONE collapses rows 09 to 15 so they take no space, leaving only the eight filled rows
        // visible.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every slot is filled; the GIFs are already animating by
        // then.
        dialog.show();
    }

}
