/*
 * Builds and shows a cancellable, untitled dialog that lists the eight exercises of this workout.
 * Each row gets a title string, an animated GIF loaded from assets and a fixed "30" label. The
 * seven unused rows of the shared layout are hidden. Nothing is kept after the constructor
 * returns, because the Dialog owns its views and the close icon dismisses it. Each row's string
 * resource and GIF asset share the same stem, so swapping an exercise means changing the text, the
 * GIF and the row index together.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8;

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
 * Has no fields or methods besides the constructor, so callers create an instance only for its
 * side effect of showing the dialog, as Pause_15 does.
 */
public class DialogInfoClases6Nivel3Entreno8 {

    /**
     * The context must be able to host a dialog window and supply assets; the caller shown passes
     * its activity.
     */
    public DialogInfoClases6Nivel3Entreno8(final Context context) {

        final Dialog dialog = new Dialog(context);
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // The layout holds fifteen exercise rows with fixed ids, and every lookup below assumes
        // those ids exist in it; a missing id gives null and the next call on it throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView text01 = dialog.findViewById(R.id.text01);
        // Rows 1 to 8 follow the workout order, and the GIF blocks below use the same eight stems
        // in the same positions.
        text01.setText(R.string.z11);

        final TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        final TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        final TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        final TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        final TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        final TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        final TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        final GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each asset is read fully into memory before it is handed to the GIF view. An unreadable
        // or missing file is swallowed, so that row's image stays empty while the rest of the
        // dialog still shows.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (final IOException ignored) {
        }

        final GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (final IOException ignored) {
        }

        final TextView secs01 = dialog.findViewById(R.id.secs01);
        // All eight rows get the same literal text; these labels are plain strings and are not
        // linked to any timer.
        secs01.setText("30");

        final TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("30");

        final TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("30");

        final TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("30");

        final TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("30");

        final TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("30");

        final TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("30");

        final TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("30");

        // All fifteen row containers are looked up, but only rows 9 to 15 are changed; rows 1 to 8
        // keep whatever visibility the layout gives them.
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

        // This workout has only eight exercises; hide the remaining rows
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every row is filled or hidden, so the user never sees a half-built
        // list.
        dialog.show();

    }

}
