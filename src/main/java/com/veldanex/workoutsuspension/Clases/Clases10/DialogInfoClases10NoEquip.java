/*
 * Fills the shared cuadro_dialogo_clases_no_equip layout with a ten-exercise list and shows it as
 * an untitled floating dialog. Each row gets three things keyed by the same exercise code: a name
 * from string resources, an animated GIF read from the assets folder, and a duration text of 40
 * seconds. The five spare rows the layout provides are then hidden. All of this happens inside the
 * constructor before the final show(), so the views are filled while the dialog is still off
 * screen. Pause_15 opens it from its info button after pausing its own countdown.
 */
package com.veldanex.workoutsuspension.Clases.Clases10;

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
 * Builds and shows the info dialog for this class on construction, so callers only need `new
 * DialogInfoClases10NoEquip(context)`. No reference is kept and nothing is returned.
 */
public class DialogInfoClases10NoEquip {

    public DialogInfoClases10NoEquip(Context context) {

        // The dialog is a local variable; only the close listener captures it, so the caller keeps
        // no handle to it once it is shown.
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background removes the default dialog frame, so only the layout's
        // own background is visible around the content.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon is the explicit way out; because setCancelable(true) is set, the back key
        // also dismisses the dialog.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows run from 01 to 10, and the order here fixes the on-screen order. The string, GIF
        // and seconds for row n must all use the same exercise code; for example, row 07 pairs
        // R.string.z83 with z83.gif.
        final TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z01);
        final TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z07);
        final TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z15);
        final TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z19);
        final TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z22);
        final TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z32);
        final TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z83);
        final TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z41);
        final TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z42);
        final TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z43);

        // Each GIF is read fully into memory with IOUtils and handed to the view as bytes. A
        // missing or unreadable asset throws IOException, which is swallowed, so that row stays
        // without animation and the rest of the dialog still opens.
        GifImageView ejer01gif = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            ejer01gif.setBytes(bytes);
            ejer01gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer02gif = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            ejer02gif.setBytes(bytes);
            ejer02gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer03gif = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            ejer03gif.setBytes(bytes);
            ejer03gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer04gif = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z19.gif"));
            ejer04gif.setBytes(bytes);
            ejer04gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer05gif = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            ejer05gif.setBytes(bytes);
            ejer05gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer06gif = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            ejer06gif.setBytes(bytes);
            ejer06gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer07gif = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            ejer07gif.setBytes(bytes);
            ejer07gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer08gif = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z41.gif"));
            ejer08gif.setBytes(bytes);
            ejer08gif.startAnimation();
        } catch (IOException e) {
        }

        GifImageView ejer09gif = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z42.gif"));
            ejer09gif.setBytes(bytes);
            ejer09gif.startAnimation();
        } catch (IOException e) {
        }

        // Rows 09 and 10 hold z42 and z43, the same two exercises Pause_15 uses as its previous
        // and upcoming exercise.
        GifImageView ejer10gif = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            ejer10gif.setBytes(bytes);
            ejer10gif.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the literal "40", matching the 40-second countdown in Pause_15; changing
        // one without the other makes the list disagree with the timer.
        final TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        final TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        final TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        final TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        final TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        final TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        final TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        final TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        final TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        final TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout has fifteen exercise rows, and this class uses only the first ten. Rows 11 to
        // 15 are looked up just to be set to GONE, which also removes the space they would take.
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
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing the dialog last means the user never sees half-filled rows; the GIF animations
        // started above are already running when it appears.
        dialog.show();

    }
}
