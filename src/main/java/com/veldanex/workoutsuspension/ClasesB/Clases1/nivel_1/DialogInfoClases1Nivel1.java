/*
 * Fills the cuadro_dialogo_clases_no_equip layout with fifteen exercise rows for level 1 of the
 * first ClasesB class, then shows it. Each row gets a title string, an animated GIF read from the
 * app's assets and a seconds label. Views are looked up on the dialog itself, so they resolve only
 * after setContentView has run. Everything happens inside the constructor before show(), including
 * reading all fifteen GIF files fully into memory.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Builds and shows the info dialog as a side effect of construction, so callers only write "new
 * DialogInfoClases1Nivel1(context)" and never keep the instance. The context must be able to host
 * a window, such as an Activity, for the dialog to show.
 */
public class DialogInfoClases1Nivel1 {

    public DialogInfoClases1Nivel1(Context context) {

        // dialog is final so the anonymous close listener can dismiss it.
        final Dialog dialog = new Dialog(context);
        // Window features can only be requested before content is added, so this call precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The close icon dismisses the dialog explicitly, and because of setCancelable(true) the
        // back key also cancels it.
        ImageView botoncerrar = dialog.findViewById(R.id.buttonCerrar);

        botoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row n pairs textNN with gifNN and secsNN, and a row's string and GIF asset share the
        // same trx_ name. Reordering an exercise therefore means changing its text and its asset
        // file together.
        TextView textView1 = dialog.findViewById(R.id.text01);
        textView1.setText(R.string.trx_11);
        TextView textView2 = dialog.findViewById(R.id.text02);
        textView2.setText(R.string.trx_15);
        TextView textView3 = dialog.findViewById(R.id.text03);
        textView3.setText(R.string.trx_02);
        TextView textView4 = dialog.findViewById(R.id.text04);
        textView4.setText(R.string.trx_01);
        TextView textView5 = dialog.findViewById(R.id.text05);
        textView5.setText(R.string.trx_03);
        TextView textView6 = dialog.findViewById(R.id.text06);
        textView6.setText(R.string.trx_04);
        TextView textView7 = dialog.findViewById(R.id.text07);
        textView7.setText(R.string.trx_05);
        TextView textView8 = dialog.findViewById(R.id.text08);
        textView8.setText(R.string.trx_06);
        TextView textView9 = dialog.findViewById(R.id.text09);
        textView9.setText(R.string.trx_07);
        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_08);
        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.trx_09);
        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.trx_10);
        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.trx_12);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.trx_13);
        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.trx_14);

        // Each block reads one asset fully into a byte array with IOUtils.toByteArray, hands it to
        // the GifImageView and starts its animation. An IOException, such as a missing file, is
        // swallowed, so that row stays without animation and the remaining rows still load.
        GifImageView gifImageView1 = dialog.findViewById(R.id.gif01);
        try {
            // The name must match an entry in the assets folder exactly, including case, for
            // open() to succeed.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ignored) {
        }
        // trx_15.gif goes with the trx_15 string set on text02, so the second row breaks numeric
        // order just as the text does.
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }
        // Rows three and four swap file order, trx_02 before trx_01, matching text03 and text04
        // above.
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }
        // From gif05 to gif12 the asset number runs two behind the row number, so gif09 plays
        // trx_07.gif, mirroring text05 to text12.
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        // The last three rows, gif13 to gif15, play trx_12 to trx_14, one behind the row number,
        // because trx_11 and trx_15 already lead the list.
        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        // A failure here leaves gif15 blank but still shows the dialog, because every catch is
        // empty and execution goes on to the seconds labels.
        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }


        // Every row shows the fixed text "35"; no timer reads these values.
        TextView secs1 = dialog.findViewById(R.id.secs01);
        // Passing a String selects setText(CharSequence). Passing the int 35 instead would be
        // taken as a string resource id.
        secs1.setText("35");
        TextView secs2 = dialog.findViewById(R.id.secs02);
        secs2.setText("35");
        TextView secs3 = dialog.findViewById(R.id.secs03);
        secs3.setText("35");
        TextView secs4 = dialog.findViewById(R.id.secs04);
        secs4.setText("35");
        TextView secs5 = dialog.findViewById(R.id.secs05);
        secs5.setText("35");
        TextView secs6 = dialog.findViewById(R.id.secs06);
        secs6.setText("35");
        TextView secs7 = dialog.findViewById(R.id.secs07);
        secs7.setText("35");
        TextView secs8 = dialog.findViewById(R.id.secs08);
        secs8.setText("35");
        TextView secs9 = dialog.findViewById(R.id.secs09);
        secs9.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("35");
        // Each lookup assumes the id exists in the layout. A missing one gives null, so the
        // setText call throws and the dialog is never shown.
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("35");

        // show() runs after every text and GIF byte array is set, so the dialog opens already
        // filled with its animations running.
        dialog.show();

    }
}
