/*
 * Builds and immediately shows an information dialog that lists eight exercises. Each row gets a
 * name from a string resource, an animated GIF read from assets and a fixed duration label of 25.
 * All the work happens in the constructor: it sets up the window, wires the close icon, fills rows
 * one to eight in order, hides rows nine to fifteen and calls show last. No reference to the
 * dialog is kept, so callers create it with new and drop the result. The pause screens set their
 * own paused flag before doing so, and nothing here clears that flag when the dialog closes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8;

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
 * Has no fields; the constructor is its only member, and everything it creates lives only as long
 * as the shown dialog.
 */
public class DialogInfoClases6Nivel2Entreno8 {

    /**
     * The pause screens pass their own activity as the context, which the Dialog uses to attach
     * its window.
     */
    public DialogInfoClases6Nivel2Entreno8(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key also dismisses the dialog, the same as the close icon,
        // with no callback to the screen that opened it.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; it does not resume anything in the calling
        // screen.
        ImageView theDialogButton = dialog.findViewById(R.id.buttonCerrar);
        theDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Name rows run in the same order as the GIF rows below. Rows 3 and 4 (z78, z01) are the
        // two names Pause_4 uses, and rows 7 and 8 (z102, z37) are the two Pause_15 uses.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        // Each GIF is read whole into a byte array and started at once. An IOException, for
        // example from a missing asset, is swallowed and leaves only that view blank. Every row
        // has its own try block, so the other rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight duration labels are the literal text 25, so a row's duration is changed by
        // editing its string here.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("25");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("25");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("25");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("25");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("25");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("25");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("25");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("25");

        // The layout holds fifteen exercise rows and only the first eight are filled, so rows 9 to
        // 15 are looked up just to hide them.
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

        // GONE rather than INVISIBLE removes the hidden rows' space, so the list ends after row 8.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show comes last so the dialog appears with every text and GIF already set.
        dialog.show();
    }
}
