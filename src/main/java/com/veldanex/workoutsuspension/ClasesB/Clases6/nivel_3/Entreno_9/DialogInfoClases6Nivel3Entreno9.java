/*
 * Builds and immediately shows a pop-up that lists the ten exercises of this training, each row
 * with a name, an animated GIF and a fixed seconds value. Everything happens inside the
 * constructor, so callers only instantiate the class and keep no reference. The row order pairs
 * each text resource with the asset GIF of the same base name. The fifteen-row layout is trimmed
 * so that only the ten filled rows show. The caller, such as the pause screen, sets its own paused
 * state before creating the dialog, because the dialog does not talk back to the screen that
 * opened it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9;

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
 * Holds no fields and exposes no methods: all work runs in the constructor, and the Dialog lives
 * only through the listeners that capture it.
 */
public class DialogInfoClases6Nivel3Entreno9 {

    /**
     * The context must be able to host a window, such as an Activity, and must reach the app
     * assets, because the GIFs are read from there. Calling this twice stacks two independent
     * dialogs.
     */
    public DialogInfoClases6Nivel3Entreno9(Context context) {
        final Dialog dialog;
        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cancelable dialog also closes on back press or an outside tap, so the close icon below
        // is not the only way out.
        dialog.setCancelable(true);
        // The transparent window background lets the rounded or custom background drawn by the
        // layout itself show, instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close icon only dismisses the dialog, and nothing in the opener is notified. A
        // paused workout stays paused until the user resumes it on that screen.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        // Text rows follow the workout order rather than numeric resource order: row 1 shows
        // trx_11, row 2 trx_15, then trx_02, trx_01 and trx_03 through trx_08. Each GIF block
        // below must use the same order so names and animations stay aligned.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);
        // Each GIF is read whole from the assets into a byte array and handed to the view, which
        // then starts animating. Memory use grows with the size of every GIF file, because all ten
        // are loaded at once when the dialog opens.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset throws IOException, which is swallowed. That row keeps its
        // text and seconds but shows no animation, and the remaining rows still load because every
        // block has its own try.
        try {
            InputStream is1 = context.getAssets().open("trx_11.gif");
            byte[] bytes1 = IOUtils.toByteArray(is1);
            gifImageView01.setBytes(bytes1);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream is2 = context.getAssets().open("trx_15.gif");
            byte[] bytes2 = IOUtils.toByteArray(is2);
            gifImageView02.setBytes(bytes2);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream is3 = context.getAssets().open("trx_02.gif");
            byte[] bytes3 = IOUtils.toByteArray(is3);
            gifImageView03.setBytes(bytes3);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream is4 = context.getAssets().open("trx_01.gif");
            byte[] bytes4 = IOUtils.toByteArray(is4);
            gifImageView04.setBytes(bytes4);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream is5 = context.getAssets().open("trx_03.gif");
            byte[] bytes5 = IOUtils.toByteArray(is5);
            gifImageView05.setBytes(bytes5);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream is6 = context.getAssets().open("trx_04.gif");
            byte[] bytes6 = IOUtils.toByteArray(is6);
            gifImageView06.setBytes(bytes6);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream is7 = context.getAssets().open("trx_05.gif");
            byte[] bytes7 = IOUtils.toByteArray(is7);
            gifImageView07.setBytes(bytes7);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream is8 = context.getAssets().open("trx_06.gif");
            byte[] bytes8 = IOUtils.toByteArray(is8);
            gifImageView08.setBytes(bytes8);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream is9 = context.getAssets().open("trx_07.gif");
            byte[] bytes9 = IOUtils.toByteArray(is9);
            gifImageView09.setBytes(bytes9);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream is10 = context.getAssets().open("trx_08.gif");
            byte[] bytes10 = IOUtils.toByteArray(is10);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        // Every row shows the literal string 40 as its duration. String.valueOf on a String
        // returns the same text, so changing a row's time means editing that literal.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText(String.valueOf("40"));
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText(String.valueOf("40"));
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText(String.valueOf("40"));
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText(String.valueOf("40"));
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText(String.valueOf("40"));
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText(String.valueOf("40"));
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText(String.valueOf("40"));
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText(String.valueOf("40"));
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText(String.valueOf("40"));
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText(String.valueOf("40"));
        // All fifteen row containers are looked up, even though only the last five are changed.
        // The layout must define every id, or findViewById returns null and the visibility call
        // below throws.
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
        // Rows 11 to 15 are hidden. Only the ten filled rows remain visible.
        // This keeps the list the length the training needs.
        layoutEjer15.setVisibility(View.GONE);
        // GONE removes the rows from the layout measurement entirely, unlike INVISIBLE, so the
        // list shrinks and leaves no blank space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        // show is called last so the dialog appears only after every text, GIF and visibility
        // change has been applied.
        dialog.show();
    }
}
