/*
 * Builds and immediately shows a modal information dialog listing the routine's exercise rows, so
 * callers create it with `new` only for that side effect and keep no reference. The constructor
 * inflates a shared dialog layout that has fifteen exercise rows. It fills eight of them with a
 * name, an animated GIF read from the app assets and a seconds label. It hides the other seven
 * before showing the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1;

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
 * Holds no fields; all state lives in the local `Dialog` and in listeners that capture it.
 */
public class DialogInfoClases9Nivel1 {

    /**
     * The context must be able to host a dialog window, because the dialog is shown at the end of
     * this constructor; `Pause_15` passes itself as that context.
     */
    public DialogInfoClases9Nivel1(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before `setContentView`, because Android rejects
        // window feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets only the layout's own drawn shape show, instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);


        // Closing only dismisses the dialog. The caller's paused state is not touched, so on
        // return the caller stays paused until it resumes itself.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows 1 to 8 all receive the same string resource; each `TextView` is looked up by its
        // own id in the inflated layout.
        TextView text01 = (TextView)  dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_01);
        TextView text02 = (TextView)  dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_01);
        TextView text03= (TextView)  dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_01);
        TextView text04= (TextView)  dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05= (TextView)  dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_01);
        TextView text06= (TextView)  dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_01);
        TextView text07= (TextView)  dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_01);
        TextView text08= (TextView)  dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_01);


        //Cargar Gif
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF view reads the whole asset into a byte array before handing it to the view, so
        // the same file is opened and read once per row. If reading fails, the catch leaves that
        // row's image empty while the rest of the dialog is still built and shown.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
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
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }


        // The seconds labels get the literal text "25" for each of the eight rows; it is plain
        // text, not derived from any timer value.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("25");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("25");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("25");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("25");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("25");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("25");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("25");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("25");



        // All fifteen row containers are looked up so that rows 9 to 15 can be collapsed.
        // `View.GONE` also removes their space from the layout, so only the eight filled rows take
        // up room.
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
        //Ocultar las filas de ejercicios que no se usan
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        // `show()` runs last, so the dialog first appears with every row already filled and the
        // unused rows already hidden.
        layoutEjer15.setVisibility(View.GONE);

        (dialog).show();

    }
}
