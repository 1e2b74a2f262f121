/*
 * Builds and immediately shows a dialog that previews a workout of eight exercises. Each row gets
 * a name from a string resource, an animated GIF read from the app's assets, and a fixed "20"
 * seconds label. All the work happens in the constructor: it configures the dialog, looks up and
 * fills every view, hides the unused rows of the shared layout, and only then shows the dialog.
 * The object keeps no fields, so a caller just constructs it and drops the reference, and the
 * dialog stays up until it is dismissed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4;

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

public class DialogInfoClases6Nivel3Entreno4 {

    /**
     * The context has to be able to host a dialog window, as the Pause_15 activity that passes
     * itself here can. It also supplies the AssetManager the GIFs are read from.
     */
    public DialogInfoClases6Nivel3Entreno4(final Context context) {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it. Dropping the title leaves only the layout's content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key close the dialog as well as the close icon.
        dialog.setCancelable(true);
        // A transparent window background removes the default frame, so only the layout's own
        // background and shape are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Lookups on the dialog only find views after setContentView has inflated the layout
        // above.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // if button is clicked, close the custom dialog
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes this dialog and changes nothing in the caller. A caller
                // that paused something before opening it must resume that itself.
                dialog.dismiss();
            }
        });

        // Each row's name and its GIF further down use the same resource name, for example trx_17
        // and "trx_17.gif". That shared name keeps a row's label and animation matched, so reorder
        // both together.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_17);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_09);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_03);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_18);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_13);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_12);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_19);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_10);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // One buffer variable serves all eight loads, and each try block overwrites it with the
        // next file's bytes before handing them to its view.
        byte[] bytes;
        // If an asset is missing or unreadable, the IOException is swallowed and that row shows no
        // animation. The other GIFs still load because each file has its own try block.
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_19.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // The durations are fixed text, not computed, so every exercise in this workout shows 20
        // seconds.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("20");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("20");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);

        // The layout holds fifteen exercise rows. Rows nine to fifteen get no content here and are
        // hidden below.
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE is used rather than INVISIBLE, so the hidden rows take no space and the dialog
        // shrinks to the eight filled rows.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing the dialog last means it appears with every text, GIF and label already set.
        dialog.show();
    }
}
