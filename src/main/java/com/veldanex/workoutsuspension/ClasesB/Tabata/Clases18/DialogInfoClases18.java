/*
 * Builds and shows a cancellable dialog with no title bar and a transparent window background,
 * listing the eight exercises of a routine. Each of the first eight rows of the shared layout gets
 * a title string, an animated GIF read from the app's assets and a fixed "20" in its seconds
 * field. Rows nine to fifteen are hidden. All the work happens in the constructor, so creating an
 * instance is what shows the dialog; callers keep no reference, and the dialog closes through the
 * X image or, being cancellable, the back key.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds no fields; everything the dialog needs lives in constructor locals and in the listener
 * that captures the dialog.
 */
public class DialogInfoClases18 {

    /**
     * The context must be able to host a dialog window, such as a running activity; it is also the
     * source of the assets the GIFs are read from.
     */
    public DialogInfoClases18(final Context activityContext) {
        Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Clearing the window's default background leaves only what the layout itself draws
        // visible behind the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before any findViewById call on the dialog, or those
        // lookups find nothing.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrarX = dialog.findViewById(R.id.buttonCerrar);

        // The anonymous listener can use the local dialog because it is never reassigned, which
        // makes it effectively final.
        cerrarX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is the only action; nothing is reported back to the caller.
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.trx_06);

        // Every block reads the whole asset into a byte array and hands it to the GifImageView
        // before starting the animation. If an IOException occurs, for example from a missing
        // asset, it is swallowed, so that row shows no animation while the rest of the dialog
        // still builds and shows.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream01 = activityContext.getAssets().open("trx_11.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream01);
            gif01.setBytes(bytesUno);
            gif01.startAnimation();
        }catch (IOException ex){
        }

        // Row two pairs text02 (trx_15) with trx_15.gif. The string id and the asset name in each
        // row must change together to keep title and animation matched.
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = activityContext.getAssets().open("trx_15.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream02);
            gif02.setBytes(bytesUno);
            gif02.startAnimation();
        }catch (IOException ex){
        }

        // Rows three to eight follow the same pairing: trx_02, trx_01, trx_03, trx_04, trx_05,
        // trx_06 in that order.
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = activityContext.getAssets().open("trx_02.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream03);
            gif03.setBytes(bytesUno);
            gif03.startAnimation();
        }catch (IOException ex){
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = activityContext.getAssets().open("trx_01.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream04);
            gif04.setBytes(bytesUno);
            gif04.startAnimation();
        }catch (IOException ex){
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = activityContext.getAssets().open("trx_03.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream05);
            gif05.setBytes(bytesUno);
            gif05.startAnimation();
        }catch (IOException ex){
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = activityContext.getAssets().open("trx_04.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream06);
            gif06.setBytes(bytesUno);
            gif06.startAnimation();
        }catch (IOException ex){
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = activityContext.getAssets().open("trx_05.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream07);
            gif07.setBytes(bytesUno);
            gif07.startAnimation();
        }catch (IOException ex){
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = activityContext.getAssets().open("trx_06.gif");
            byte[] bytesUno = IOUtils.toByteArray(inputStream08);
            gif08.setBytes(bytesUno);
            gif08.startAnimation();
        }catch (IOException ex){
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("20");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("20");

        // The layout offers fifteen exercise rows; this routine fills only the first eight, which
        // the text, GIF and seconds blocks above target.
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

        // GONE, unlike INVISIBLE, removes the unused rows from layout, so the dialog shrinks to
        // eight rows instead of leaving blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every view is filled, so the dialog never appears half populated.
        dialog.show();
    }
}
