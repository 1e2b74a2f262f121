/*
 * Builds and shows a dialog listing the exercises of a ten-exercise routine. Each of ten rows gets
 * a name string, an animated GIF read from the app's assets and a fixed seconds label, and the
 * layout's five extra rows are hidden. All the work happens in the constructor, which ends by
 * showing the dialog, so callers only create an instance and keep no reference. The close image is
 * the only wired control, and the back key also dismisses the dialog because it is cancelable.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2;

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
 * Has no fields and no methods besides its constructor, so an instance exists only to run it.
 */
public class DialogInfoClases6Nivel1Entreno2 {

    /**
     * Pause_15 passes itself here; the same context both hosts the dialog window and opens the GIF
     * assets.
     */
    public DialogInfoClases6Nivel1Entreno2(Context dialog_context) {

        final Dialog dialog = new Dialog(dialog_context);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout draw its own frame instead of the
        // default dialog box.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every findViewById below depends on this layout being set first; it holds fifteen
        // exercise rows (layoutEjer01 to layoutEjer15), and this dialog fills ten of them.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing only hides the dialog and does not resume a countdown the caller
                // paused before opening it; in Pause_15 that still takes the Continue button.
                dialog.dismiss();
            }
        });

        // Row n's text resource and its GIF asset further down share the same base name, so
        // replacing an exercise in a row means changing both lines together.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);

        // Each GIF is read fully into memory with IOUtils and handed to the view as bytes. If the
        // asset is missing or unreadable, the IOException is swallowed, setBytes and
        // startAnimation are skipped for that row only, and the remaining rows still load.
        GifImageView gifImage01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z11.gif"));
            gifImage01.setBytes(bytes);
            gifImage01.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z15.gif"));
            gifImage02.setBytes(bytes);
            gifImage02.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z78.gif"));
            gifImage03.setBytes(bytes);
            gifImage03.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z01.gif"));
            gifImage04.setBytes(bytes);
            gifImage04.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z38.gif"));
            gifImage05.setBytes(bytes);
            gifImage05.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z73.gif"));
            gifImage06.setBytes(bytes);
            gifImage06.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z102.gif"));
            gifImage07.setBytes(bytes);
            gifImage07.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z37.gif"));
            gifImage08.setBytes(bytes);
            gifImage08.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z32.gif"));
            gifImage09.setBytes(bytes);
            gifImage09.startAnimation();
        } catch (IOException e) {}

        GifImageView gifImage10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(dialog_context.getAssets().open("z64.gif"));
            gifImage10.setBytes(bytes);
            gifImage10.startAnimation();
        } catch (IOException e) {}

        // Every row shows the same fixed value 35 as plain text; nothing here computes it from a
        // timer.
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

        // The layout has fifteen rows but this routine uses ten, so rows 11 to 15 are set to GONE,
        // which, unlike INVISIBLE, also frees the space they would take.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing comes last so the dialog appears only after every row is filled and the extra
        // rows are hidden.
        dialog.show();
    }
}
