/*
 * Builds and immediately shows an untitled, dismissable dialog that lists ten exercises, each row
 * pairing a text resource, an animated GIF read from the app's assets and a fixed "40" seconds
 * label. All work happens in the constructor. It inflates a shared layout with fifteen exercise
 * rows, fills rows one to ten, hides rows eleven to fifteen and calls show last, so creating an
 * instance is enough to display it. No fields are kept, and the dialog is reached afterwards only
 * through the close button's listener.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14;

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

public class DialogInfoClases6Nivel3Entreno14 {

    /**
     * The caller only needs to construct the object, since the dialog is shown before the
     * constructor returns. The context is used both to create the dialog and to open assets, so it
     * must be one that can host a dialog.
     */
    public DialogInfoClases6Nivel3Entreno14(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background replaces the default dialog frame, so only what the
        // inflated layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This layout is shared with other plans and holds fifteen exercise rows. Any id looked up
        // below that is missing from it would return null and fail at the first use.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

        // The close icon dismisses the dialog explicitly, and setCancelable(true) above also lets
        // the back key close it.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Text and GIF slots are filled in the same order, and each row's string resource name
        // matches its asset file name. For example, row 3 uses R.string.z78 with "z78.gif" and row
        // 7 uses R.string.z102 with "z102.gif", so changing an exercise means changing both.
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

        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);

        GifImageView gif1 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into a byte array before being handed to the view. If opening or
        // reading it throws an IOException, the exception is swallowed, and that row keeps its
        // text and seconds but shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException ignored) {
        }


        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // The durations are literal strings and are not derived from the exercise. All ten rows
        // show the same "40".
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

        // All fifteen rows are looked up, although rows one to ten are already filled through
        // their child views and only rows eleven to fifteen are changed below.
        LinearLayout layoutNum01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutNum02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutNum03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutNum04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutNum05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutNum06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutNum07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutNum08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutNum09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutNum10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutNum11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutNum12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutNum13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutNum14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutNum15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE, unlike INVISIBLE, removes these rows from layout measurement, so the list shrinks
        // to exactly ten visible exercises with no blank space at the end.
        layoutNum11.setVisibility(View.GONE);
        layoutNum12.setVisibility(View.GONE);
        layoutNum13.setVisibility(View.GONE);
        layoutNum14.setVisibility(View.GONE);
        layoutNum15.setVisibility(View.GONE);

        // Showing comes last so the dialog appears fully populated. Every asset read above runs
        // synchronously on the calling thread before this point.
        dialog.show();
    }
}
