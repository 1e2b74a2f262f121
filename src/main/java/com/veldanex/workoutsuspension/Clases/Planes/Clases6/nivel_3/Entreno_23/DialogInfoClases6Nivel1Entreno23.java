/*
 * Builds and shows an information dialog listing the exercises of this session. Each row gets a
 * name from a string resource, an animated GIF read from assets under the same name (row 1 uses
 * R.string.z11 and "z11.gif"), and a seconds label. The layout has fifteen rows; only the first
 * ten are filled, and rows 11 to 15 are hidden. All work happens in the constructor and no fields
 * are kept: the dialog stays reachable only through its close button's listener.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23;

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
 * Creating an instance is enough to put the dialog on screen. Callers such as Pause_15 discard the
 * object right after construction, because nothing else on it is used.
 */
public class DialogInfoClases6Nivel1Entreno23 {

    /**
     * Crea un cuadro de diálogo para Información
     */



    public DialogInfoClases6Nivel1Entreno23(Context context) {
        final Dialog dialog;

        dialog = new Dialog(context);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A cancelable dialog can also be closed with back or by touching outside it, besides the
        // close button.
        dialog.setCancelable(true);
        // The window background is made transparent so only the layout's own drawing shows,
        // without the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes this dialog. A caller that paused itself before opening
                // it has to resume on its own.
                dialog.dismiss();
            }
        });

        //TODO Cargar los textos
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Each string resource here must match the GIF file name used for the same row below. If a
        // row's text is changed, its asset name should be changed too, or the name and animation
        // will disagree.
        text01.setText(R.string.z11);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z32);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z38);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z39);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z43);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z49);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z74);
        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z75);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z99);

        //TODO Cargar los gifs
        final GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset raises IOException, which is swallowed. That row then
        // shows no animation, and the remaining rows still load because each GIF has its own try
        // block.
        try {
            // The whole GIF file is read into a byte array before it reaches the view, so memory
            // use grows with the asset size for each of the ten rows.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e){

        }
        final GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z99.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e){

        }

        //TODO Cargar los tiempos
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds are set as fixed text, not computed. All ten rows show "35" whatever
        // duration the exercise screens themselves count down.
        secs01.setText("35");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        //TODO Cargar los veces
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

        //TODO Añadir solo los ejercicios aconsejados para tu nivel

        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // show() is called last, so the dialog first appears with all texts, GIFs and visibilities
        // already set.
        dialog.show();
    }
}
