/*
 * Builds, fills and shows a title-less info dialog from a shared layout that holds fifteen
 * exercise rows. Only the first ten rows are filled: each gets a title from a string resource, an
 * animated GIF read from the app's assets, and a fixed text value. Rows 11 to 15 are then hidden.
 * Everything happens in a single constructor pass: inflate the layout, wire the close button, fill
 * the rows, hide the extra rows, and call show last so the dialog appears only once it is
 * complete. The Dialog is the only shared state, and the close listener captures it so it can
 * dismiss itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3;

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
 * Builds and shows the info dialog for this class in its constructor. Callers only need `new
 * DialogInfoClases8Nivel3(context)`; nothing holds the instance afterwards, and the dialog keeps
 * itself alive until dismissed.
 */
public class DialogInfoClases8Nivel3 {

    /**
     * mContext is used both to create the Dialog and to open assets, so it must be a context that
     * can show windows, such as an Activity.
     */
    public DialogInfoClases8Nivel3(final Context mContext) {

        //En esta clase se recoge todo el código para crear el cuadro de información

        final Dialog dialog = new Dialog(mContext);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back button dismiss the dialog in addition to the close button wired below.
        dialog.setCancelable(true);
        // Replaces the default window background with a transparent one, so only what the inflated
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout, so any id it lacks returns null and the
        // next call on that view throws NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //Enlazar botón cerrar
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        //Evento on-click
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dismissing is the listener's only job; it reaches the dialog through the
                // captured final local.
                dialog.dismiss();

            }
        });

        //Titulos de los ejercicios
        TextView textView1 = dialog.findViewById(R.id.text01);
        // setText with a resource id resolves the string in the current locale, so the title
        // follows the device language.
        textView1.setText(R.string.trx_01);

        TextView textView2 = dialog.findViewById(R.id.text02);
        textView2.setText(R.string.trx_01);

        TextView textView3 = dialog.findViewById(R.id.text03);
        textView3.setText(R.string.trx_01);

        TextView textView4 = dialog.findViewById(R.id.text04);
        textView4.setText(R.string.trx_01);

        TextView textView5 = dialog.findViewById(R.id.text05);
        textView5.setText(R.string.trx_01);

        TextView textView6 = dialog.findViewById(R.id.text06);
        textView6.setText(R.string.trx_01);

        TextView textView7 = dialog.findViewById(R.id.text07);
        textView7.setText(R.string.trx_01);

        TextView textView8 = dialog.findViewById(R.id.text08);
        textView8.setText(R.string.trx_01);

        TextView textView9 = dialog.findViewById(R.id.text09);
        textView9.setText(R.string.trx_01);

        TextView textView10 = dialog.findViewById(R.id.text10);
        textView10.setText(R.string.trx_01);

        //Mostrar miniaturas de los ejercicios
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        // Each GIF block follows the same pattern: open the asset, read it fully, give the bytes
        // to the view, and start the animation. An IOException, for example from a missing asset,
        // is swallowed, so that view stays empty while the rest of the dialog is still built and
        // shown.
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            // toByteArray reads the stream to its end, so the whole GIF is held in memory as one
            // array for this view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // The animation is started only after setBytes, so the view has data to decode when it
            // begins.
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Each of the ten blocks opens and reads the asset on its own, so ten separate byte arrays
        // end up in memory, one per view.
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView9 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = mContext.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {

        }

        //Duración de los ejercicios en formato texto
        TextView punto1 = dialog.findViewById(R.id.secs01);
        // These values are literal strings passed to setText(CharSequence) rather than resource
        // ids, so they are not translated with the locale.
        punto1.setText("50");

        TextView punto2 = dialog.findViewById(R.id.secs02);
        punto2.setText("50");

        TextView punto3 = dialog.findViewById(R.id.secs03);
        punto3.setText("50");

        TextView punto4 = dialog.findViewById(R.id.secs04);
        punto4.setText("50");

        TextView punto5 = dialog.findViewById(R.id.secs05);
        punto5.setText("50");

        TextView punto6 = dialog.findViewById(R.id.secs06);
        punto6.setText("50");

        TextView punto7 = dialog.findViewById(R.id.secs07);
        punto7.setText("50");

        TextView punto8 = dialog.findViewById(R.id.secs08);
        punto8.setText("50");

        TextView punto9 = dialog.findViewById(R.id.secs09);
        punto9.setText("50");

        TextView punto10 = dialog.findViewById(R.id.secs10);
        punto10.setText("50");

        //Layouts para cada ejercicio
        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        // The layout defines fifteen row containers; they are all looked up here so the unused
        // ones can be hidden below.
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

        //Ocultar puntos 11-15
        layoutEjer11.setVisibility(View.GONE);
        // GONE, unlike INVISIBLE, removes the row from layout, so rows 11 to 15 take no space and
        // the dialog shrinks to fit the ten filled rows.
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Mostrar cuadro
        dialog.show();
    }
}
