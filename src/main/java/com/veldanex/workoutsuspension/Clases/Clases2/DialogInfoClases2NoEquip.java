/*
 * Builds and immediately shows a borderless info dialog listing fifteen exercises of the class.
 * Each row pairs a name string, an animated GIF read from the app assets, and a fixed seconds
 * label. All the work happens inside the constructor, so creating an instance is the whole call,
 * and nothing is kept once it returns. In every row the string resource and the GIF asset share
 * the same code (z02 with z02.gif, and so on), and that pairing must be kept when a row is added
 * or changed. The close icon dismisses the dialog, and so does a back press or an outside tap,
 * because it is cancelable.
 */
package com.veldanex.workoutsuspension.Clases.Clases2;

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

import org.apache.commons.io.IOUtils;

public class DialogInfoClases2NoEquip {

    /**
     * Callers such as Pause_10 just write new DialogInfoClases2NoEquip(context) and never use the
     * object afterwards. The context has to be able to host a dialog window, which in practice
     * means an Activity.
     */
    public DialogInfoClases2NoEquip(Context context) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The listener captures the dialog, which is why it is declared final. Dismissing it drops
        // every view filled below.
        ImageView imageView = dialog.findViewById(R.id.buttonCerrar);

        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in order, and each textN gets the string whose code matches the asset
        // loaded into gifN further down (text01 and gif01 both use z02, text15 and gif15 both use
        // z95).
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z02);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z23);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z33);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z43);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z45);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z52);

        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z60);

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z61);

        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z65);

        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z70);

        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z78);

        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z80);

        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z95);

        // Each GIF is read whole into a byte array from the assets folder and handed to the view,
        // which starts animating at once. An IOException, such as a missing asset, is swallowed,
        // so only that image stays blank and the rest of the dialog still shows.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z60.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z61.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z65.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z80.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
            // Ups! Something was wrong
        }

        // Every duration label gets the same literal "40", matching the 40-second countdown that
        // Pause_10 runs. It is passed as a plain String rather than a string resource, so it is
        // the same in every locale.
        TextView s01 = dialog.findViewById(R.id.secs01);
        s01.setText("40");

        TextView s02 = dialog.findViewById(R.id.secs02);
        s02.setText("40");

        TextView s03 = dialog.findViewById(R.id.secs03);
        s03.setText("40");

        TextView s04 = dialog.findViewById(R.id.secs04);
        s04.setText("40");

        TextView s05 = dialog.findViewById(R.id.secs05);
        s05.setText("40");

        TextView s06 = dialog.findViewById(R.id.secs06);
        s06.setText("40");

        TextView s07 = dialog.findViewById(R.id.secs07);
        s07.setText("40");

        TextView s08 = dialog.findViewById(R.id.secs08);
        s08.setText("40");

        TextView s09 = dialog.findViewById(R.id.secs09);
        s09.setText("40");

        TextView s10 = dialog.findViewById(R.id.secs10);
        s10.setText("40");

        TextView s11 = dialog.findViewById(R.id.secs11);
        s11.setText("40");

        TextView s12 = dialog.findViewById(R.id.secs12);
        s12.setText("40");

        TextView s13 = dialog.findViewById(R.id.secs13);
        s13.setText("40");

        TextView s14 = dialog.findViewById(R.id.secs14);
        s14.setText("40");

        TextView s15 = dialog.findViewById(R.id.secs15);
        s15.setText("40");

        // Showing comes last, after every text and GIF has been set, so the dialog appears fully
        // filled.
        dialog.show();

    }

}
