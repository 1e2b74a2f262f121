/*
 * Builds and immediately shows a dialog listing the ten exercises of one routine: each row gets a
 * name from a string resource, an animated GIF read from the app's assets, and a fixed "40"
 * seconds label. All the work happens in the constructor, so callers create an instance only for
 * its side effect and keep no reference. The dialog closes through its close image or, because it
 * is cancelable, by back or an outside touch. The layout offers fifteen exercise rows, and the
 * last five are hidden because this routine fills ten.
 */
package com.veldanex.workoutsuspension.Clases.Clases8;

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

/**
 * Holds no fields; the Dialog lives only as a local captured by the click handler, which is why it
 * is declared final.
 */
public class DialogInfoClases8NoEquip {

    /**
     * context must be able to host a window, such as an Activity; Pause_15 passes itself. Views
     * are looked up on the dialog after setContentView, since only then is the layout inflated
     * into it.
     */
    public DialogInfoClases8NoEquip(Context context) {
        final Dialog dialog = new Dialog(context);
        // Removing the title has to happen before setContentView; Android rejects window feature
        // requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only hides the dialog; it resumes nothing in the caller, and Pause_15 stays
        // paused after this dialog closes.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are matched by index: textN, gifN and secsN describe the same exercise, so
        // reordering one block without the others mismatches names and animations.
        TextView textView1 = (TextView) dialog.findViewById(R.id.text01);
        TextView textView2 = (TextView) dialog.findViewById(R.id.text02);
        TextView textView3 = (TextView) dialog.findViewById(R.id.text03);
        TextView textView4 = (TextView) dialog.findViewById(R.id.text04);
        TextView textView5 = (TextView) dialog.findViewById(R.id.text05);
        TextView textView6 = (TextView) dialog.findViewById(R.id.text06);
        TextView textView7 = (TextView) dialog.findViewById(R.id.text07);
        TextView textView8 = (TextView) dialog.findViewById(R.id.text08);
        TextView textView9 = (TextView) dialog.findViewById(R.id.text09);
        TextView textView10 = (TextView) dialog.findViewById(R.id.text10);

        // Each string resource pairs with the asset of the same stem below, for example
        // R.string.z11 with z11.gif in row 1.
        textView1.setText(R.string.z11);
        textView2.setText(R.string.z15);
        textView3.setText(R.string.z32);
        textView4.setText(R.string.z38);
        textView5.setText(R.string.z39);
        textView6.setText(R.string.z43);
        textView7.setText(R.string.z49);
        textView8.setText(R.string.z74);
        textView9.setText(R.string.z75);
        textView10.setText(R.string.z99);

        // Each block reads the whole GIF into memory with IOUtils.toByteArray before handing it to
        // the view, which decodes and animates from the byte array. If the asset cannot be opened
        // or read, the IOException is swallowed: that row keeps its text without an animation, and
        // the other rows still load.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes;
            bytes = org.apache.commons.io.IOUtils.toByteArray(context.getAssets().open("z99.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the same duration, written as a literal rather than computed; Pause_15
        // also counts down from 40 seconds.
        TextView secs1 = (TextView) dialog.findViewById(R.id.secs01);
        secs1.setText("40");
        TextView secs2 = (TextView) dialog.findViewById(R.id.secs02);
        secs2.setText("40");
        TextView secs3 = (TextView) dialog.findViewById(R.id.secs03);
        secs3.setText("40");
        TextView secs4 = (TextView) dialog.findViewById(R.id.secs04);
        secs4.setText("40");
        TextView secs5 = (TextView) dialog.findViewById(R.id.secs05);
        secs5.setText("40");
        TextView secs6 = (TextView) dialog.findViewById(R.id.secs06);
        secs6.setText("40");
        TextView secs7 = (TextView) dialog.findViewById(R.id.secs07);
        secs7.setText("40");
        TextView secs8 = (TextView) dialog.findViewById(R.id.secs08);
        secs8.setText("40");
        TextView secs9 = (TextView) dialog.findViewById(R.id.secs09);
        secs9.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        LinearLayout linearLayout01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout linearLayout02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout linearLayout03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout linearLayout04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout linearLayout05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout linearLayout06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout linearLayout07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout linearLayout08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout linearLayout09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout linearLayout10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout linearLayout11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout linearLayout12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout linearLayout13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout linearLayout14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout linearLayout15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are collapsed with GONE rather than INVISIBLE, so they take no space and
        // the dialog height fits the ten filled rows.
        linearLayout11.setVisibility(View.GONE);
        linearLayout12.setVisibility(View.GONE);
        linearLayout13.setVisibility(View.GONE);
        linearLayout14.setVisibility(View.GONE);
        linearLayout15.setVisibility(View.GONE);

        // show() comes last so the dialog appears with every row already filled and animating.
        dialog.show();
    }
}
