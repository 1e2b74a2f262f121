/*
 * Builds and at once shows a cancelable dialog with no title that lists the eight exercises of one
 * workout. The constructor loads a layout with room for fifteen exercise rows. It fills the first
 * eight with a name string, an animated gif read from assets and a fixed seconds label, then hides
 * rows nine to fifteen. All the work happens in the constructor, so creating an instance is what
 * shows the dialog, and callers such as the pause screen do not keep the object.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10;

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

//*****************************Cauadro dialogo con la descripción de los ejercicios***********************************************
public class DialogInfoClases5Nivel3Entreno10 {

    public DialogInfoClases5Nivel3Entreno10(Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background means only what the layout itself draws is visible,
        // without the default dialog window color behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before any findViewById call below, otherwise every lookup
        // would come back null and the first setText or setBytes would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        //****************************Button cerrar****************************************
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        //***************** instancia de los textview***********************************************//
        TextView text01 = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);
        TextView text05 = dialog.findViewById(R.id.text05);
        TextView text06 = dialog.findViewById(R.id.text06);
        TextView text07 = dialog.findViewById(R.id.text07);
        TextView text08 = dialog.findViewById(R.id.text08);

        //***************** instancia de los GifImageView***********************************************//
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        GifImageView gif08 = dialog.findViewById(R.id.gif08);

        //***************** instancia de los textview SEGS***********************************************//
        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        //***************** instancia de los LinearLayout***********************************************//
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

        //***************************************** close view ************************************************
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only dismisses the dialog and reports nothing back to the caller, so a
                // pause screen that paused itself to open this dialog stays paused afterwards.
                dialog.dismiss();
            }
        });

        // Each name string and its gif asset share the same key (text01 shows z11 and gif01 plays
        // z11.gif), so changing an exercise means changing both lines. Slots seven and eight
        // (z102, z37) are the previous and upcoming exercises used by the pause screen.
        text01.setText(R.string.z11);
        text02.setText(R.string.z15);
        text03.setText(R.string.z78);
        text04.setText(R.string.z01);
        text05.setText(R.string.z38);
        text06.setText(R.string.z73);
        text07.setText(R.string.z102);
        text08.setText(R.string.z37);

        //******************************* method para leer el gif********************************
        try {
            // Each asset is read whole into a byte array and handed to its GifImageView before the
            // animation starts. Because every gif has its own try block, an IOException from one
            // asset leaves only that view without animation while the others still load.
            gif01.setBytes(IOUtils.toByteArray(c.getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif02.setBytes(IOUtils.toByteArray(c.getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif03.setBytes(IOUtils.toByteArray(c.getAssets().open("z78.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif04.setBytes(IOUtils.toByteArray(c.getAssets().open("z01.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif05.setBytes(IOUtils.toByteArray(c.getAssets().open("z38.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif06.setBytes(IOUtils.toByteArray(c.getAssets().open("z73.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }
        try {
            gif07.setBytes(IOUtils.toByteArray(c.getAssets().open("z102.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }
        try {//******************** method para leer el gif*******************************
            gif08.setBytes(IOUtils.toByteArray(c.getAssets().open("z37.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        //***************** segundos de cada ejercicio***********************************************//
        secs01.setText("20");
        secs02.setText("20");
        secs03.setText("20");
        secs04.setText("20");
        secs05.setText("20");
        secs06.setText("20");
        secs07.setText("20");
        secs08.setText("20");

        //********** oculto los elementos sin utilizar para que no se muestren ************************
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last, after every view has been filled.
        dialog.show();
    }
}
