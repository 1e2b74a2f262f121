/*
 * Builds and shows a dialog listing the ten exercises of this session. Each row gets a name
 * string, a looping GIF read from the app assets and a fixed "50" seconds label, and the five
 * spare rows of the fifteen-row layout are hidden. Everything happens inside the constructor,
 * which ends by showing the dialog, so a caller only needs to write new
 * DialogInfoClases8Nivel3(context). The dialog keeps no state and reports nothing back, so any
 * pausing is up to the caller.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3;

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

public class DialogInfoClases8Nivel3 {

    public DialogInfoClases8Nivel3(Context context) {

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added. The transparent window background lets the layout
        // draw its own shape without the default dialog frame.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key or a tap outside also dismisses the dialog, not just the
        // close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView)dialog. findViewById(R.id.buttonCerrar);

        // The close icon only dismisses the dialog; nothing is passed back to the activity that
        // opened it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.z02);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.z52);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.z44);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.z23);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.z38);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.z78);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.z93);
        ((TextView)dialog.findViewById(R.id.text09)).setText(R.string.z88);
        ((TextView)dialog.findViewById(R.id.text10)).setText(R.string.z63);

        // The ten rows are filled in the same order as the name texts above. Row n plays the asset
        // GIF whose file name matches its string id, so text01 shows z02 and gif01 plays z02.gif.
        // IOUtils.toByteArray reads the whole asset into memory before handing the bytes to the
        // view.
        final GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // An IOException, such as a missing asset, is swallowed, so that row keeps an empty GIF
        // view while the rest of the dialog still opens.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }

        // Rows 2 to 10 repeat the row 1 pattern with their own view ids. Changing an exercise
        // means updating both its text setter above and its asset name here, or the name and the
        // animation will no longer match.
        final GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException ignored) {
        }

        // The last row, z63, is the exercise that Pause_15 shows.
        final GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView)dialog.findViewById(R.id.secs01)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs09)).setText("50");
        ((TextView)dialog.findViewById(R.id.secs10)).setText("50");

        // The layout has fifteen exercise rows, of which this session fills ten; the secs labels
        // set above cover only rows 1 to 10.
        LinearLayout layoutEjer1 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer2 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer3 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer4 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer5 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer6 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer7 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer8 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer9 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE, so the unused rows take no space and the list ends after row
        // 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown from inside the constructor and no reference is kept, so it lives
        // until the user dismisses it.
        dialog.show();
    }
}
