/*
 * Builds and immediately shows an info dialog listing the eight exercises of this workout, each
 * with a name, an animated GIF and a time of 20. The constructor does all the work in order: it
 * sets up the window, inflates the shared layout, fills rows one to eight, hides the unused rows
 * nine to fifteen and wires the close icon to dismiss. Each row's text resource and GIF asset use
 * the same key, for example z11 for row one, so changing a row means changing both. Callers only
 * create an instance and need not keep a reference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds no fields; everything lives in constructor locals, and the close listener captures the
 * dialog so it can dismiss it later.
 */
public class DialogInfoClases6Nivel3Entreno10 {

    /**
     * The context must be able to host a dialog window, as an activity can; the pause screen
     * passes itself. The title feature has to be requested before setContentView, and every
     * findViewById needs the content view already set, otherwise the lookups return null and the
     * following setText calls throw.
     */
    public DialogInfoClases6Nivel3Entreno10(final Context context) {

        // Construir un objeto para Cuadro de di치logo.
        final Dialog dialog;

        // Inicializar los elementos de la clase.
        dialog = new Dialog(context);

        // Remover el t칤tulo del Cuadro de di치logo.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Se puede cerrar el Cuadro de di치logo.
        dialog.setCancelable( true );

        // Establecer un fondo transparente.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );

        // Establecer contenido mediante un layout.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Looked up here but used only at the end, where its click listener dismisses the dialog.
        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // A침adir el contenido textual del Cuadro de di치logo.
        TextView mText01;
        // Rows are matched by number: textNN, gifNN and secsNN with the same NN describe one
        // exercise, so the string for text01 must stay in step with the asset for gif01.
        mText01 = dialog.findViewById(R.id.text01);
        mText01.setText(R.string.z11);

        TextView mText02;
        mText02 = dialog.findViewById(R.id.text02);
        mText02.setText(R.string.z15);

        TextView mText03;
        mText03 = dialog.findViewById(R.id.text03);
        mText03.setText(R.string.z78);

        TextView mText04;
        mText04 = dialog.findViewById(R.id.text04);
        mText04.setText(R.string.z01);

        TextView mText05;
        mText05 = dialog.findViewById(R.id.text05);
        mText05.setText(R.string.z38);

        TextView mText06;
        mText06 = dialog.findViewById(R.id.text06);
        mText06.setText(R.string.z73);

        TextView mText07;
        mText07 = dialog.findViewById(R.id.text07);
        mText07.setText(R.string.z102);

        TextView mText08;
        mText08 = dialog.findViewById(R.id.text08);
        mText08.setText(R.string.z37);


        // A침adir el GifImageView.
        GifImageView gif01;
        gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // If the asset cannot be opened or read, the IOException is caught and ignored, so that
        // row keeps an empty GIF view and the rest of the dialog still builds.
        try {
            InputStream inputStream = context.getAssets().open("z11.gif");

            // The whole asset is read into memory because setBytes takes the file as one byte
            // array; startAnimation is reached only after setBytes succeeds.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif02;
        gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif03;
        gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif04;
        gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif05;
        gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif06;
        gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif07;
        gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView gif08;
        gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();

        } catch (IOException ex) {
        }


        // A침adir el Time.
        TextView secs01;
        secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row gets the same value as a literal string rather than a resource, so changing
        // one exercise's time means editing its own setText call.
        secs01.setText("20");

        TextView secs02;
        secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03;
        secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04;
        secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("20");

        // A침adir el Time.
        TextView secs05;
        secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06;
        secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07;
        secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08;
        secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("20");


        // The layout provides fifteen exercise rows; all fifteen are looked up although only the
        // last seven are changed below.
        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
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

        // GONE rather than INVISIBLE removes rows nine to fifteen from the layout, so they take no
        // space and the dialog shows just the eight filled rows.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // Accionar el cierre del Cuadro de di치logo
        // al pulsar el boton de cierre.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is the only action; setCancelable(true) above also lets the back key
                // close the dialog with the same effect.
                dialog.dismiss();
            }
        });

        // show() returns at once, so the constructor ends while the dialog is still on screen; the
        // caller pauses its own work separately.
        dialog.show(); // Mostrar el contenido del Cuadro de di치logo.
    }

    // FIN DE LA CLASE.
}
