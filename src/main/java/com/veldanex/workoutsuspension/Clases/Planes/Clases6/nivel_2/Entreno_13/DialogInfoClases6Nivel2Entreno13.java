/*
 * Builds and shows a borderless, cancelable info dialog from the cuadro_dialogo_clases_no_equip
 * layout that lists the exercises of this workout. Eight rows are filled the same way: each gets
 * the z15 string as its label, its own copy of the z15.gif asset as a running animation, and "20"
 * in its seconds field. The layout's rows 9 to 15 are hidden. All of the work happens in the
 * constructor, so callers only write "new DialogInfoClases6Nivel2Entreno13(context)" and need not
 * keep a reference; Pause_15 does this from its info button.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13;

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
 * Has no fields or methods; the constructor only builds the dialog and shows it.
 */
public class DialogInfoClases6Nivel2Entreno13 {

    /**
     * The context must be able to host a Dialog window; Pause_15 passes its own activity.
     */
    public DialogInfoClases6Nivel2Entreno13(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Removing the title must happen before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background stops the default dialog frame from showing, so the
        // layout's own background is what the user sees.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below (buttonCerrar, text01 to text08, gif01
        // to gif08, secs01 to secs08, layoutEjer01 to layoutEjer15); a missing one makes
        // findViewById return null and the next call throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Tapping this icon closes the dialog, and so does back, because the dialog is cancelable.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z15);

        // Each GIF view reads the asset into a byte array and starts animating it; an IOException
        // is swallowed, so that view stays blank while the rest of the dialog still opens.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte [] bytes1 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif01.setBytes(bytes1);
            gif01.startAnimation();
        } catch (IOException ignored) { }

        // Same steps as gif01; each view is given its own array read from a fresh asset stream.
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte [] bytes2 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte [] bytes3 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte [] bytes4 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte [] bytes5 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte [] bytes6 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte [] bytes7 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte [] bytes8 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        } catch (IOException ignored) { }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("20");

        // All fifteen row containers are looked up so the unused ones can be hidden; rows 1 to 8
        // keep the visibility set in the layout.
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // This workout has eight exercises; hide the remaining rows
        layoutEjer09.setVisibility(View.GONE);
        // GONE frees the row's space as well as hiding it, so the dialog shrinks to the eight
        // visible rows.
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every view is filled, so the user never sees an empty
        // row.
        dialog.show();

    }
}
