/*
 * Builds and shows a dialog, straight from its constructor, that lists ten workout exercises. Each
 * row pairs a title string with the animated GIF asset of the same trx key and a fixed seconds
 * label. The constructor works in one pass: it inflates the layout, wires the close button, fills
 * the title, GIF and seconds views row by row, hides the unused rows and calls show. It keeps no
 * reference to the dialog, so callers construct the object and discard it, as Pause_15 does from
 * its info button.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2;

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

public class DialogInfoClases6Nivel2Entreno2 {
    /**
     * The context must be able to host a window, such as an activity, because Dialog attaches to
     * it; Pause_15 passes itself.
     */
    public DialogInfoClases6Nivel2Entreno2(Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key close the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog, so the close image dismisses this same instance.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Title views and GIF views are matched by number: row n's text key and GIF file share the
        // same trx suffix, so text01 and gif01 both use trx_11.
        TextView text = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);

        TextView text05 = dialog.findViewById(R.id.text05);
        TextView text06 = dialog.findViewById(R.id.text06);
        TextView text07 = dialog.findViewById(R.id.text07);
        TextView text08 = dialog.findViewById(R.id.text08);

        TextView text09 = dialog.findViewById(R.id.text09);
        TextView text10 = dialog.findViewById(R.id.text10);

        // The row order is trx_11, trx_15, trx_02, trx_01, then trx_03 to trx_08. To change a row,
        // change its string resource and its GIF file name together so the pair stays matched.
        text.setText(R.string.trx_11);
        text02.setText(R.string.trx_15);
        text03.setText(R.string.trx_02);
        text04.setText(R.string.trx_01);
        text05.setText(R.string.trx_03);
        text06.setText(R.string.trx_04);
        text07.setText(R.string.trx_05);
        text08.setText(R.string.trx_06);
        text09.setText(R.string.trx_07);
        text10.setText(R.string.trx_08);

        // Each GIF is read whole into memory from the app's assets and handed to the view as a
        // byte array before its animation starts.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // An IOException, for example from a missing asset, is swallowed. That row keeps its text
        // but shows no animation, and the remaining rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        // The last filled row, gif10, uses trx_08, which matches text10.
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        // Each row has its own seconds label, and all ten receive the same value.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);

        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        TextView secs09 = dialog.findViewById(R.id.secs09);
        TextView secs10 = dialog.findViewById(R.id.secs10);

        // A single literal feeds every row, so all rows read 40. It is separate from the 50-second
        // countdown that Pause_15 runs.
        String secs = "40";

        secs01.setText(secs);
        secs02.setText(secs);
        secs03.setText(secs);
        secs04.setText(secs);
        secs05.setText(secs);
        secs06.setText(secs);
        secs07.setText(secs);
        secs08.setText(secs);
        secs09.setText(secs);
        secs10.setText(secs);

        // The layout has fifteen row containers, but only the first ten get text and GIFs here.
        LinearLayout buttonEjer01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout buttonEjer02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout buttonEjer03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout buttonEjer04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout buttonEjer05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout buttonEjer06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout buttonEjer07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout buttonEjer08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout buttonEjer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout buttonEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout buttonEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout buttonEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout buttonEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout buttonEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout buttonEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // Ten rows are filled, so layout rows 11 to 15 are hidden and rows 1 to 10 show; the rows
        // the user sees depend on how the layout maps these ids.
        buttonEjer15.setVisibility(View.GONE);
        buttonEjer11.setVisibility(View.GONE);
        buttonEjer12.setVisibility(View.GONE);
        buttonEjer13.setVisibility(View.GONE);
        buttonEjer14.setVisibility(View.GONE);

        // show comes last, so the dialog appears only after every row is filled and the spare rows
        // are gone.
        dialog.show();
    }
}
