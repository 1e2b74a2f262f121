package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases5Nivel3Entreno1 {

    public DialogInfoClases5Nivel3Entreno1(final Context c) {
        // Building this object shows the dialog at once, and the close listener keeps its own
        // reference to it, so callers can discard the instance. Each exercise slot pairs a string
        // resource with an asset file of the same name. The order of the fifteen slots is the
        // order shown to the user.
        final Dialog dialog = new Dialog(c);

        // Quitar Borde negro de cuadro de dialogo
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key or a tap outside also closes the dialog, not only
        // buttonCerrar.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Asignar Layout al cuadro de dialogo
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Obtener ids de elementos de layout del cuadro de dialogo
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Acciones de botones
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog. It does not restart anything the caller
                // paused before opening it.
                dialog.dismiss();
            }
        });

        // Para cada ejercicio poner titulo, gif y duración

        //gif01
        TextView titu01 = (TextView) dialog.findViewById(R.id.text01);
        titu01.setText(R.string.z11);
        // Each title, animation and seconds slot is tied to a numbered id (text01/gif01/secs01 up
        // to 15) in cuadro_dialogo_clases_no_equip; findViewById returns null for an id missing
        // from that layout, and the cast call that follows would then throw.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // An IOException from a missing or unreadable asset is swallowed here. The slot keeps its
        // title but shows no animation, and the remaining slots still load because each one has
        // its own try block.
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z11.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView01.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        //gif02
        TextView titu02 = (TextView) dialog.findViewById(R.id.text02);
        titu02.setText(R.string.z15);
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z15.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView02.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        //gif03
        TextView titu03 = (TextView) dialog.findViewById(R.id.text03);
        titu03.setText(R.string.z78);
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z78.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView03.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }


        //gif04
        TextView titu04 = (TextView) dialog.findViewById(R.id.text04);
        // The slots are not in asset-name order. Keep each string and its gif file paired when you
        // reorder them.
        titu04.setText(R.string.z01);
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z01.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView04.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        //gif05
        TextView titu05 = (TextView) dialog.findViewById(R.id.text05);
        titu05.setText(R.string.z38);
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z38.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView05.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        //gif06
        TextView titu06 = (TextView) dialog.findViewById(R.id.text06);
        titu06.setText(R.string.z73);
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z73.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView06.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        //gif07
        TextView titu07 = (TextView) dialog.findViewById(R.id.text07);
        titu07.setText(R.string.z102);
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z102.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView07.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        //gif08
        TextView titu08 = (TextView) dialog.findViewById(R.id.text08);
        titu08.setText(R.string.z37);
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z37.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView08.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        //gif09
        TextView titu09 = (TextView) dialog.findViewById(R.id.text09);
        titu09.setText(R.string.z32);
        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z32.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView09.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }

        //gif10
        TextView titu10 = (TextView) dialog.findViewById(R.id.text10);
        titu10.setText(R.string.z64);
        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z64.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView10.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        //gif11
        TextView titu11 = (TextView) dialog.findViewById(R.id.text11);
        titu11.setText(R.string.z33);
        GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z33.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView11.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }

        //gif12
        TextView titu12 = (TextView) dialog.findViewById(R.id.text12);
        titu12.setText(R.string.z55);
        GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z55.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView12.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }

        //gif13
        TextView titu13 = (TextView) dialog.findViewById(R.id.text13);
        titu13.setText(R.string.z49);
        GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z49.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView13.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }

        //gif14
        TextView titu14 = (TextView) dialog.findViewById(R.id.text14);
        titu14.setText(R.string.z43);
        GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z43.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView14.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }

        //gif15
        TextView titu15 = (TextView) dialog.findViewById(R.id.text15);
        titu15.setText(R.string.z75);
        GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = c.getAssets().open("z75.gif");
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView15.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        // Duracion de cada ejercicio
        ((TextView) dialog.findViewById(R.id.secs01)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs11)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs12)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs13)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs14)).setText("45");
        ((TextView) dialog.findViewById(R.id.secs15)).setText("45");

        // Mostrar cuadro de dialogo
        dialog.show();
    }

}
