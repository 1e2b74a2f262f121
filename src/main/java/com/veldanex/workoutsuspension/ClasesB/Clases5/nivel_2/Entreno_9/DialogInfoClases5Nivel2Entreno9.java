/*
 * Builds and shows a pop-up listing the ten exercises of this workout, each with a name, a looping
 * animation and a time of 40. Everything happens inside the constructor, so creating the object is
 * what shows the dialog, and the object keeps no state afterwards. Each row pairs a string
 * resource with the gif asset of the same name: row one is trx_11, row ten is trx_08. The layout
 * has fifteen rows, and rows eleven to fifteen are hidden so that only the ten filled rows appear.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9;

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
 * The constructor does all the work, so callers create an instance only to show the dialog and do
 * not need to keep the reference.
 */
public class DialogInfoClases5Nivel2Entreno9 {

    /**
     * Dialog Info
     */
    public DialogInfoClases5Nivel2Entreno9(Context context) {

    //Dialog
        final Dialog dialog = new Dialog(context);
        //contorno
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog as well as the close icon; either
        // way the dialog is only dismissed and nothing is reported back to the caller.
        dialog.setCancelable(true);
        //define background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //define layout
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
    //botom cerrar
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses the dialog. Any pausing or resuming of a running workout
        // is left to the screen that opened it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    //ejercicios nombre
        TextView text01 = dialog.findViewById(R.id.text01);
        // Rows are filled in workout order, not resource order (11, 15, 02, 01, 03, …, 08). Each
        // name string must match the gif loaded into the same slot below, and the time set in the
        // same slot further down.
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);
    //gif
        //gif01
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each asset is read in its own try block, so a missing or unreadable gif leaves only that
        // row's image empty while the other rows still load and animate.
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();

        }catch(IOException ignored){}
        //gif02
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();

        }catch(IOException ignored){}
        //gif03
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();

        }catch(IOException ignored){}
        //gif04
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();

        }catch(IOException ignored){}
        //gif05
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();

        }catch(IOException ignored){}
        //gif06
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();

        }catch(IOException ignored){}
        //gif07
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();

        }catch(IOException ignored){}
        //gif08
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();

        }catch(IOException ignored){}
        //gif09
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();

        }catch(IOException ignored){}
        //gif10
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try{
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();

        }catch(IOException ignored){}
    //ejercicios tiempo
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // Every row shows the fixed text "40" rather than a value computed from the timers.
        // Changing an exercise's length elsewhere does not update this list.
        secs01.setText("40");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");
    //ejercicios linear layout
        LinearLayout layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        // All fifteen row containers are looked up, but only the last five are used, so they can
        // be hidden.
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
        //ocultar layout
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
    //mostrar dialog
        dialog.show();
    }
}
