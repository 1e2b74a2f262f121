/*
 * Builds and shows a modal info dialog with fifteen entries, each made of a text slot filled from
 * a string resource, an animated GIF read from the app assets and a seconds label. Everything is
 * filled in the constructor before the final show call, and the dialog is held only in a local
 * variable, so the close button or a system cancel are the only ways it goes away. Text and GIF
 * slots are paired by base name: text01 gets trx_11 and gif01 gets trx_11.gif, text02 gets trx_15
 * and gif02 gets trx_15.gif, and so on through slot 15, so reordering one list means reordering
 * the other.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5;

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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Builds and shows the info dialog for this workout; the constructor does all the work, so callers
 * only need "new DialogInfoClases6Nivel1Entreno5(context)" and keep no reference.
 */
public class DialogInfoClases6Nivel1Entreno5 {

    public DialogInfoClases6Nivel1Entreno5(Context context) {

        // A Dialog needs a context that can host a window, such as an Activity; the dialog is
        // declared final because the anonymous click listener below captures it.
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, which is why this call comes
        // first; removing the title bar leaves the layout as the only visible content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set to true, the back key also dismisses the dialog, in addition to the
        // close button.
        dialog.setCancelable (true);
        // Making the window background transparent lets the layout's own background and shape show
        // instead of the default dialog frame; requireNonNull throws a NullPointerException if the
        // dialog has no window rather than skipping the styling.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // All findViewById calls below search this inflated layout, so they must follow this line;
        // a lookup made before it would return null and the next setText would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The listener only dismisses; nothing else holds the dialog, so after dismissal it is no
        // longer referenced by this code.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The resource put in each text slot does not follow the slot number: text01 gets trx_11,
        // text03 gets trx_02, and text13 to text15 get trx_12 to trx_14, and each one must match
        // the GIF file in the gif slot of the same number.
        TextView c4n2t5title01 = dialog.findViewById(R.id.text01);
        c4n2t5title01.setText(R.string.trx_11);

        TextView c4n2t5name01 = dialog.findViewById(R.id.text02);
        c4n2t5name01.setText(R.string.trx_15);

        TextView c4n2t5desc01 = dialog.findViewById(R.id.text03);
        c4n2t5desc01.setText(R.string.trx_02);

        TextView c4n2t5descSub01 = dialog.findViewById(R.id.text04);
        c4n2t5descSub01.setText(R.string.trx_01);

        TextView c4n2t5indic01 = dialog.findViewById(R.id.text05);
        c4n2t5indic01.setText(R.string.trx_03);

        TextView c4n2t5indicdes01 = dialog.findViewById(R.id.text06);
        c4n2t5indicdes01.setText(R.string.trx_04);

        TextView c4n2t5title02 = dialog.findViewById(R.id.text07);
        c4n2t5title02.setText(R.string.trx_05);

        TextView c4n2t5name02 = dialog.findViewById(R.id.text08);
        c4n2t5name02.setText(R.string.trx_06);

        TextView c4n2t5desc02 = dialog.findViewById(R.id.text09);
        c4n2t5desc02.setText(R.string.trx_07);

        TextView c4n2t5descSub02 = dialog.findViewById(R.id.text10);
        c4n2t5descSub02.setText(R.string.trx_08);

        TextView c4n2t5indic02 = dialog.findViewById(R.id.text11);
        c4n2t5indic02.setText(R.string.trx_09);

        TextView c4n2t5indicdes02 = dialog.findViewById(R.id.text12);
        c4n2t5indicdes02.setText(R.string.trx_10);

        TextView c4n2t5title03 = dialog.findViewById(R.id.text13);
        c4n2t5title03.setText(R.string.trx_12);

        TextView c4n2t5name03 = dialog.findViewById(R.id.text14);
        c4n2t5name03.setText(R.string.trx_13);

        TextView c4n2t5desc03 = dialog.findViewById(R.id.text15);
        c4n2t5desc03.setText(R.string.trx_14);

        //Gifs
        //gif ejercicio 01
        GifImageView c4n2t5gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF block follows the same steps: open the asset by file name, read the whole
        // stream into memory, hand the bytes to the view, then start the animation; setBytes must
        // come before startAnimation so there is something to play.
        try {
            InputStream stream = context.getAssets().open("trx_11.gif");
            // IOUtils.toByteArray reads until the end of the stream, so the entire GIF is held in
            // memory for each of the fifteen views while the dialog is open.
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif01.setBytes(bytes);
            c4n2t5gif01.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 02
        GifImageView c4n2t5gif02 = dialog.findViewById(R.id.gif02);
        try {
            // Slot 2 reads trx_15.gif, the same base name as the string in text02, which keeps the
            // picture and the text for this slot in step.
            InputStream stream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif02.setBytes(bytes);
            c4n2t5gif02.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 03
        GifImageView c4n2t5gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream stream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif03.setBytes(bytes);
            c4n2t5gif03.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 04
        GifImageView c4n2t5gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream stream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif04.setBytes(bytes);
            c4n2t5gif04.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 05
        GifImageView c4n2t5gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream stream = context.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif05.setBytes(bytes);
            c4n2t5gif05.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 06
        GifImageView c4n2t5gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream stream = context.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif06.setBytes(bytes);
            c4n2t5gif06.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 07
        GifImageView c4n2t5gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream stream = context.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif07.setBytes(bytes);
            c4n2t5gif07.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 08
        GifImageView c4n2t5gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream stream = context.getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif08.setBytes(bytes);
            c4n2t5gif08.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 09
        GifImageView c4n2t5gif09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream stream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif09.setBytes(bytes);
            c4n2t5gif09.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 10
        GifImageView c4n2t5gif10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream stream = context.getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif10.setBytes(bytes);
            c4n2t5gif10.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 11
        GifImageView c4n2t5gif11 = dialog.findViewById(R.id.gif11);
        try {
            InputStream stream = context.getAssets().open("trx_09.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif11.setBytes(bytes);
            c4n2t5gif11.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 12
        GifImageView c4n2t5gif12 = dialog.findViewById(R.id.gif12);
        try {
            InputStream stream = context.getAssets().open("trx_10.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif12.setBytes(bytes);
            c4n2t5gif12.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 13
        GifImageView c4n2t5gif13 = dialog.findViewById(R.id.gif13);
        try {
            // The last three GIF slots read trx_12, trx_13 and trx_14, matching text13 to text15;
            // trx_11 and trx_15 were already used by slots 1 and 2.
            InputStream stream = context.getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif13.setBytes(bytes);
            c4n2t5gif13.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 14
        GifImageView c4n2t5gif14 = dialog.findViewById(R.id.gif14);
        try {
            InputStream stream = context.getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif14.setBytes(bytes);
            c4n2t5gif14.startAnimation();
        } catch (IOException ex) {
        }

        //gif ejercicio 15
        GifImageView c4n2t5gif15 = dialog.findViewById(R.id.gif15);
        try {
            InputStream stream = context.getAssets().open("trx_14.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            c4n2t5gif15.setBytes(bytes);
            c4n2t5gif15.startAnimation();
        } catch (IOException ex) {
        }

        //segundos ejercicios
        TextView c4n2t5time01 = dialog.findViewById(R.id.secs01);
        // Each of the fifteen seconds labels is set to the same literal "40" rather than a string
        // resource, so changing one entry's duration means editing its line here.
        c4n2t5time01.setText("40");

        TextView c4n2t5time02 = dialog.findViewById(R.id.secs02);
        c4n2t5time02.setText("40");

        TextView c4n2t5time03 = dialog.findViewById(R.id.secs03);
        c4n2t5time03.setText("40");

        TextView c4n2t5time04 = dialog.findViewById(R.id.secs04);
        c4n2t5time04.setText("40");

        TextView c4n2t5time05 = dialog.findViewById(R.id.secs05);
        c4n2t5time05.setText("40");

        TextView c4n2t5time06 = dialog.findViewById(R.id.secs06);
        c4n2t5time06.setText("40");

        TextView c4n2t5time07 = dialog.findViewById(R.id.secs07);
        c4n2t5time07.setText("40");

        TextView c4n2t5time08 = dialog.findViewById(R.id.secs08);
        c4n2t5time08.setText("40");

        TextView c4n2t5time09 = dialog.findViewById(R.id.secs09);
        c4n2t5time09.setText("40");

        TextView c4n2t5time10 = dialog.findViewById(R.id.secs10);
        c4n2t5time10.setText("40");

        TextView c4n2t5time11 = dialog.findViewById(R.id.secs11);
        c4n2t5time11.setText("40");

        TextView c4n2t5time12 = dialog.findViewById(R.id.secs12);
        c4n2t5time12.setText("40");

        TextView c4n2t5time13 = dialog.findViewById(R.id.secs13);
        c4n2t5time13.setText("40");

        TextView c4n2t5time14 = dialog.findViewById(R.id.secs14);
        c4n2t5time14.setText("40");

        TextView c4n2t5time15 = dialog.findViewById(R.id.secs15);
        // The fifteenth label closes the run from secs01 to secs15, which match the fifteen gif
        // and text entries one for one.
        c4n2t5time15.setText("40");

        // show is the last step, so the dialog first appears with its texts, GIFs and seconds
        // already in place, and it appears as soon as the constructor returns.
        dialog.show();
    }
}
