/*
 * Builds and immediately shows a modal dialog listing the ten exercises of one routine. Each row
 * gets a title from a string resource, an animated GIF read from the app's assets under the same
 * name, and a fixed "40" seconds label. The layout it inflates holds fifteen rows, so the last
 * five are hidden. All the work happens in the constructor: a caller only constructs it with a
 * context that can host a dialog and needs to keep no reference, since the object holds no fields.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2;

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

public class DialogInfoClases4Nivel2Entreno2 {

    public DialogInfoClases4Nivel2Entreno2(Context context) {
        // The dialog is referenced only by this constructor and the close listener, so nothing
        // outside can dismiss or update it once shown.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set to true, the back key also dismisses the dialog, not only the close
        // button.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The nth text, GIF and seconds views form one exercise row, so the string used for textNN
        // must match the asset name loaded into gifNN. For example, text10 uses z64 and gif10
        // loads z64.gif.
        TextView text01 =  dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 =  dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 =  dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 =  dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 =  dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 =  dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 =  dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 =  dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09 =  dialog.findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 =  dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);

        // Each GIF is read fully into memory as bytes before animating. An IOException, such as a
        // missing asset, is swallowed, so that row just has no animation while the rest of the
        // dialog still shows.
        GifImageView gif01 =  dialog.findViewById(R.id.gif01);
        byte[] gif1;
        try {
            gif1 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(gif1);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 =  dialog.findViewById(R.id.gif02);
        byte[] gif2;
        try {
            gif2 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(gif2);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 =  dialog.findViewById(R.id.gif03);
        byte[] gif3;
        try {
            gif3 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(gif3);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 =  dialog.findViewById(R.id.gif04);
        byte[] gif4;
        try {
            gif4 = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gif04.setBytes(gif4);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 =  dialog.findViewById(R.id.gif05);
        byte[] gif5;
        try {
            gif5 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(gif5);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 =  dialog.findViewById(R.id.gif06);
        byte[] gif6;
        try {
            gif6 = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif06.setBytes(gif6);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 =  dialog.findViewById(R.id.gif07);
        byte[] gif7;
        try {
            gif7 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(gif7);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 =  dialog.findViewById(R.id.gif08);
        byte[] gif8;
        try {
            gif8 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(gif8);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 =  dialog.findViewById(R.id.gif09);
        byte[] gif9;
        try {
            gif9 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif09.setBytes(gif9);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 =  dialog.findViewById(R.id.gif10);
        byte[] gif10Byte;
        try {
            gif10Byte = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif10.setBytes(gif10Byte);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }
        // Every row shows the same duration text. It is display only and is not tied to any timer
        // in this class.
        final TextView secs01 =  dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        final TextView secs02 =  dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        final TextView secs03 =  dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        final TextView secs04 =  dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        final TextView secs05 =  dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        final TextView secs06 =  dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        final TextView secs07 =  dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        final TextView secs08 =  dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        final TextView secs09 =  dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        final TextView secs10 =  dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout has fifteen exercise rows, and only rows one to ten are filled above.
        LinearLayout layoutEjer01 =  dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 =  dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 =  dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 =  dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 =  dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 =  dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 =  dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 =  dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 =  dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 =  dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 =  dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 =  dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 =  dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 =  dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 =  dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE takes the unused rows out of the layout, so no blank space is
        // left below row ten.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last, so the dialog first appears with all rows already set.
        dialog.show();
    }

}
