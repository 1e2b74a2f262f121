/*
 * Builds and shows a dialog that lists the fifteen exercises of this workout, one row each with a
 * text label, an animated GIF read from the app's assets and a seconds value. The constructor does
 * all the work. It inflates the layout, wires the close icon, fills rows 01 to 15 in order and
 * calls show only at the end, so the dialog opens already filled. Row n of the labels pairs with
 * row n of the GIFs and of the seconds, so a row's label and GIF must be changed together. trx_01,
 * trx_02, trx_07 and trx_20 each appear in two rows. No reference to the dialog is kept, and it
 * stays open until dismissed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases6Nivel1Entreno6 {
    /**
     * Creating an instance is the whole use, because the dialog is shown as a side effect; callers
     * such as Pause_10 discard the reference. The context must be able to host a window, such as
     * an Activity, since the Dialog attaches to it, and the GIF assets are also read through it.
     */
    public DialogInfoClases6Nivel1Entreno6(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added, so these two calls cannot swap
        // places.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below; findViewById returns null for a
        // missing id, and the setText or listener call that follows would then throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

        // The close icon only dismisses the dialog. Because setCancelable is true, Back or a tap
        // outside the dialog also closes it, and nothing else needs cleaning up.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Ejercicios
        TextView textView01 = dialog.findViewById(R.id.text01);
        // Labels are set by resource id, so the text follows the device language. Each textNN must
        // name the same exercise as gifNN below, for example text03 and gif03 both use trx_17.
        textView01.setText(R.string.trx_01);
        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_02);
        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.trx_17);
        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_07);
        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_20);
        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_11);
        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_15);
        TextView textView08 = dialog.findViewById(R.id.text08);
        // Rows 08 and 09 repeat the first two exercises in reverse order, trx_02 and then trx_01,
        // and their GIF rows below do the same.
        textView08.setText(R.string.trx_02);
        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.trx_01);
        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_03);
        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.trx_22);
        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.trx_04);
        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.trx_20);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.trx_07);
        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.trx_05);
        // images
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, hands
        // it to the view and starts the animation. An IOException, such as from an asset name that
        // is not found, is caught, so that row shows no animation while the following rows still
        // load.
        try {
            // Asset names are exact, case-sensitive paths inside the assets folder, and each one
            // shares its base name with the label string of the same row.
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("trx_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("trx_20.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            // trx_01.gif is read a second time here, so gif09 receives its own byte array separate
            // from gif01's, and the two animations run independently.
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream inputStream = context.getAssets().open("trx_22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream inputStream = context.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try {
            InputStream inputStream = context.getAssets().open("trx_20.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream inputStream = context.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {

        }
        // Segundos de cada ejercicio
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // The seconds are fixed display text: all fifteen rows are set to "35". Nothing in this
        // dialog reads them back or times anything with them.
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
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
        TextView secs15 = dialog.findViewById(R.id.secs15);
        secs15.setText("35");
        // show is called only after every label, GIF and seconds value has been set, so the user
        // never sees a partly filled list.
        dialog.show();
    }
}
