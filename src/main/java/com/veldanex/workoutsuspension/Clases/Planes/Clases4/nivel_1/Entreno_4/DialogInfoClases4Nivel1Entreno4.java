/*
 * Builds and shows a modal info dialog listing the eight exercises of this workout, all from the
 * constructor, so creating an instance is the whole API and nothing is kept afterwards. The dialog
 * inflates a layout with fifteen exercise rows. Each of the first eight gets a name from a string
 * resource, an animated GIF read from the app's assets under a matching file name, and a fixed
 * "20" in its seconds field. Rows nine to fifteen are hidden. Pause_15 opens it from its info
 * button after pausing its countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4;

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

public class DialogInfoClases4Nivel1Entreno4 {

    /**
     * The context both builds the Dialog and opens the GIF assets, so it needs to be an Activity
     * such as Pause_15 that can host a dialog window.
     */
    public DialogInfoClases4Nivel1Entreno4(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Drops the title bar and makes the window background transparent, so only the layout's
        // own content is drawn. setCancelable(true) lets back or an outside tap dismiss it, as
        // well as the close icon.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // Closing only dismisses the dialog; the caller's countdown stays paused until the user
        // presses that screen's continue button.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row order matters: text0N, gif0N and secs0N describe the same exercise, and each string
        // resource pairs with a GIF asset of the same name (z63 with z63.gif and so on), so
        // reordering one list means reordering the other.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);

        //** GifImageView 01- 08 **//

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // IOUtils.toByteArray reads the whole asset stream into memory before the view decodes
            // it. If the asset is missing, open throws IOException, the catch leaves this GIF view
            // blank, and the row's text still shows.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            // This eighth exercise, z55, is the one Pause_15 counts down to.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        //** TextView 01- 08 **//

        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row shows the same literal "20", set directly rather than from a resource.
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

        // All fifteen rows must exist in the layout because each one is looked up, even though
        // this workout uses only the first eight.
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

        // GONE rather than INVISIBLE takes the seven unused rows out of the layout, so the list
        // collapses to eight entries with no blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();
    }
}
