/*
 * Builds and shows a dialog listing the ten exercises of this workout, all in one constructor
 * call. Each row gets its name text, its animated GIF read from the app's assets and a duration of
 * 40. The constructor keeps no reference, so a caller just writes new with a Context and the
 * dialog appears. Closing it only dismisses it. The layout has fifteen exercise rows, and the last
 * five are hidden. The string resources, asset names and rows must stay in the same order for each
 * row to show one consistent exercise.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7;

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
 * Has no fields or methods besides the constructor, so an instance is only a way to run the setup
 * code, and Pause_15 does not keep the object it creates.
 */
public class DialogInfoClases4Nivel1Entreno7 {

    // Dialogo que muestra la información de todos los gifs de todos los ejercicios

    public DialogInfoClases4Nivel1Entreno7(Context context){

        // Instanciar al Dialog
        final Dialog dialog = new Dialog(context);
        // Anular el título del Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key close the dialog as well as the close icon.
        dialog.setCancelable(true);
        // Hacer que el fondo del layout quede transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Asociar al dialog con su layout correspondiente
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Asociar al buttonCerrar del dialog, cuando se clique, cierra el dialog
        ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog so it can dismiss it. Nothing else observes the
        // dismissal, so a caller that paused something before opening this dialog must resume it
        // itself.
        buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Asociar cada TexView con su String del strings.xml
        TextView text01 = dialog.findViewById(R.id.text01);
        // Row n uses the resource with the same z number as the GIF loaded into slot n below.
        // Pause_15 reads R.string.z89 and z55, the ninth and tenth entries here, so reordering one
        // list without the others mismatches names and animations.
        text01.setText(R.string.z11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z23);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z59);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z28);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z89);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z55);

        // Establecer para cada ejercicio, su gif correspondiente
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read whole into memory from the assets folder with IOUtils and handed to the
        // view as a byte array. If opening or reading throws IOException, the empty catch leaves
        // that slot without an animation and the remaining slots are still filled.
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView01.setBytes(bArray);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bArray);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifImageView03.setBytes(bArray);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z59.gif"));
            gifImageView04.setBytes(bArray);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView05.setBytes(bArray);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView06.setBytes(bArray);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifImageView07.setBytes(bArray);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifImageView08.setBytes(bArray);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z89.gif"));
            gifImageView09.setBytes(bArray);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bArray = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifImageView10.setBytes(bArray);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        // Establecer el tiempo para cada ejercicio
        TextView textViewSecs01 = dialog.findViewById(R.id.secs01);
        // The duration is set as literal text, so nothing computes it. The 40 matches the seconds
        // Pause_15 parses for its countdown, but changing one does not change the other.
        textViewSecs01.setText("40");
        TextView textViewSecs02 = dialog.findViewById(R.id.secs02);
        textViewSecs02.setText("40");
        TextView textViewSecs03 = dialog.findViewById(R.id.secs03);
        textViewSecs03.setText("40");
        TextView textViewSecs04 = dialog.findViewById(R.id.secs04);
        textViewSecs04.setText("40");
        TextView textViewSecs05 = dialog.findViewById(R.id.secs05);
        textViewSecs05.setText("40");
        TextView textViewSecs06 = dialog.findViewById(R.id.secs06);
        textViewSecs06.setText("40");
        TextView textViewSecs07 = dialog.findViewById(R.id.secs07);
        textViewSecs07.setText("40");
        TextView textViewSecs08 = dialog.findViewById(R.id.secs08);
        textViewSecs08.setText("40");
        TextView textViewSecs09 = dialog.findViewById(R.id.secs09);
        textViewSecs09.setText("40");
        TextView textViewSecs10 = dialog.findViewById(R.id.secs10);
        textViewSecs10.setText("40");

        // Obtener el LinearLayout de cada ejercicio
        final LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // No mostrar los layouts que no tengan información asociada
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Mostrar el dialog por pantalla
        dialog.show();
    }
}
