/*
 * Shows a dialog that lists the eight exercises of this plan level. Each row gets a title string,
 * an animated GIF read from assets, and a fixed seconds label. The layout also has rows 09 to 15;
 * they are hidden because this level uses only eight. Everything runs inside the constructor, so a
 * caller only has to construct the object, as Pause_15 does from its info button; the object keeps
 * no state. The only control is the close button, and the dialog can also be dismissed by tapping
 * outside it or pressing back.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1;

import android.app.Dialog;
import android.content.Context;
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

// Dialog de InfoClases


public class DialogInfoClases9Nivel1 {

    /**
     * The context goes straight into Dialog, which opens a window, so callers pass an Activity;
     * Pause_15 passes itself. Each call builds and shows a new dialog, so nothing is reused
     * between calls.
     */
    public DialogInfoClases9Nivel1(final Context context) {

        //Necesitamos un dialog para mostrar la información
        final Dialog dialog = new Dialog(context);

        //Quitamos el titulo
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Se puede cerrar tocando fuera o con el boton atras
        dialog.setCancelable(true);

        //Color de fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //Cargo el cuadro de dialogo desde un layout
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        //Funcionalidad
        //----------------------------------------------------------------------------------------

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final local dialog, so closing only dismisses this instance
        // and leaves the caller's state alone.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //----------------------------------------------------------------------------------------

        //titulo
        TextView text01 =dialog.findViewById(R.id.text01);
        // Rows are numbered 01 to 08 in the layout and filled in this order: z02, z15, z52, z44,
        // z23, z38, z78, z93. Each title resource shares its base name with the asset read in the
        // GIF block below (z02 and z02.gif), so a change to one row needs the same change in both
        // places.
        text01.setText(R.string.z02);

        //titulo
        TextView text02 =dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        //titulo
        TextView text03 =dialog.findViewById(R.id.text03);
        text03.setText(R.string.z52);

        //titulo
        TextView text04 =dialog.findViewById(R.id.text04);
        text04.setText(R.string.z44);

        //titulo
        TextView text05 =dialog.findViewById(R.id.text05);
        text05.setText(R.string.z23);

        //titulo
        TextView text06 =dialog.findViewById(R.id.text06);
        text06.setText(R.string.z38);

        //titulo
        TextView text07 =dialog.findViewById(R.id.text07);
        text07.setText(R.string.z78);

        //titulo
        TextView text08 =dialog.findViewById(R.id.text08);
        text08.setText(R.string.z93);

        //Gifs

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole GIF asset is read into a byte array and handed to GifImageView, then animation
        // starts; setBytes has to come before startAnimation so there is data to play. If the
        // asset is missing or unreadable, the IOException is swallowed and that row simply shows
        // no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            //error
        }

        // Each row has its own try block, so one failed asset does not stop the later rows from
        // loading.
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
            //error
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
            //error
        }

        //Segundos de cada ejercicio
        TextView secs01 =dialog.findViewById(R.id.secs01);
        // The seconds are string literals, 25 for every row. Nothing in this class reads them from
        // a timer, so a change to an exercise's length has to be mirrored here by hand.
        secs01.setText("25");

        TextView secs02 =dialog.findViewById(R.id.secs02);
        secs02.setText("25");

        TextView secs03 =dialog.findViewById(R.id.secs03);
        secs03.setText("25");

        TextView secs04 =dialog.findViewById(R.id.secs04);
        secs04.setText("25");

        TextView secs05 =dialog.findViewById(R.id.secs05);
        secs05.setText("25");

        TextView secs06 =dialog.findViewById(R.id.secs06);
        secs06.setText("25");

        TextView secs07 =dialog.findViewById(R.id.secs07);
        secs07.setText("25");

        TextView secs08 =dialog.findViewById(R.id.secs08);
        secs08.setText("25");

        //Layout Ejercicios

        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        // The shared layout has fifteen exercise rows, and all of them are looked up. Rows 09 to
        // 15 are then set to GONE rather than INVISIBLE, so they take no space and the dialog
        // shrinks to the eight filled rows.
        LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        //----------------------------------------------------------------------------------------
        //No mostrar
        //----------------------------------------------------------------------------------------
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        //----------------------------------------------------------------------------------------


        //SHOWS THE CUSTOM DIALOG
        dialog.show();
    }

}
