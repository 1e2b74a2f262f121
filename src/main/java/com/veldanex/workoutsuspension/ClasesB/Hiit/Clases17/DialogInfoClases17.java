/*
 * Builds and shows a dialog listing the ten exercises of this class. The constructor inflates a
 * layout with fifteen row containers. It fills rows 1–10 with a string resource, an animated GIF
 * read from the app assets and the label "35", then hides rows 11–15. All the work happens in the
 * constructor, so creating the object shows the dialog at once, and callers such as Pause_15 keep
 * no reference to it. The close icon dismisses it, and since it is cancelable the back key does
 * too.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17;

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

public class DialogInfoClases17 {

    /**
     * The context both owns the dialog and supplies the assets, so it must be one that can show a
     * window, such as the calling activity.
     */
    public DialogInfoClases17(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView; calling it after
        // the layout is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the shape
        // drawn by the layout itself is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // findViewById searches only the dialog's inflated layout, so every id used below must
        // exist in it, or the following call throws a NullPointerException.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();}
        });

        // Each row N pairs textN and gifN using the same trx_ name, so the label matches its
        // animation. The last two rows, trx_14 and trx_22, are the previous and next exercise
        // names used by Pause_15.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_07);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_03);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_18);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_13);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_12);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_21);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_14);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_22);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF has its own try block. A missing or unreadable asset leaves only that one view
        // without animation while the remaining rows still load, and the exception is dropped
        // without any message.
        try {
            // The whole asset is read into a byte array in memory before it is handed to the view,
            // which decodes and animates it from those bytes.
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("trx_21.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("trx_22.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) { }

        // All ten secs labels get the same literal text, set directly rather than from a resource.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        LinearLayout layout01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // The layout defines fifteen rows but this class fills ten, so GONE removes rows 11–15
        // along with the space they would take.
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);


        // The dialog is shown only after every view is filled, so it appears complete.
        dialog.show();
    }

}
