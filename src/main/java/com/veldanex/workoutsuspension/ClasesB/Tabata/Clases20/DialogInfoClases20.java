/*
 * Builds and shows a popup that lists the exercises of this tabata class. Each of eight rows gets
 * an exercise name from string resources, an animated GIF read from the app's assets and a fixed
 * seconds label, and rows nine to fifteen of the layout are hidden. All the work happens in the
 * constructor, so creating an instance is what displays the dialog. The caller keeps no reference
 * to it. It goes away through its close icon or, since it is cancelable, the back key. Pause_15
 * creates it from its info button after pausing its own countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20;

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

public class DialogInfoClases20 {

    /**
     * The context must be able to host a dialog window and supply assets; Pause_15 passes itself.
     * Nothing is stored in fields, so every view lookup and setting below is local to this one
     * call.
     */
    public DialogInfoClases20(final Context context){

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView, or Android throws. The
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the only control inside the dialog. It just dismisses and changes no
        // state in the caller, so a countdown the caller paused stays paused.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Slots 01 to 08 each take the same exercise key for name, GIF and seconds. For example,
        // slot 01 gets the trx_01 text and trx_01.gif, so reordering one column without the others
        // mismatches rows.
        TextView textView01 = (TextView) dialog.findViewById(R.id.text01);
        textView01.setText(R.string.trx_01);

        TextView textView02 = (TextView) dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_02);

        TextView textView03 = (TextView) dialog.findViewById(R.id.text03);
        // Keys jump between exercise numbers (01, 02, 17, 07, 20, 11, 15, 02), so a slot number is
        // not the resource number; only slots 01 and 02 coincide.
        textView03.setText(R.string.trx_17);

        TextView textView04 = (TextView) dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_07);

        TextView textView05 = (TextView) dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_20);

        TextView textView06 = (TextView) dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_11);

        TextView textView07 = (TextView) dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_15);

        TextView textView08 = (TextView) dialog.findViewById(R.id.text08);
        // Slot 08 repeats slot 02's trx_02 name, and its GIF block below loads trx_02.gif again to
        // match.
        textView08.setText(R.string.trx_02);

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);

        // Each GIF block reads the whole asset into a byte array before handing it to the view. If
        // the asset is missing or unreadable, the IOException is ignored and only that row shows
        // no animation; the rest of the dialog still builds.
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            // Animation starts before dialog.show(), so the GIFs are already running when the
            // popup appears.
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);

        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);

        try {
            InputStream inputStream = context.getAssets().open("trx_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);

        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);

        try {
            InputStream inputStream = context.getAssets().open("trx_20.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);

        try {
            InputStream inputStream = context.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);

        try {
            InputStream inputStream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);

        try {
            // Same asset as slot 02, matching the repeated trx_02 name set on textView08.
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight secsNN labels get the same literal "20" as plain text rather than a string
        // resource, so it is not localised. The figure is separate from the caller's 10-second
        // pause countdown.
        TextView textView01a = (TextView) dialog.findViewById(R.id.secs01);
        textView01a.setText("20");

        TextView textView02a = (TextView) dialog.findViewById(R.id.secs02);
        textView02a.setText("20");

        TextView textView03a = (TextView) dialog.findViewById(R.id.secs03);
        textView03a.setText("20");

        TextView textView04a = (TextView) dialog.findViewById(R.id.secs04);
        textView04a.setText("20");

        TextView textView05a = (TextView) dialog.findViewById(R.id.secs05);
        textView05a.setText("20");

        TextView textView06a = (TextView) dialog.findViewById(R.id.secs06);
        textView06a.setText("20");

        TextView textView07a = (TextView) dialog.findViewById(R.id.secs07);
        textView07a.setText("20");

        TextView textView08a = (TextView) dialog.findViewById(R.id.secs08);
        textView08a.setText("20");

        // The layout holds fifteen row containers. Rows 01 to 08 keep the visibility the layout
        // gives them and are filled above; rows 09 to 15 are removed below.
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

        // Only the first eight exercises belong to this class
        layoutEjer09.setVisibility(View.GONE);
        // GONE rather than INVISIBLE, so the hidden rows take no space and the list ends after row
        // 08.
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The layout must contain every id looked up above. A missing one yields null, the next
        // call on it throws, and show() would never be reached.
        dialog.show();
    }
}
