/*
 * Builds and immediately shows a modal dialog that lists the exercises of one workout. All the
 * work happens in the constructor, so creating an instance is the whole call and the object need
 * not be kept. It inflates cuadro_dialogo_clases_no_equip and fills ten rows in order. Each row
 * gets an exercise name string, a looping GIF read from the app assets and a fixed duration of 45
 * seconds. It then hides rows 11 to 15, which the shared layout also contains, and the close icon
 * or Back dismisses the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9;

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

public class DialogInfoClases5Nivel3Entreno9 {

    /**
     * The context serves both as the dialog's window owner and as the source of the asset files.
     * The pause screen passes its own activity here.
     */
    public DialogInfoClases5Nivel3Entreno9(final Context context){

        //CUADRO DE DIÁLOGO CON LOS EJERCICIOS DEL ENTRENO

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android throws when
        // a window feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the shapes drawn by the layout visible,
        // without the default dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Closing only dismisses the dialog. Nothing is handed back to the caller, so whatever the
        // caller paused before opening it stays paused.
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        // Rows follow a fixed order that differs from the string numbering: row 1 is trx_11, row 2
        // is trx_15, then trx_02, trx_01 and trx_03 to trx_08. The GIF for each row below uses the
        // asset file with the same name, which keeps text and animation paired.
        TextView table1 = (TextView) dialog.findViewById(R.id.text01);
        table1.setText(R.string.trx_11);

        TextView table2 = (TextView) dialog.findViewById(R.id.text02);
        table2.setText(R.string.trx_15);

        TextView table3 = (TextView) dialog.findViewById(R.id.text03);
        table3.setText(R.string.trx_02);

        TextView table4 = (TextView) dialog.findViewById(R.id.text04);
        table4.setText(R.string.trx_01);

        TextView table5 = (TextView) dialog.findViewById(R.id.text05);
        table5.setText(R.string.trx_03);

        TextView table6 = (TextView) dialog.findViewById(R.id.text06);
        table6.setText(R.string.trx_04);

        TextView table7 = (TextView) dialog.findViewById(R.id.text07);
        table7.setText(R.string.trx_05);

        TextView table8 = (TextView) dialog.findViewById(R.id.text08);
        table8.setText(R.string.trx_06);

        TextView table9 = (TextView) dialog.findViewById(R.id.text09);
        table9.setText(R.string.trx_07);

        TextView table10 = (TextView) dialog.findViewById(R.id.text10);
        table10.setText(R.string.trx_08);

        // Each GIF is loaded on its own. IOUtils reads the whole asset file into memory, the bytes
        // are handed to the view, and then the animation starts. If opening or reading a file
        // throws IOException, the empty catch leaves just that view without an animation, and the
        // rest of the dialog is still built and shown.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) { }

        // Every row shows the same duration text, "45". This matches the 45-second countdown of
        // the pause screen. The value is plain text and is not read back anywhere here.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("45");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("45");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("45");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("45");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("45");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("45");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("45");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("45");

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("45");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("45");

        // The layout provides fifteen exercise rows and this workout fills ten, so rows 11 to 15
        // are looked up only to be hidden.
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE is used rather than INVISIBLE so the hidden rows take no space and the list ends
        // right after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        // show() comes last so the dialog appears already filled. The GIF views started animating
        // before this point.
        dialog.show();
    }
}
