/*
 * Builds and shows a cancelable dialog entirely from its constructor, so creating an instance is
 * what displays it. The first ten row slots of the layout are filled in order, each with a text
 * from a string resource, a GIF animation read from the app's assets and a fixed seconds label.
 * The five further row containers in the same layout are hidden. The dialog is held only in a
 * local variable, so after construction the close button's listener is the only code that still
 * refers to it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2;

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

public class DialogInfoClases2Nivel2 {

    /**
     * The context is used both to create the dialog window and to open the assets, so it has to be
     * one that can host a window, such as an Activity; an application context cannot show a
     * Dialog.
     */
    public DialogInfoClases2Nivel2(Context context) {


        final Dialog dialog = new Dialog(context);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView or Android throws at runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back button dismiss the dialog as well as the close button.
        dialog.setCancelable(true);
        // Replaces the default window background so that only what the inflated layout draws is
        // visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Every lookup below works only after setContentView; an id missing from this layout gives
        // null, and the following call on it throws a NullPointerException.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Rows are paired by suffix: textN, gifN and secsN belong to the same row, and the text
        // and GIF share a name, e.g. row 01 shows trx_11 with trx_11.gif and row 02 shows trx_15
        // with trx_15.gif. To reorder or swap an entry, change the text and the GIF lines
        // together.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory before being handed to the view. If the file is
        // missing or unreadable, the IOException is swallowed, that row is left without an
        // animation and the remaining rows are still filled.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            // Playback can only start after setBytes has supplied the data, so these two calls
            // keep this order.
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            // Last of the ten GIF rows; it follows the same read, set and start sequence, so a
            // failure here also affects only this row.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        // Every row gets the same literal text "40" rather than a string resource, so a per-row
        // duration has to be changed in each of these ten calls.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout provides fifteen row containers while only the first ten receive content
        // above.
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

        // GONE, unlike INVISIBLE, also frees the space, so rows 11 to 15 leave no gap below row 10
        // and never show whatever unfilled content the layout defines for them.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every view has been set, so the dialog first appears already filled.
        dialog.show();
    }
}
