/*
 * Builds and shows a dialog listing the same eight exercises as Clase5Nivel1Entreno4, each with
 * its name, a GIF read from assets and a fixed value of 20. The layout has exercise rows up to
 * layoutEjer15. All the work happens in the constructor: it inflates the layout, fills rows 1 to
 * 8, hides rows 9 to 15 and shows the dialog, so a caller only needs to create an instance. The
 * context passed in supplies both the dialog's window and the assets the GIFs are read from.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4;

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

public class DialogInfoClases5Nivel1Entreno4 {

    /**
     * The context must be able to host a dialog window, as an activity can. It is also used to
     * open the GIF assets.
     */
    public DialogInfoClases5Nivel1Entreno4(final Context context) {

        final Dialog dialog = new Dialog(context);

        // The title feature must be requested before setContentView, so this order cannot be
        // swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back dismisses the dialog as well as the close button.
        dialog.setCancelable(true);
        // A transparent background means only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The names follow the same order as the session screen's list, starting with z63.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);

        // Each block reads the whole asset into memory and starts its animation. An IOException is
        // swallowed, so one missing GIF leaves only that view empty and the rest still load.
        final GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Named reps here but bound to the secs views. Every row shows the fixed 20, the same as
        // the session screen.
        final TextView reps01 = dialog.findViewById(R.id.secs01);
        reps01.setText("20");

        final TextView reps02 = dialog.findViewById(R.id.secs02);
        reps02.setText("20");

        final TextView reps03 = dialog.findViewById(R.id.secs03);
        reps03.setText("20");

        final TextView reps04 = dialog.findViewById(R.id.secs04);
        reps04.setText("20");

        final TextView reps05 = dialog.findViewById(R.id.secs05);
        reps05.setText("20");

        final TextView reps06 = dialog.findViewById(R.id.secs06);
        reps06.setText("20");

        final TextView reps07 = dialog.findViewById(R.id.secs07);
        reps07.setText("20");

        final TextView reps08 = dialog.findViewById(R.id.secs08);
        reps08.setText("20");

        // Rows 1 to 8 stay visible and get no click handling here. The remaining rows are looked
        // up only so they can be hidden.
        final LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE removes rows 9 to 15 from the layout completely, so the
        // dialog sizes itself to the eight filled rows.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every view has been filled, so the dialog never appears half populated.
        dialog.show();
    }
}
