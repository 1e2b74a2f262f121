/*
 * Builds and shows a cancelable, untitled dialog that lists the eight exercises of one workout.
 * Each row gets a name string, an animated GIF read from the app's assets and a fixed duration
 * text of 30. All the work happens in the constructor in a set order: request the window feature,
 * set the layout, wire the close icon, fill the rows, hide the unused rows, then show the dialog.
 * The caller keeps no reference to the instance, and the dialog stays up until the close icon or
 * the back key dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8;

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
 * Has no fields and no methods beyond the constructor, so creating an instance is the whole way to
 * use it.
 */
public class DialogInfoClases5Nivel2Entreno8 {

    /**
     * The context must be able to host a dialog window, such as an activity; Pause_15 passes
     * itself here.
     */
    public DialogInfoClases5Nivel2Entreno8(final Context context) {

        final Dialog dialog = new Dialog(context);

        /** Contenido del cuadro de diálogo */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background stops the platform's default dialog frame from drawing
        // behind the layout's own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This call has to follow requestWindowFeature, because Android rejects feature requests
        // once content is set. The layout must contain every id looked up below, or findViewById
        // returns null and the following cast or call throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog and does nothing more.
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's state is left untouched, so in Pause_15 the countdown stays stopped
                // after this dialog closes until that screen's continue button is used.
                dialog.dismiss();
            }
        });

        /** Nombre de los ejercicios */

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.trx_06);

        /** Imágenes gif de los ejercicios */

        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF block opens an asset by file name, reads the whole stream into memory with
        // IOUtils and hands the bytes to the view before it starts the animation. An IOException,
        // such as a missing asset, is swallowed and leaves only that row's image empty. Each row
        // has its own try, so one failure does not stop the rows after it.
        try {
            // The asset names follow the string ids used for the names above, in the same order
            // (trx_11 for row 1, trx_15 for row 2 and so on). Changing a title without its GIF
            // would pair a picture with the wrong exercise.
            InputStream inputStream01 = context.getAssets().open("trx_11.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        }catch (IOException ex) {}

        // Row 2 uses the same pattern with the trx_15 asset.
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = context.getAssets().open("trx_15.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        }catch (IOException ex) {}

        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = context.getAssets().open("trx_02.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        }catch (IOException ex) {}

        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = context.getAssets().open("trx_01.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        }catch (IOException ex) {}

        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = context.getAssets().open("trx_03.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        }catch (IOException ex) {}

        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = context.getAssets().open("trx_04.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        }catch (IOException ex) {}

        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = context.getAssets().open("trx_05.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        }catch (IOException ex) {}

        // Row 8 is the last filled row, and it uses trx_06, the same exercise that Pause_15 shows
        // and then leads into.
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = context.getAssets().open("trx_06.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        }catch (IOException ex) {}

        /** Cantidad de segundos */

        ((TextView)dialog.findViewById(R.id.secs01)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("30");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("30");

        /** Imprimir sólo los ejercicios necesario */

        LinearLayout linearLayoutEjercicios01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        // The layout provides fifteen row containers, but this workout fills only eight of them.
        // All fifteen are looked up so that the surplus rows can be hidden.
        LinearLayout linearLayoutEjercicios02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout linearLayoutEjercicios03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout linearLayoutEjercicios04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout linearLayoutEjercicios05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout linearLayoutEjercicios06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout linearLayoutEjercicios07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout linearLayoutEjercicios08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout linearLayoutEjercicios09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout linearLayoutEjercicios10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout linearLayoutEjercicios11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout linearLayoutEjercicios12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout linearLayoutEjercicios13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout linearLayoutEjercicios14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout linearLayoutEjercicios15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);



        // Rows 1 to 8 stay visible, and rows 9 to 15 are hidden with GONE so they take no space.
        linearLayoutEjercicios15.setVisibility(View.GONE);
        // The order of these calls has no effect, because every surplus row is set to GONE before
        // the dialog is shown.
        linearLayoutEjercicios09.setVisibility(View.GONE);
        linearLayoutEjercicios10.setVisibility(View.GONE);
        linearLayoutEjercicios11.setVisibility(View.GONE);
        linearLayoutEjercicios12.setVisibility(View.GONE);
        linearLayoutEjercicios13.setVisibility(View.GONE);
        linearLayoutEjercicios14.setVisibility(View.GONE);

        /** Mostramos el cuadro de diálogo */
        dialog.show();

    }

}
