/*
 * Builds and immediately shows a dialog that lists fifteen exercise rows, each made of a text
 * label, an animated GIF and a seconds label. Creating the object is the whole job: the
 * constructor inflates the layout, fills every row and calls show, and the caller keeps no
 * reference. The dialog then lives only through its close listener. Rows pair by number, so
 * textNN, gifNN and secsNN describe one item. For each row, the string resource set on the label
 * and the GIF asset loaded from the assets folder share the same base name.
 */
package com.veldanex.workoutsuspension.Clases.Clases15;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases15NoEquip {

    public DialogInfoClases15NoEquip(Context context) {

        // A new Dialog is made on each construction, so opening the info screen twice stacks two
        // independent dialogs.
        final Dialog dialog = new Dialog(context);
        // Android only accepts window feature requests before content is added, so this call has
        // to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawn background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this inflated layout, so each id used in this
        // constructor must exist in it or the lookup returns null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing is the only action; nothing else in the calling screen is notified, so a
        // caller that paused itself must resume on its own.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //TEXT:

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Row 1 uses string z63, and its GIF below is z63.gif; keep the label id and the asset
        // name in step when a row changes.
        text01.setText(R.string.z63);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z64);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z65);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z74);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z78);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z83);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        // Row 14 pairs string z32 with asset z32.gif in the same way.
        text14.setText(R.string.z32);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        // Row 15 reuses z38, the same string and asset as row 3, so both rows show identical
        // content.
        text15.setText(R.string.z38);

        //GIF:

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);

        // Each GIF load has its own try block, so a missing or unreadable asset leaves only that
        // row's image empty while the remaining rows still load.
        try {
            // Assets are opened by plain file name from the APK assets folder rather than by
            // resource id, so a typo here only surfaces as a caught IOException.
            InputStream inputStream = context.getAssets().open("z63.gif");
            // IOUtils.toByteArray reads the stream to its end into one array; the GIF view decodes
            // from those bytes, and startAnimation begins playback.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);

        try {
            // Row 2 loads z33.gif to match its label string z33.
            InputStream inputStream = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);

        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);

        try {
            InputStream inputStream = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);

        try {
            InputStream inputStream = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);

        try {
            InputStream inputStream = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);

        try {
            InputStream inputStream = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);

        try {
            InputStream inputStream = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);

        try {
            // Row 9 uses z64, the same name the pause screen speaks when stepping back to the
            // previous exercise.
            InputStream inputStream = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);

        try {
            // Row 10 uses z65, the exercise the pause screen leads into.
            InputStream inputStream = context.getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);

        try {
            InputStream inputStream = context.getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);

        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);

        try {
            InputStream inputStream = context.getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);

        try {
            InputStream inputStream = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);

        try {
            // Same asset as row 3, matching the repeated z38 label on row 15.
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        //SECS:

        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds are fixed text, not read from preferences; "40" matches the 40 seconds the
        // pause screen counts down.
        secs01.setText("40");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        // All fifteen rows get the same value, so changing one exercise's length means editing its
        // row here separately.
        secs15.setText("40");

        // Show comes last so the dialog appears with every label and GIF already filled in.
        dialog.show();
    }
}
