/*
 * Builds and shows, entirely inside its constructor, a no-title dialog listing the eight exercises
 * of this workout. Each row gets a name from a string resource, an animated GIF read from an asset
 * with the same label, and a fixed "20" seconds label. The dialog layout has fifteen exercise
 * rows, so the rows past the eighth are hidden at the end. Callers only instantiate the class, as
 * Pause_15 does from its info button. The object keeps no reference to the dialog, which closes
 * through its close button or, being cancelable, by a touch outside it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4;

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

public class DialogInfoClases5Nivel3Entreno4 {

    public DialogInfoClases5Nivel3Entreno4(Context context) {

        //INICIALIZAR EL CUADRO DE DIALOGO
        final Dialog dialog = new Dialog(context); //Pasar el activity como parametro
        // Android requires window features to be requested before the content view is set, so this
        // call must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true); //permitir o no cerrar la ventana al tocar fuera de ella
        // A transparent window background lets the layout draw its own shape instead of sitting
        // inside the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout, so it must be set first. An id missing
        // from the layout yields null, and the call made on that view then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //Cerrar cuadro de dialogo **************************
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The anonymous listener captures dialog, which is why the local is declared final.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Cerrar dialogo de entrenamiento
                dialog.dismiss();

            }
        });

        //Nombres de los ejercicios

        TextView text1 = (TextView) dialog.findViewById(R.id.text01);
        // Row one's text, string and GIF asset all share the label z63, and each later row follows
        // the same pattern with its own label. Changing an exercise therefore means changing its
        // string id here and its asset name below together.
        text1.setText(R.string.z63);
        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z33);
        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z38);
        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z39);
        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z43);
        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z49);
        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z52);
        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z55);

        // Each of the eight GIF rows repeats the same open, read and animate steps with its own
        // view and asset name.
        GifImageView gifImageView1 = (GifImageView) dialog.findViewById(R.id.gif01);
        //pase desde bytes
        InputStream gif1 = null;
        try {
            // The whole asset is read into a byte array and handed to the view, and the animation
            // starts only after setBytes, since there is nothing to play before that. If the asset
            // can't be opened or read, the empty catch leaves that row without an image and the
            // dialog still opens.
            gif1 = context.getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(gif1);
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
        //pase desde bytes
        InputStream gif2 = null;
        try {
            gif2 = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(gif2);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
        //pase desde bytes
        InputStream gif3 = null;
        try {
            gif3 = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(gif3);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
        //pase desde bytes
        InputStream gif4 = null;
        try {
            gif4 = context.getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(gif4);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
        //pase desde bytes
        InputStream gif5 = null;
        try {
            gif5 = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(gif5);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
        //pase desde bytes
        InputStream gif6 = null;
        try {
            gif6 = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(gif6);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
        //pase desde bytes
        InputStream gif7 = null;
        try {
            gif7 = context.getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(gif7);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);
        //pase desde bytes
        InputStream gif8 = null;
        try {
            // This is the last filled GIF row. A ninth exercise would need a block like this one,
            // plus removing its row from the hidden list at the end.
            gif8 = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(gif8);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }

        //Nombres de segundos

        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds are literal text, the same for all eight rows, and are not taken from any
        // timer.
        secs01.setText("20");
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        //Ocultar ejercicios sobrantes

        LinearLayout ejercicio1, ejercicio2, ejercicio3, ejercicio4, ejercicio5, ejercicio6, ejercicio7,
        ejercicio8, ejercicio9, ejercicio10, ejercicio11, ejercicio12, ejercicio13, ejercicio14, ejercicio15;

        ejercicio1 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        ejercicio2 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        ejercicio3 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        ejercicio4 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        ejercicio5 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        ejercicio6 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        ejercicio7 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        ejercicio8 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        ejercicio9 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        ejercicio10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        ejercicio11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        ejercicio12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        ejercicio13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        ejercicio14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        ejercicio15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 9 through 15 are the seven that this workout doesn't fill. Adding or removing an
        // exercise means moving its layout between the filled blocks above and this array.
        LinearLayout[] ejercicios_ocultar = new LinearLayout[]{ejercicio9, ejercicio10, ejercicio11, ejercicio12, ejercicio13, ejercicio14, ejercicio15};

        // GONE, unlike INVISIBLE, removes the rows from the layout, so the list leaves no blank
        // space below row eight.
        for (LinearLayout layout : ejercicios_ocultar) layout.setVisibility(View.GONE);

        //Mostrar el Dialogo ******************************************
        dialog.show();

    }



}
