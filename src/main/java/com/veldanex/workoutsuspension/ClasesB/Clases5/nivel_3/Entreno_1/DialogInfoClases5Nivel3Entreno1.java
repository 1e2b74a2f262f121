/*
 * Builds a title-less, cancelable dialog with fifteen numbered rows and shows it at once. Each row
 * gets a string resource in its text view, an animated GIF read from the app's assets in its GIF
 * view, and the literal label "45". All the work runs in the constructor, so creating an instance
 * is what puts the dialog on screen. The object keeps no reference to the dialog afterwards. The
 * dialog can be closed only through its own close image or by cancelling it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases5Nivel3Entreno1 {

    /**
     * The context builds the dialog and also opens the asset files. Showing a Dialog needs a
     * window token, so the caller is expected to pass an Activity context rather than the
     * application context.
     */
    public DialogInfoClases5Nivel3Entreno1(Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView below; requesting window
        // features after the content is added throws an AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only what the
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (android.graphics.Color.TRANSPARENT));
        // Every id looked up below must exist in this layout. For a missing id, findViewById
        // returns null, and the setText, setBytes or setOnClickListener call that follows would
        // throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
        // The anonymous listener captures the final local dialog. That captured reference is the
        // only handle left for dismissing it from inside the layout.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are paired by slot: text01 and gif01 both use the trx_11 name, text02 and gif02
        // both use trx_15, and so on. The order of suffixes is 11, 15, 02, 01, 03 to 10, 12, 13,
        // 14. Moving a row means changing its string resource and its asset file together.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);
        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.trx_09);
        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.trx_10);
        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.trx_12);
        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.trx_13);
        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // IOUtils.toByteArray reads the whole asset stream into memory. If open or the read throws
        // IOException, for example because the file is not in assets, the catch leaves this GIF
        // view empty. The remaining rows and the dialog still go ahead.
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            // The animation is started only after setBytes has given the view its data, so it
            // always has bytes to play.
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        // Slot 02 follows the same read-then-animate pattern, using the trx_15 asset to match
        // text02.
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // From here on, slots 09 to 15 keep the pairing set up above, with assets trx_07 to trx_10
        // and then trx_12 to trx_14.
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        // The last slot uses trx_14, matching text15. Every file is decoded on the calling thread
        // before the dialog is shown.
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.
                    toByteArray(context.getAssets().open("trx_14.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Each of the fifteen labels gets the String "45". Passing the int 45 instead would call
        // the resource-id overload of setText and look up a resource with that id.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("45");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("45");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("45");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("45");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("45");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("45");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("45");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("45");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("45");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("45");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("45");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("45");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("45");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("45");
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("45");

        // show is called last, after all views have been filled. The dialog therefore appears only
        // once all fifteen asset reads have finished or failed.
        dialog.show();
    }
}
