/*
 * Builds and immediately shows a dialog listing the eight exercises of this workout, all inside
 * the constructor, so a caller only writes `new` with a context and keeps no reference. Each
 * filled row gets a title string, an animated GIF read from assets under the same name, and a
 * fixed seconds value. The shared layout's spare rows are then hidden. The dialog closes through
 * its close icon or, because it is cancelable, by back or an outside touch.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8;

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

public class DialogInfoClases5Nivel3Entreno8 {
    /**
     * The constructor is the whole behaviour, since there are no fields or other methods. Each
     * call creates and shows a fresh Dialog, so calling it twice stacks two dialogs.
     */
    public DialogInfoClases5Nivel3Entreno8(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, or Android throws. The
        // transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog. The listener can reach the dialog because it
        // is a captured final local.
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row order here sets the order the exercises are shown in. Each row's string resource
        // name matches the GIF asset loaded for the same row below, so text and animation stay
        // paired only while both lists are edited together.
        TextView des1 = (TextView) dialog.findViewById(R.id.text01);
          des1.setText(R.string.z11);

        TextView des2 = (TextView) dialog.findViewById(R.id.text02);
          des2.setText(R.string.z15);

        TextView des3 = (TextView) dialog.findViewById(R.id.text03);
          des3.setText(R.string.z78);

        TextView des4 = (TextView) dialog.findViewById(R.id.text04);
          des4.setText(R.string.z01);

        TextView des5 = (TextView) dialog.findViewById(R.id.text05);
          des5.setText(R.string.z38);

        TextView des6 = (TextView) dialog.findViewById(R.id.text06);
          des6.setText(R.string.z73);

        TextView des7 = (TextView) dialog.findViewById(R.id.text07);
          des7.setText(R.string.z102);

        TextView des8 = (TextView) dialog.findViewById(R.id.text08);
          des8.setText(R.string.z37);

        // Each asset is read fully into a byte array, handed to the view, and then animated. If
        // the asset cannot be opened or read, the IOException is ignored: that row shows no
        // animation and the rest of the dialog still opens.
        GifImageView gif1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif4.setBytes(bytes);
            gif4.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif5.setBytes(bytes);
            gif5.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif6.setBytes(bytes);
            gif6.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif7.setBytes(bytes);
            gif7.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif8.setBytes(bytes);
            gif8.startAnimation();
        } catch (IOException ex) {
        }

        // Every row gets the same duration text, "35". It is set as a literal string, not computed
        // from anything in this class.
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

        // All fifteen row containers are looked up even though only rows 01 to 08 carry content.
        // The layout holds fifteen rows, and the unused ones must be found before they can be
        // hidden.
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

        // Rows 09 to 15 are hidden so that the visible rows are the eight filled rows 01 to 08.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // show() comes last, so the dialog appears only after every row is filled and the extra
        // rows are gone.
        dialog.show();
    }
}
