/*
 * Builds and at once shows a modal info dialog from a fixed layout. The dialog fills fifteen
 * numbered slots, each with a label from a string resource, an animated GIF read from the app's
 * assets and the same "50" text. All work happens in the constructor, and the object keeps no
 * fields, so creating an instance is the whole call; the dialog lives on through its window and
 * the close listener. Slot N's label resource and its GIF asset share one name, so the two lists
 * below must stay in step.
 */
package com.veldanex.workoutsuspension.Clases.Clases23;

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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Holds no state; callers only construct it, passing a Context that can host a dialog window.
 */
public class DialogInfoClases23NoEquip {
    /**
     * Runs each step in a set order: window setup, content inflation, close button, labels, GIFs,
     * the "50" texts, then show. If any view id is missing from the layout, findViewById returns
     * null and the next setText or setBytes throws, so the dialog is never shown.
     */
    public DialogInfoClases23NoEquip(Context contexto) {

        // custom dialog
        final Dialog dialog = new Dialog(contexto);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key cancel the dialog, in addition to the close button.
        dialog.setCancelable(true);
        // A transparent window background leaves only what the layout itself draws; requireNonNull
        // throws at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close control is an ImageView used as a button; its listener captures the final
        // dialog local so it can dismiss it later.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // BOTON CERRAR
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // dialog close
            }
        });

        // cambio los textos
        TextView text01 = dialog.findViewById(R.id.text01);
        // Slot order is fixed by the layout ids, not by resource number: text01 pairs with z63,
        // text02 with z33, and so on, and gif01 below loads z63.gif for that same slot.
        text01.setText(R.string.z63);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z86);

        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z88);

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);

        TextView text11 = dialog.findViewById(R.id.text11);
        text11.setText(R.string.z32);

        TextView text12 = dialog.findViewById(R.id.text12);
        text12.setText(R.string.z17);

        TextView text13 = dialog.findViewById(R.id.text13);
        text13.setText(R.string.z23);

        TextView text14 = dialog.findViewById(R.id.text14);
        text14.setText(R.string.z20);

        TextView text15 = dialog.findViewById(R.id.text15);
        text15.setText(R.string.z45);

        // GIFS
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. A missing or
            // unreadable file raises IOException, which the empty catch absorbs; that one view
            // stays blank while the remaining slots still load.
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            // Animation is requested here, before the dialog is visible on screen.
            gif01.startAnimation();
        }catch (IOException e){
        }

        // The same pattern repeats for every slot: view id gifNN, with an asset named after the
        // label resource of textNN.
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z86.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z88.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z64.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z32.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z17.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z23.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z20.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        }catch (IOException e){
        }

        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(contexto.getAssets().open("z45.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        }catch (IOException e){
        }

        // cambio los textos
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Every secs view gets the same literal "50". It is set as a plain CharSequence rather
        // than a string resource, so it does not change with locale.
        secs01.setText("50");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("50");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("50");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("50");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("50");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("50");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("50");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("50");

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("50");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("50");

        TextView secs11 = dialog.findViewById(R.id.secs11);
        secs11.setText("50");

        TextView secs12 = dialog.findViewById(R.id.secs12);
        secs12.setText("50");

        TextView secs13 = dialog.findViewById(R.id.secs13);
        secs13.setText("50");

        TextView secs14 = dialog.findViewById(R.id.secs14);
        secs14.setText("50");

        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("50");

        // Showing the dialog last means the user never sees half-filled slots; if an earlier step
        // threw, this line is not reached.
        dialog.show();
    }
}
