/*
 * Builds and shows a dialog listing the ten exercises of this workout. Each row gets a name
 * string, an animated gif read from the app assets, and a duration of 40 seconds. All the work
 * happens in the constructor: it inflates a shared fifteen-row layout, looks up the row views by
 * id, fills rows one to ten, removes rows eleven to fifteen and then shows the dialog. Creating an
 * instance is therefore enough to display it, and callers such as the pause screen keep no
 * reference to it. The dialog closes through the close icon or, because it is cancelable, the back
 * key.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases4Nivel3Entreno7 {

    /**
     * The context is used both to host the dialog window and to open the gif assets. Both uses
     * happen before show, so an activity context is needed.
     */
    public DialogInfoClases4Nivel3Entreno7(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        //noinspection ConstantConditions
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout. Otherwise findViewById returns null
        // and the first setText, setBytes or setVisibility on that view throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        TextView text01 = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);
        TextView text05 = dialog.findViewById(R.id.text05);
        TextView text06 = dialog.findViewById(R.id.text06);
        TextView text07 = dialog.findViewById(R.id.text07);
        TextView text08 = dialog.findViewById(R.id.text08);
        TextView text09 = dialog.findViewById(R.id.text09);
        TextView text10 = dialog.findViewById(R.id.text10);
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);
        TextView secs09 = dialog.findViewById(R.id.secs09);
        TextView secs10 = dialog.findViewById(R.id.secs10);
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

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each row's name string and gif asset share the same key, so the text and the gif in row
        // n describe one exercise. The order is the workout order. The pause screen's previous and
        // next exercise names are rows nine and ten.
        text01.setText(R.string.z11);
        text02.setText(R.string.z15);
        text03.setText(R.string.z23);
        text04.setText(R.string.z59);
        text05.setText(R.string.z38);
        text06.setText(R.string.z28);
        text07.setText(R.string.z102);
        text08.setText(R.string.z37);
        text09.setText(R.string.z89);
        text10.setText(R.string.z55);

        // Each gif is read fully into memory with IOUtils and handed to the view as raw bytes.
        // Each load has its own try, so an asset that fails to open leaves only that row without
        // animation while the remaining rows still load and start.
        try {
            gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("z23.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("z59.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif05.setBytes(IOUtils.toByteArray(context.getAssets().open("z38.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif06.setBytes(IOUtils.toByteArray(context.getAssets().open("z28.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif07.setBytes(IOUtils.toByteArray(context.getAssets().open("z102.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif08.setBytes(IOUtils.toByteArray(context.getAssets().open("z37.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif09.setBytes(IOUtils.toByteArray(context.getAssets().open("z89.gif")));
            gif09.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif10.setBytes(IOUtils.toByteArray(context.getAssets().open("z55.gif")));
            gif10.startAnimation();
        } catch (IOException e) {
        }
        // All ten rows show the same value in seconds. It matches the 40 that the pause screen
        // parses as its countdown length.
        secs01.setText("40");
        secs02.setText("40");
        secs03.setText("40");
        secs04.setText("40");
        secs05.setText("40");
        secs06.setText("40");
        secs07.setText("40");
        secs08.setText("40");
        secs09.setText("40");
        secs10.setText("40");

        // GONE removes these rows from layout entirely, not just from sight. They take no space,
        // so the list ends right after the tenth exercise.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show is called last so the dialog appears already filled, with every gif that loaded
        // already animating.
        dialog.show();
    }
}
