/*
 * Builds and shows a dialog in one constructor call. The dialog lists fifteen exercises, and each
 * row has a name, an animated GIF and a duration label. A row's text and its GIF come from the
 * same key, so text01 and gif01 both use z04, text11 and gif11 both use z76, and row fifteen uses
 * z45. The layout, the string resources and the asset files supply every value. The class keeps no
 * fields, and the close icon is the only control it wires beyond the back key, which
 * setCancelable(true) allows.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3;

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
 * The class is used for its constructor's side effect: creating an instance shows the dialog at
 * once, so callers write new DialogInfoClasesM3NoEquip(context) and keep no reference.
 */
public class DialogInfoClasesM3NoEquip {

    /**
     * The context must be able to host a dialog window, such as an Activity. It also supplies the
     * AssetManager that the GIF files are read from.
     */
    public DialogInfoClasesM3NoEquip(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title-less feature has to be requested before setContentView, which is why it is the
        // first window call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing shows, without the
        // default dialog background behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout, because each result is used straight
        // away without a null check.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        TextView text01 = (TextView) dialog
                .findViewById(R.id.text01);
        // Row text keys run z04, z05, z06, z08, z09, z10, z12 to z15, z76 to z79 and then z45.
        // Each key must stay paired with the asset of the same name loaded into that row's GIF
        // view.
        text01.setText(R.string.z04);

        TextView text02 = (TextView) dialog
                .findViewById(R.id.text02);
        text02.setText(R.string.z05);

        TextView text03 = (TextView) dialog
                .findViewById(R.id.text03);
        text03.setText(R.string.z06);

        TextView text04 = (TextView) dialog
                .findViewById(R.id.text04);
        text04.setText(R.string.z08);

        TextView text05 = (TextView) dialog
                .findViewById(R.id.text05);
        text05.setText(R.string.z09);

        TextView text06 = (TextView) dialog
                .findViewById(R.id.text06);
        text06.setText(R.string.z10);

        TextView text07 = (TextView) dialog
                .findViewById(R.id.text07);
        text07.setText(R.string.z12);

        TextView text08 = (TextView) dialog
                .findViewById(R.id.text08);
        text08.setText(R.string.z13);

        TextView text09 = (TextView) dialog
                .findViewById(R.id.text09);
        text09.setText(R.string.z14);

        TextView text10 = (TextView) dialog
                .findViewById(R.id.text10);
        text10.setText(R.string.z15);

        TextView text11 = (TextView) dialog
                .findViewById(R.id.text11);
        text11.setText(R.string.z76);

        TextView text12 = (TextView) dialog
                .findViewById(R.id.text12);
        text12.setText(R.string.z77);

        TextView text13 = (TextView) dialog
                .findViewById(R.id.text13);
        text13.setText(R.string.z78);

        TextView text14 = (TextView) dialog
                .findViewById(R.id.text14);
        text14.setText(R.string.z79);

        TextView text15 = (TextView) dialog
                .findViewById(R.id.text15);
        text15.setText(R.string.z45);

        // The GIF rows mirror the text rows: each gifNN is filled from the asset whose name
        // matches the string key used for textNN.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // If an asset is missing or unreadable, the IOException is swallowed before setBytes runs.
        // That one row then shows no animation, while the other rows and the dialog still appear.
        try {
            // The whole asset is read into a byte array because GifImageView takes its data
            // through setBytes; IOUtils.toByteArray drains the stream that AssetManager.open
            // returns.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z04.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z05.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z06.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z09.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z10.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z12.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z13.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z14.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignore) {
        }

        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignore) {
        }

        // Every duration label gets the same literal text "40". This matches the 40-second
        // countdown that Pause_10 runs before it can open this dialog.
        TextView secs01 = (TextView) dialog
                .findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = (TextView) dialog
                .findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = (TextView) dialog
                .findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = (TextView) dialog
                .findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = (TextView) dialog
                .findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = (TextView) dialog
                .findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = (TextView) dialog
                .findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = (TextView) dialog
                .findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = (TextView) dialog
                .findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = (TextView) dialog
                .findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = (TextView) dialog
                .findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = (TextView) dialog
                .findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = (TextView) dialog
                .findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = (TextView) dialog
                .findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = (TextView) dialog
                .findViewById(R.id.secs15);
        secs15.setText("40");


        // The close icon only dismisses the dialog. Nothing here stops the GIF animations or tells
        // the caller, so a caller that paused itself before opening the dialog must resume on its
        // own.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show() comes last, so all texts, animations and the listener are in place before the
        // dialog becomes visible.
        dialog.show();
    }
}
