/*
 * Builds and shows a dialog listing fifteen exercise rows, all from its constructor. Each row gets
 * a title from a string resource, a looping GIF read from the asset of the same z-number, and a
 * fixed "35" in its seconds field. The caller only has to create an instance with a Context.
 * Nothing is kept or returned; the Dialog owns every view and the close listener. Rows are paired
 * with resources by hand, so the nth text, gif and secs views must name the same z-number, for
 * example text01 with R.string.z63 and gif01 with z63.gif.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22;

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
 * Its only member is the constructor, which shows the dialog as a side effect, so a caller does
 * not need to keep the new instance.
 */
public class DialogInfoClases6Nivel2Entreno22 {
    public DialogInfoClases6Nivel2Entreno22(final Context context) {
        // The Dialog is a local, captured as final by the close button's listener so that listener
        // can dismiss it later.
        final Dialog dialog = new Dialog(context);
        // Window features have to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key can dismiss the dialog too, not only the close button.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout. An id the layout lacks returns null, and
        // the setText or setBytes call after it then throws NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog and notifies nobody, so a screen that paused
                // itself before opening it has to resume by its own means.
                dialog.dismiss();
            }
        });

        // Titles are set by resource id, so they follow the device language. The z-numbers are not
        // in numeric order: text14 and text15 show z76 and z77 after z95.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z28);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z37);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z55);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z62);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z70);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z78);

        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z88);

        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z93);

        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z95);

        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z76);

        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z77);

        // Each GIF is read fully into memory from the app assets and handed to its view. If the
        // asset is missing or unreadable, the IOException is caught and that view is left without
        // bytes and not started, while the remaining rows still load.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            // getAssets().open returns an InputStream, which IOUtils.toByteArray reads to its end
            // into one byte array.
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(gif);
            // startAnimation comes after setBytes so the view has frames to play when it starts.
            gif01.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif02.setBytes(gif);
            gif02.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif03.setBytes(gif);
            gif03.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(gif);
            gif04.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(gif);
            gif05.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(gif);
            gif06.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif07.setBytes(gif);
            gif07.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z62.gif"));
            gif08.setBytes(gif);
            gif08.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z70.gif"));
            gif09.setBytes(gif);
            gif09.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif10.setBytes(gif);
            gif10.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gif11.setBytes(gif);
            gif11.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gif12.setBytes(gif);
            gif12.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z95.gif"));
            gif13.setBytes(gif);
            gif13.startAnimation();
        }catch (IOException e){

        }

        GifImageView gif14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z76.gif"));
            gif14.setBytes(gif);
            gif14.startAnimation();
        }catch (IOException e){

        }

        // The fifteenth row follows the same pairing: gif15 loads z77.gif to match text15's
        // R.string.z77.
        GifImageView gif15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z77.gif"));
            gif15.setBytes(gif);
            gif15.startAnimation();
        }catch (IOException e){

        }

        // Every row shows the same literal 35, not a value from resources or the workout, so
        // changing one time means editing its own call here.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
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

        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("35");

        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("35");

        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("35");

        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("35");

        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("35");


        // show() runs last, so all texts and GIFs are set before the dialog appears. The
        // constructor returns right away while the dialog stays open until it is closed or
        // cancelled.
        dialog.show();
    }
}
