/*
 * Builds and immediately shows a modal dialog that lists the ten exercises of this session. Each
 * row pairs a string resource, an animated GIF read from the app's assets and a fixed "40" seconds
 * label, and the layout's unused rows 11 to 15 are hidden. All the work happens in the
 * constructor, so callers such as Pause_15 only write `new
 * DialogInfoClases6Nivel3Entreno7(context)`. The object keeps no state after the dialog is shown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7;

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
 * Holds no fields; creating an instance builds and displays the dialog, and the instance itself
 * does not need to be kept.
 */
public class DialogInfoClases6Nivel3Entreno7 {

    /**
     * The context must be able to host a dialog window, which in practice means an Activity, as
     * Pause_15 passes `Pause_15.this`.
     */
    public DialogInfoClases6Nivel3Entreno7(Context context){
        final Dialog dialog = new Dialog(context);
        // Removing the title must happen before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show without
        // the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; because setCancelable(true) is set above, the
        // back key also dismisses it.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The order of these string resources sets the order of the listing, and it must match the
        // GIF asset names below row for row (text01 uses trx_11 with trx_11.gif, text10 uses
        // trx_22 with trx_22.gif).
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_07);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_03);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_18);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_13);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_12);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_21);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_14);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_22);

        // Each GIF is read fully into a byte array and then handed to the view before its
        // animation starts. An IOException is swallowed per row, so a missing asset leaves only
        // that slot blank while the other rows still load.
        GifImageView imageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            imageView01.setBytes(bytes);
            imageView01.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            imageView02.setBytes(bytes);
            imageView02.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            imageView03.setBytes(bytes);
            imageView03.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            imageView04.setBytes(bytes);
            imageView04.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            imageView05.setBytes(bytes);
            imageView05.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            imageView06.setBytes(bytes);
            imageView06.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            imageView07.setBytes(bytes);
            imageView07.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_21.gif"));
            imageView08.setBytes(bytes);
            imageView08.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            imageView09.setBytes(bytes);
            imageView09.startAnimation();
        } catch (IOException ignore) {}

        GifImageView imageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_22.gif"));
            imageView10.setBytes(bytes);
            imageView10.startAnimation();
        } catch (IOException ignore) {}

        // Every row gets the same literal "40" as text, not a value computed from any timer.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The shared layout has fifteen exercise rows, but this session fills only ten of them.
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

        // GONE rather than INVISIBLE removes rows 11 to 15 from the layout entirely, so the list
        // does not end in empty space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last, only after every text, GIF and visibility has been set.
        dialog.show();
    }
}
