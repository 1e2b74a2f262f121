/*
 * Builds and shows, from its constructor alone, a dialog summarising the same seven exercises as
 * Clase15Activity: their names, animated GIFs read from assets, and fixed labels of 35. The dialog
 * can be cancelled and has a close button that dismisses it. The exercise rows here get no click
 * listeners, so the dialog only displays information. Callers just construct the object with a
 * Context that can host a dialog and do not need to keep the reference.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15;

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

public class DialogInfoClases15 {

    /**
     * The context is used both to create the Dialog and to open the GIF assets, so it must stay
     * valid while the constructor runs.
     */
    public DialogInfoClases15(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView. Without this call, a
        // default title area could appear above the custom layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the content drawn by the layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every view below is looked up in this layout. If any of them is missing, findViewById
        // returns null and the following setter throws a NullPointerException, so the dialog never
        // shows.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The text order matches the activity's rows, with one string resource per exercise.
        TextView ejer01 = dialog.findViewById(R.id.text01);
        ejer01.setText(R.string.trx_10);
        TextView ejer02 = dialog.findViewById(R.id.text02);
        ejer02.setText(R.string.trx_17);
        TextView ejer03 = dialog.findViewById(R.id.text03);
        ejer03.setText(R.string.trx_02);
        TextView ejer04 = dialog.findViewById(R.id.text04);
        ejer04.setText(R.string.trx_24);
        TextView ejer05 = dialog.findViewById(R.id.text05);
        ejer05.setText(R.string.trx_16);
        TextView ejer06 = dialog.findViewById(R.id.text06);
        ejer06.setText(R.string.trx_15);
        TextView ejer07 = dialog.findViewById(R.id.text07);
        ejer07.setText(R.string.trx_18);


        GifImageView ejer01Gif = dialog.findViewById(R.id.gif01);
        // Reads the whole GIF asset into memory before starting it. An IOException is swallowed,
        // leaving that slot without an animation while the dialog still opens; the six GIFs below
        // repeat this pattern.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            ejer01Gif.setBytes(bytes);
            ejer01Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer02Gif = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            ejer02Gif.setBytes(bytes2);
            ejer02Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer03Gif = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            ejer03Gif.setBytes(bytes3);
            ejer03Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer04Gif = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("trx_24.gif"));
            ejer04Gif.setBytes(bytes4);
            ejer04Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer05Gif = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("trx_16.gif"));
            ejer05Gif.setBytes(bytes5);
            ejer05Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer06Gif = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            ejer06Gif.setBytes(bytes6);
            ejer06Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer07Gif = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            ejer07Gif.setBytes(bytes7);
            ejer07Gif.startAnimation();
        } catch (IOException ignored) {
        }

        // Each exercise gets the same fixed label, matching the values shown on the activity
        // screen.
        TextView ejer01Sec = dialog.findViewById(R.id.secs01);
        ejer01Sec.setText("35");
        TextView ejer02Sec = dialog.findViewById(R.id.secs02);
        ejer02Sec.setText("35");
        TextView ejer03Sec = dialog.findViewById(R.id.secs03);
        ejer03Sec.setText("35");
        TextView ejer04Sec = dialog.findViewById(R.id.secs04);
        ejer04Sec.setText("35");
        TextView ejer05Sec = dialog.findViewById(R.id.secs05);
        ejer05Sec.setText("35");
        TextView ejer06Sec = dialog.findViewById(R.id.secs06);
        ejer06Sec.setText("35");
        TextView ejer07Sec = dialog.findViewById(R.id.secs07);
        ejer07Sec.setText("35");

        // Rows one to seven are fetched but receive no listeners, so tapping an exercise in this
        // dialog navigates nowhere.
        LinearLayout boton01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout boton02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout boton03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout boton04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout boton05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout boton06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout boton07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout boton08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout boton09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout boton10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout boton11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout boton12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout boton13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout boton14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout boton15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows 8 to 15 are hidden here, as in the activity, so only the seven filled rows show.
        boton08.setVisibility(View.GONE);
        boton09.setVisibility(View.GONE);
        boton10.setVisibility(View.GONE);
        boton11.setVisibility(View.GONE);
        boton12.setVisibility(View.GONE);
        boton13.setVisibility(View.GONE);
        boton14.setVisibility(View.GONE);
        boton15.setVisibility(View.GONE);

        // show() comes last, so the dialog appears with all its text, GIFs and visibility settings
        // already in place.
        dialog.show();
    }
}
