/*
 * Builds and shows a modal list of the eight exercises in this workout, each row with a name, a
 * looping animated GIF and a seconds label. The constructor does all the work in one pass: it
 * inflates the dialog layout, wires the close button, fills rows 01 to 08 from string resources
 * and asset GIFs, and hides rows 09 to 15, which the same layout also contains. Nothing is kept
 * after construction; the Dialog holds its views until dismissed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8;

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

public class DialogInfoClases5Nivel1Entreno8 {

    /**
     * Creating an instance is the whole API: the dialog is shown before the constructor returns,
     * so callers such as Pause_15 discard the object. The context must be able to host a window,
     * and its assets supply the GIFs.
     */
    public DialogInfoClases5Nivel1Entreno8(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar is dropped and the window background made transparent so only the layout's
        // own background is drawn; setCancelable(true) lets the back key or an outside tap dismiss
        // it just like the close icon.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses and notifies no caller, so a screen that paused itself
        // before opening this dialog stays paused.
        ImageView buttonClose=(ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n uses textNN, gifNN and secsNN together, and each row's string resource and GIF
        // asset share the same trx_ name, so reordering one list without the other mismatches
        // labels and animations.
        TextView text01=(TextView) dialog.findViewById(R.id.text01);
        TextView text02=(TextView) dialog.findViewById(R.id.text02);
        TextView text03=(TextView) dialog.findViewById(R.id.text03);
        TextView text04=(TextView) dialog.findViewById(R.id.text04);
        TextView text05=(TextView) dialog.findViewById(R.id.text05);
        TextView text06=(TextView) dialog.findViewById(R.id.text06);
        TextView text07=(TextView) dialog.findViewById(R.id.text07);
        TextView text08=(TextView) dialog.findViewById(R.id.text08);

        // This order is the workout order: trx_11, trx_15, trx_02, trx_01, trx_03, trx_04, trx_05,
        // trx_06; the last two are the previous and upcoming exercise used by Pause_15.
        text01.setText(R.string.trx_11);
        text02.setText(R.string.trx_15);
        text03.setText(R.string.trx_02);
        text04.setText(R.string.trx_01);
        text05.setText(R.string.trx_03);
        text06.setText(R.string.trx_04);
        text07.setText(R.string.trx_05);
        text08.setText(R.string.trx_06);

        GifImageView gifImageView01=(GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array before being handed to the view. A missing or
        // unreadable asset throws IOException, which is swallowed, so that row shows no animation
        // and the remaining rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02=(GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03=(GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04=(GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05=(GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06=(GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07=(GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08=(GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        TextView secs01=(TextView) dialog.findViewById(R.id.secs01);
        TextView secs02=(TextView) dialog.findViewById(R.id.secs02);
        TextView secs03=(TextView) dialog.findViewById(R.id.secs03);
        TextView secs04=(TextView) dialog.findViewById(R.id.secs04);
        TextView secs05=(TextView) dialog.findViewById(R.id.secs05);
        TextView secs06=(TextView) dialog.findViewById(R.id.secs06);
        TextView secs07=(TextView) dialog.findViewById(R.id.secs07);
        TextView secs08=(TextView) dialog.findViewById(R.id.secs08);

        // Every row gets the same literal 25 seconds; it is display text only and is not tied to
        // any timer.
        secs01.setText("25");
        secs02.setText("25");
        secs03.setText("25");
        secs04.setText("25");
        secs05.setText("25");
        secs06.setText("25");
        secs07.setText("25");
        secs08.setText("25");

        LinearLayout layoutEjer01=(LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02=(LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03=(LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04=(LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05=(LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06=(LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07=(LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08=(LinearLayout) dialog.findViewById(R.id.layoutEjer08);

        // The layout has fifteen rows; 09 to 15 are set GONE rather than INVISIBLE so they take no
        // space and the list ends after row 08.
        LinearLayout layoutEjer09=(LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10=(LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11=(LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12=(LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13=(LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14=(LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15=(LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every view is filled, so the dialog never appears half populated.
        dialog.show();

    }
}
