/*
 * Builds and immediately shows a dialog that lists the ten exercises of this workout. Each row
 * gets a title from a string resource, an animated GIF read from the app's assets, and a fixed
 * "50" seconds label. Rows 11 to 15 of the shared layout are hidden. Everything happens inside the
 * constructor, which keeps no reference to the dialog, so a caller only has to create the object.
 * The dialog then closes through its close button or the back key.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2;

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
 * Has no fields or methods besides the constructor, so the object returned by new can be discarded
 * once the dialog is showing.
 */
public class DialogInfoClases5Nivel3Entreno2 {

    public DialogInfoClases5Nivel3Entreno2(Context context){
        
        // Custom Alert Dialog
        final Dialog dialog = new Dialog(context);
        
        // Removing the title must be requested before setContentView; Android throws if a window
        // feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog as well as the close button below.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below; findViewById returns null for a
        // missing id, and the next call on it would throw a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Especificamos todo lo que trae mi cuadro de dialogo personalizado
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only hides this dialog. The caller stays paused until its own controls resume
        // it.
        buttonCerrar.setOnClickListener(v -> dialog.dismiss());

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.trx_06);
        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.trx_07);
        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.trx_08);

        // Each GIF row reads its asset fully into a byte array and hands the bytes to the view
        // before starting the animation. Every row has its own try block, so an unreadable asset
        // leaves only that view blank and the remaining rows still load. Asset names follow the
        // same order as the title strings set above (text01 shows trx_11 and gif01 plays
        // trx_11.gif), so changing an exercise means changing both its string and its GIF.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException e) {
            
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException e) {
            
        }

        ((TextView) dialog.findViewById(R.id.secs01)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs09)).setText("50");
        ((TextView) dialog.findViewById(R.id.secs10)).setText("50");

        // The layout holds fifteen exercise rows, but this workout fills only the first ten, so
        // only rows 11 to 15 are used after this point.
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


        // GONE rather than INVISIBLE removes the unused rows from the layout, so they leave no
        // empty space under the tenth exercise.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every row has been filled in, so it opens in its final
        // state.
        dialog.show();
        
    }
}
