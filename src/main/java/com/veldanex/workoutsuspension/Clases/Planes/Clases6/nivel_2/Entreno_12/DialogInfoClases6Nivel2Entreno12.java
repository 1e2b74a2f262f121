/*
 * Builds and shows a modal dialog listing the fifteen exercises of this workout, one row each,
 * with a title string, a looping GIF read from the app's assets and a seconds label. All the work
 * happens in the constructor, which creates the dialog, fills every view and ends by calling show.
 * Constructing the object is therefore enough to display it, and callers such as Pause_10 do not
 * keep the reference. Each row's string resource and GIF asset share the same resource name, so
 * title and animation stay paired by position 01 to 15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12;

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

public class DialogInfoClases6Nivel2Entreno12 {

    /**
     * c hosts the dialog window and also supplies getAssets for the GIFs, so it has to be a
     * context that can show a window, such as the calling activity.
     */
    public DialogInfoClases6Nivel2Entreno12(Context c) {

        Dialog dialog = new Dialog(c);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close button, the back key can also dismiss the dialog.
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawn shapes show, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Lookups go through the dialog, not the host activity, because these views exist only in
        // the layout passed to setContentView above.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            // Dismissing only closes the dialog and reports nothing back, so any paused state in
            // the caller stays as it was.
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row order matters: the string set on textNN must match the GIF loaded into gifNN below.
        // For example, row 01 pairs z11 with z11.gif and row 10 pairs z64 with z64.gif.
        TextView Text01 = dialog.findViewById(R.id.text01);
        Text01.setText(R.string.z11);

        TextView Text02 = dialog.findViewById(R.id.text02);
        Text02.setText(R.string.z15);

        TextView Text03 = dialog.findViewById(R.id.text03);
        Text03.setText(R.string.z78);

        TextView Text04 = dialog.findViewById(R.id.text04);
        Text04.setText(R.string.z01);

        TextView Text05 = dialog.findViewById(R.id.text05);
        Text05.setText(R.string.z38);

        TextView Text06 = dialog.findViewById(R.id.text06);
        Text06.setText(R.string.z73);

        TextView Text07 = dialog.findViewById(R.id.text07);
        Text07.setText(R.string.z102);

        TextView Text08= dialog.findViewById(R.id.text08);
        Text08.setText(R.string.z37);

        TextView Text09 = dialog.findViewById(R.id.text09);
        Text09.setText(R.string.z32);

        TextView Text10= dialog.findViewById(R.id.text10);
        Text10.setText(R.string.z64);

        TextView Text11 = dialog.findViewById(R.id.text11);
        Text11.setText(R.string.z33);

        TextView Text12 = dialog.findViewById(R.id.text12);
        Text12.setText(R.string.z55);

        TextView Text13 = dialog.findViewById(R.id.text13);
        Text13.setText(R.string.z49);

        TextView Text14 = dialog.findViewById(R.id.text14);
        Text14.setText(R.string.z43);

        TextView Text15 = dialog.findViewById(R.id.text15);
        Text15.setText(R.string.z75);

        // Each GIF is read whole into a byte array with IOUtils and handed to GifImageView, which
        // decodes and animates it. Each row has its own try block, so an IOException for one asset
        // leaves only that slot without animation while the remaining rows still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z11.gif"));
            gif01.setBytes(bytes1);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z15.gif"));
            gif02.setBytes(bytes1);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z78.gif"));
            gif03.setBytes(bytes1);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z01.gif"));
            gif04.setBytes(bytes1);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z38.gif"));
            gif05.setBytes(bytes1);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z73.gif"));
            gif06.setBytes(bytes1);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z102.gif"));
            gif07.setBytes(bytes1);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z37.gif"));
            gif08.setBytes(bytes1);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z32.gif"));
            gif09.setBytes(bytes1);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z64.gif"));
            gif10.setBytes(bytes1);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z33.gif"));
            gif11.setBytes(bytes1);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z55.gif"));
            gif12.setBytes(bytes1);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z49.gif"));
            gif13.setBytes(bytes1);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z43.gif"));
            gif14.setBytes(bytes1);
            gif14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif15 = dialog.findViewById(R.id.gif15);

        try {
            byte[] bytes1 = IOUtils.toByteArray(c.getAssets().open("z75.gif"));
            gif15.setBytes(bytes1);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // Secs
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Every one of the fifteen rows shows the same literal "40". It is plain text and is not
        // tied to any timer in this class.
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

        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show comes last, so the dialog appears with all texts set and the animations already
        // started.
        dialog.show();
    }
}
