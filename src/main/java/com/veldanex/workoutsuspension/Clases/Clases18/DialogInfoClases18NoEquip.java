/*
 * Builds and shows a cancelable, title-less dialog that lists fifteen rows, each with a string
 * resource, an animated GIF read from the app assets and a fixed "50" label. All work happens in
 * the constructor. It inflates the layout and wires the close button, then fills the fifteen text
 * views and loads and starts each GIF in turn. It sets the fifteen secs labels and finally shows
 * the dialog. Row N uses the views textN, gifN and secsN, and a row's text and GIF share one name,
 * so row 5 takes R.string.z81 and the asset z81.gif.
 */
package com.veldanex.workoutsuspension.Clases.Clases18;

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

/**
 * Has no fields and keeps no state; constructing an instance is its whole effect, and nothing is
 * exposed for a caller to dismiss or update the dialog afterwards.
 */
public class DialogInfoClases18NoEquip {

        /**
         * The context has to be one that can host a dialog window, since show() is called at the
         * end; it also supplies the AssetManager used for every GIF. The caller gets no handle, so
         * closing is left to the close button or, because the dialog is cancelable, the back key.
         */
        public DialogInfoClases18NoEquip(Context context) {

            // Declared final so the anonymous click listener below can capture it and dismiss this
            // same instance.
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to run before setContentView; Android throws if a window
            // feature is requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the default window background with a transparent one, so only what the
            // layout itself draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Every findViewById call below searches this inflated layout, so each id used must
            // exist in it; a missing one returns null, and the call made on the result then throws
            // NullPointerException.
            dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            // The only listener in the dialog; a click dismisses the dialog and does nothing else.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z76);
            ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z77);
            ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
            ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z79);
            ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z81);
            ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z82);
            ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z84);
            ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z85);
            ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z87);
            ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z90);
            ((TextView) dialog.findViewById(R.id.text11)).setText(R.string.z02);
            ((TextView) dialog.findViewById(R.id.text12)).setText(R.string.z03);
            ((TextView) dialog.findViewById(R.id.text13)).setText(R.string.z08);
            ((TextView) dialog.findViewById(R.id.text14)).setText(R.string.z15);
            ((TextView) dialog.findViewById(R.id.text15)).setText(R.string.z22);


            // Each of the fifteen blocks from here repeats one pattern: read the whole asset into
            // a byte array, hand it to the GifImageView, then start its animation. If the asset is
            // missing or unreadable, the IOException is caught. That view gets no bytes and is not
            // started, and the remaining blocks still run.
            GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
            try {
                // IOUtils.toByteArray reads the stream to its end. All fifteen files are therefore
                // read in full, one after another on the calling thread, before show() is reached.
                byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
                gif01.setBytes(bytes01);
                gif01.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
            try {
                byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
                gif02.setBytes(bytes02);
                gif02.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
            try {
                byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
                gif03.setBytes(bytes03);
                gif03.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
            try {
                byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
                gif04.setBytes(bytes04);
                gif04.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
            try {
                // Row 5 skips from z79 to z81. The asset keeps the same name as the string set on
                // text05, so changing a row means editing the R.string id and the file name
                // together.
                byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z81.gif"));
                gif05.setBytes(bytes05);
                gif05.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
            try {
                byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z82.gif"));
                gif06.setBytes(bytes06);
                gif06.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
            try {
                byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z84.gif"));
                gif07.setBytes(bytes07);
                gif07.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
            try {
                byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z85.gif"));
                gif08.setBytes(bytes08);
                gif08.startAnimation();
            } catch (IOException ex) {
            }

            GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
            try {
                byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z87.gif"));
                gif09.setBytes(bytes09);
                gif09.startAnimation();
            } catch (IOException ex) {
            }
            GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
            try {
                byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z90.gif"));
                gif10.setBytes(bytes10);
                gif10.startAnimation();
            } catch (IOException ex) {
            }
            GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
            try {
                // From row 11 the names restart at z02, then z03, z08, z15 and z22. Rows follow
                // view index order, not name order.
                byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
                gif11.setBytes(bytes11);
                gif11.startAnimation();
            } catch (IOException ex) {
            }
            GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
            try {
                byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z03.gif"));
                gif12.setBytes(bytes12);
                gif12.startAnimation();
            } catch (IOException ex) {
            }
            GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
            try {
                byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
                gif13.setBytes(bytes13);
                gif13.startAnimation();
            } catch (IOException ex) {
            }
            GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
            try {
                byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
                gif14.setBytes(bytes14);
                gif14.startAnimation();
            } catch (IOException ex) {
            }
            // This is the last GIF block. After it, each secs view receives the literal text "50".
            // It is set as a plain string rather than a resource, so it appears unchanged in every
            // locale.
            GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
            try {
                byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
                gif15.setBytes(bytes15);
                gif15.startAnimation();
            } catch (IOException ex) {
            }

            ((TextView) dialog.findViewById(R.id.secs01)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs02)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs03)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs04)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs05)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs06)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs07)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs08)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs09)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs10)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs11)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs12)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs13)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs14)).setText("50");
            ((TextView) dialog.findViewById(R.id.secs15)).setText("50");

            // show() runs only after all views are filled and every readable GIF has been started,
            // so the dialog opens fully populated; removing it would leave the built dialog
            // invisible.
            dialog.show();

        }
}
