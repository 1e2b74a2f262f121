/*
 * Builds and shows a dialog that lists the ten exercises of this routine. Each of the first ten
 * rows gets a title string, an animated GIF read from the app assets, and a fixed "40" seconds
 * label. The layout's rows eleven to fifteen are hidden. All of this happens inside the
 * constructor, so creating an instance is what displays the dialog, and no state outlives it. The
 * only interaction is the close icon, which dismisses the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17;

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
 * Has no fields or methods besides the constructor, and callers such as Pause_15 discard the
 * instance right after creating it.
 */
public class DialogInfoClases6Nivel2Entreno17 {

    /**
     * The context must be able to host a Dialog window, because the constructor ends by calling
     * show() on it.
     */
    public DialogInfoClases6Nivel2Entreno17(final Context context) {
        final Dialog dialog = new Dialog(context);
        // No title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets Back dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        // And clear the white background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is set after requestWindowFeature because Android requires window
        // features to be requested before any content is added, and throws otherwise.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog and changes nothing else, so whoever opened it
        // keeps whatever paused state it set.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        TextView title01 = (TextView) dialog.findViewById(R.id.text01);
        TextView title02 = (TextView) dialog.findViewById(R.id.text02);
        TextView title03 = (TextView) dialog.findViewById(R.id.text03);
        TextView title04 = (TextView) dialog.findViewById(R.id.text04);
        TextView title05 = (TextView) dialog.findViewById(R.id.text05);
        TextView title06 = (TextView) dialog.findViewById(R.id.text06);
        TextView title07 = (TextView) dialog.findViewById(R.id.text07);
        TextView title08 = (TextView) dialog.findViewById(R.id.text08);
        TextView title09 = (TextView) dialog.findViewById(R.id.text09);
        TextView title10 = (TextView) dialog.findViewById(R.id.text10);

        // Rows 1 to 10 use the same keys, in the same order, for the title string and the GIF
        // asset name (z11 with z11.gif, z15 with z15.gif, and so on up to z55). Reordering or
        // replacing an exercise therefore means changing the string, the asset name and the row
        // index together.
        title01.setText(R.string.z11);
        title02.setText(R.string.z15);
        title03.setText(R.string.z23);
        title04.setText(R.string.z59);
        title05.setText(R.string.z38);
        title06.setText(R.string.z28);
        title07.setText(R.string.z102);
        title08.setText(R.string.z37);
        title09.setText(R.string.z89);
        title10.setText(R.string.z55);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);

        // Each GIF is read whole from assets into a byte array and handed to its view before the
        // animation starts. The ten try blocks are independent, so if one asset can't be opened
        // the IOException is dropped and only that row stays without an image while the rest still
        // load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z59.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z89.gif"));
            gif09.setBytes(bytes09);
            gif09.startAnimation();
        } catch (IOException ex) {
        }
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        TextView sec01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView sec02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView sec03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView sec04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView sec05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView sec06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView sec07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView sec08 = (TextView) dialog.findViewById(R.id.secs08);
        TextView sec09 = (TextView) dialog.findViewById(R.id.secs09);
        TextView sec10 = (TextView) dialog.findViewById(R.id.secs10);

        // Every row shows the same "40", which matches the 40-second duration that Pause_15 parses
        // for its countdown.
        sec01.setText("40");
        sec02.setText("40");
        sec03.setText("40");
        sec04.setText("40");
        sec05.setText("40");
        sec06.setText("40");
        sec07.setText("40");
        sec08.setText("40");
        sec09.setText("40");
        sec10.setText("40");

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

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

        // The shared layout has fifteen exercise rows and this routine fills ten of them. GONE,
        // rather than INVISIBLE, makes rows 11 to 15 take no space, so the list ends after row
        // ten.
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        dialog.show();
    }
}
