/*
 * Builds and immediately shows a modal dialog listing fifteen exercise rows, each with a text
 * label, an animated GIF read from the app's assets and a seconds value. Everything happens inside
 * the constructor. The dialog is created, its views are looked up in the inflated layout and
 * filled in, and show() is called last. Creating an instance is therefore enough to display it,
 * and the caller needn't keep the reference. The close icon is the only interaction wired up, and
 * it dismisses the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3;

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
 * Has no fields or methods besides the constructor. The Dialog exists only as a local captured by
 * the close listener, so nothing outside can dismiss or update it after construction.
 */
public class DialogInfoClases7Nivel3 {

    /**
     * The context must be able to host a window, as the Activity passed by Pause_10 does, because
     * Dialog attaches to it. Assets and resources are also read through it.
     */
    public DialogInfoClases7Nivel3 (final Context context) {

        //Creo el objeto dialog y asigno el layout del cuadro
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because window features can
        // only be requested before content is added; requesting later throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog in addition to the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must define every id looked up below: buttonCerrar, text01 to text15, gif01
        // to gif15 and secs01 to secs15. Otherwise findViewById returns null and the next call on
        // that view throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The listener captures the final local dialog, which is why the variable is declared
        // final; dismissing is the only action.
        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each row is filled with setText taking a string resource id, so the text shown follows
        // the device locale; all fifteen labels use the same resource.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.trx_01);
        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.trx_01);
        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.trx_01);
        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.trx_01);
        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.trx_01);
        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.trx_01);
        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.trx_01);
        TextView textView08 = dialog.findViewById(R.id.text08);
        textView08.setText(R.string.trx_01);
        TextView textView09 = dialog.findViewById(R.id.text09);
        textView09.setText(R.string.trx_01);
        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_01);
        TextView textView11 = dialog.findViewById(R.id.text11);
        textView11.setText(R.string.trx_01);
        TextView textView12 = dialog.findViewById(R.id.text12);
        textView12.setText(R.string.trx_01);
        TextView textView13 = dialog.findViewById(R.id.text13);
        textView13.setText(R.string.trx_01);
        TextView textView14 = dialog.findViewById(R.id.text14);
        textView14.setText(R.string.trx_01);
        TextView textView15 = dialog.findViewById(R.id.text15);
        textView15.setText(R.string.trx_01);

        // Each GIF view reads the asset anew: open() returns a stream, IOUtils.toByteArray drains
        // it into memory, and setBytes hands the bytes to the view before startAnimation runs. If
        // opening or reading fails, the IOException is swallowed. That row then has no animation,
        // while the remaining rows and the dialog still proceed.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView11 = dialog.findViewById(R.id.gif11);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView12 = dialog.findViewById(R.id.gif12);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView13 = dialog.findViewById(R.id.gif13);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView14 = dialog.findViewById(R.id.gif14);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (final IOException e) {}

        GifImageView gifImageView15 = dialog.findViewById(R.id.gif15);
        try  {
            final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (final IOException e) {}

        // Seconds labels are set from literal text rather than resources; "50" matches the
        // 50-second duration that Pause_10 counts down.
        TextView tiempo01 = dialog.findViewById(R.id.secs01);
        tiempo01.setText("50");
        TextView tiempo02 = dialog.findViewById(R.id.secs02);
        tiempo02.setText("50");
        TextView tiempo03 = dialog.findViewById(R.id.secs03);
        tiempo03.setText("50");
        TextView tiempo04 = dialog.findViewById(R.id.secs04);
        tiempo04.setText("50");
        TextView tiempo05 = dialog.findViewById(R.id.secs05);
        tiempo05.setText("50");
        TextView tiempo06 = dialog.findViewById(R.id.secs06);
        tiempo06.setText("50");
        TextView tiempo07 = dialog.findViewById(R.id.secs07);
        tiempo07.setText("50");
        TextView tiempo08 = dialog.findViewById(R.id.secs08);
        tiempo08.setText("50");
        TextView tiempo09 = dialog.findViewById(R.id.secs09);
        tiempo09.setText("50");
        TextView tiempo10 = dialog.findViewById(R.id.secs10);
        tiempo10.setText("50");
        TextView tiempo11 = dialog.findViewById(R.id.secs11);
        tiempo11.setText("50");
        TextView tiempo12 = dialog.findViewById(R.id.secs12);
        tiempo12.setText("50");
        TextView tiempo13 = dialog.findViewById(R.id.secs13);
        tiempo13.setText("50");
        TextView tiempo14 = dialog.findViewById(R.id.secs14);
        tiempo14.setText("50");
        TextView tiempo15 = dialog.findViewById(R.id.secs15);
        tiempo15.setText("50");

        // show() comes last so the dialog appears only after every view is filled; the constructor
        // must therefore run on the UI thread.
        dialog.show();

    }
}
