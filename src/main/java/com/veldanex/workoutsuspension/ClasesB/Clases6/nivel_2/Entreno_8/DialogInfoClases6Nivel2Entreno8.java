/*
 * Builds and immediately shows a no-title dialog listing eight exercise rows. Each row gets a text
 * from a string resource, an animated GIF read from the app's assets and a fixed "25" seconds
 * label, while rows nine to fifteen of the shared layout are hidden. The constructor keeps no
 * reference to the dialog, so callers only create an instance, and the close icon or the back key
 * dismisses it. Text, GIF and seconds slots are matched by their two-digit suffix, so changing one
 * row means editing the string, the asset name and the seconds for the same suffix.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8;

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
 * Has no fields and no methods besides the constructor; all the work happens during construction,
 * so creating an instance is the whole call.
 */
public class DialogInfoClases6Nivel2Entreno8{

    /**
     * context must be able to host a window, such as an Activity, because the dialog is built from
     * it and shown before the constructor returns; its AssetManager also supplies the GIF files.
     */
    public DialogInfoClases6Nivel2Entreno8(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Dropping the title bar has to come before setContentView, as Android requires for window
        // features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; it returns no result and calls nothing back
        // into its creator.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each text slot textNN receives the string whose suffix matches the GIF loaded into gifNN
        // below, e.g. text02 gets trx_15 and gif02 plays trx_15.gif.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.trx_11);
        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_15);
        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.trx_02);
        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_01);
        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_03);
        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_04);
        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_05);
        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.trx_06);

        // The whole asset is read into a byte array before the view receives it; if the file is
        // missing or unreadable, the IOException is swallowed and that slot shows no animation
        // while the other rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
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

        // Every visible row gets the same duration text; these are plain labels and are not linked
        // to any timer.
        TextView textViewSec01 = dialog.findViewById(R.id.secs01);
        textViewSec01.setText("25");
        TextView textViewSec02 = dialog.findViewById(R.id.secs02);
        textViewSec02.setText("25");
        TextView textViewSec03 = dialog.findViewById(R.id.secs03);
        textViewSec03.setText("25");
        TextView textViewSec04 = dialog.findViewById(R.id.secs04);
        textViewSec04.setText("25");
        TextView textViewSec05 = dialog.findViewById(R.id.secs05);
        textViewSec05.setText("25");
        TextView textViewSec06 = dialog.findViewById(R.id.secs06);
        textViewSec06.setText("25");
        TextView textViewSec07 = dialog.findViewById(R.id.secs07);
        textViewSec07.setText("25");
        TextView textViewSec08 = dialog.findViewById(R.id.secs08);
        textViewSec08.setText("25");

        // The shared layout has fifteen row containers; this dialog fills eight, so rows nine to
        // fifteen are fetched only to be hidden.
        final LinearLayout linearLayoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        final LinearLayout linearLayoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        final LinearLayout linearLayoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        final LinearLayout linearLayoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout linearLayoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout linearLayoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout linearLayoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout linearLayoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout linearLayoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout linearLayoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout linearLayoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout linearLayoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout linearLayoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout linearLayoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout linearLayoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE removes the unused rows from layout measurement, so the list
        // ends without a blank gap.
        linearLayoutEjer09.setVisibility(View.GONE);
        linearLayoutEjer10.setVisibility(View.GONE);
        linearLayoutEjer11.setVisibility(View.GONE);
        linearLayoutEjer12.setVisibility(View.GONE);
        linearLayoutEjer13.setVisibility(View.GONE);
        linearLayoutEjer14.setVisibility(View.GONE);
        linearLayoutEjer15.setVisibility(View.GONE);

        // Shown last, so every row is filled and the unused ones are hidden before the first draw.
        dialog.show();
    }
}
