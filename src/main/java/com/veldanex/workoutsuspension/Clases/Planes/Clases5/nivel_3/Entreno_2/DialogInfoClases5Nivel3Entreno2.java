/*
 * Builds and shows, at construction time, a dialog that lists ten exercises in fixed rows. Each
 * row gets a name from a string resource, a looping gif read from an asset file with the same base
 * name (z11 with z11.gif and so on), and the same literal "50" in its seconds field. The shared
 * dialog layout has fifteen rows, so the five unused ones are hidden before the dialog is shown.
 * Nothing is kept after the constructor returns. The dialog lives on through its own window and
 * the close button's listener, which holds it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2;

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
 * Has no fields and no methods besides the constructor, so callers simply write new
 * DialogInfoClases5Nivel3Entreno2(context) and discard the instance; Pause_15 does this from its
 * info button.
 */
public class DialogInfoClases5Nivel3Entreno2 {

    /**
     * The context must be able to host a dialog window, such as an Activity; it is also used to
     * open the gif assets.
     */
    public DialogInfoClases5Nivel3Entreno2(Context context){

        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features requested after content is set; this removes the default title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; with setCancelable(true) the back key
        // dismisses it as well.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // nombres ejercicios

        TextView ejer01 = dialog.findViewById( R.id.text01 );
        // Row order is fixed by these pairs: text01 to text10 get z11, z15, z78, z01, z38, z73,
        // z102, z37, z32, z64, and the gif and seconds blocks below follow the same order.
        ejer01.setText(R.string.z11);
        TextView ejer02 = dialog.findViewById( R.id.text02 );
        ejer02.setText(R.string.z15);
        TextView ejer03 = dialog.findViewById( R.id.text03 );
        ejer03.setText(R.string.z78);
        TextView ejer04 = dialog.findViewById( R.id.text04 );
        ejer04.setText(R.string.z01);
        TextView ejer05 = dialog.findViewById( R.id.text05 );
        ejer05.setText(R.string.z38);
        TextView ejer06 = dialog.findViewById( R.id.text06 );
        ejer06.setText(R.string.z73);
        TextView ejer07 = dialog.findViewById( R.id.text07 );
        ejer07.setText(R.string.z102);
        TextView ejer08 = dialog.findViewById( R.id.text08 );
        ejer08.setText(R.string.z37);
        TextView ejer09 = dialog.findViewById( R.id.text09 );
        ejer09.setText(R.string.z32);
        TextView ejer10 = dialog.findViewById( R.id.text10 );
        ejer10.setText(R.string.z64);

        // nombre gifs y carga
        GifImageView mGifImageView01 = dialog.findViewById( R.id.gif01 );
        // Each gif has its own try block, so a missing or unreadable asset leaves only that row's
        // image empty while the remaining rows still load and animate.
        try {
            // IOUtils.toByteArray reads the whole asset into memory before the view decodes it, so
            // file size directly sets the memory this dialog uses.
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            mGifImageView01.setBytes(gif);
            mGifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView02 = dialog.findViewById( R.id.gif02 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            mGifImageView02.setBytes(gif);
            mGifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView03 = dialog.findViewById( R.id.gif03 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            mGifImageView03.setBytes(gif);
            mGifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView04 = dialog.findViewById( R.id.gif04 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            mGifImageView04.setBytes(gif);
            mGifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView05 = dialog.findViewById( R.id.gif05 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            mGifImageView05.setBytes(gif);
            mGifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView06 = dialog.findViewById( R.id.gif06 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            mGifImageView06.setBytes(gif);
            mGifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView07 = dialog.findViewById( R.id.gif07 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            mGifImageView07.setBytes(gif);
            mGifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView08 = dialog.findViewById( R.id.gif08 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            mGifImageView08.setBytes(gif);
            mGifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView09 = dialog.findViewById( R.id.gif09 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            mGifImageView09.setBytes(gif);
            mGifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView mGifImageView10 = dialog.findViewById( R.id.gif10 );
        try {
            byte[] gif = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            mGifImageView10.setBytes(gif);
            mGifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        // secs

        TextView secsEjer01 = dialog.findViewById( R.id.secs01 );
        // Every row shows the same literal text "50", so changing one row's value means editing
        // only its own setText call.
        secsEjer01.setText("50");
        TextView secsEjer02 = dialog.findViewById( R.id.secs02 );
        secsEjer02.setText("50");
        TextView secsEjer03 = dialog.findViewById( R.id.secs03 );
        secsEjer03.setText("50");
        TextView secsEjer04 = dialog.findViewById( R.id.secs04 );
        secsEjer04.setText("50");
        TextView secsEjer05 = dialog.findViewById( R.id.secs05 );
        secsEjer05.setText("50");
        TextView secsEjer06 = dialog.findViewById( R.id.secs06 );
        secsEjer06.setText("50");
        TextView secsEjer07 = dialog.findViewById( R.id.secs07 );
        secsEjer07.setText("50");
        TextView secsEjer08 = dialog.findViewById( R.id.secs08 );
        secsEjer08.setText("50");
        TextView secsEjer09 = dialog.findViewById( R.id.secs09 );
        secsEjer09.setText("50");
        TextView secsEjer10 = dialog.findViewById( R.id.secs10 );
        secsEjer10.setText("50");

        // ocultar layouts sobrantes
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

        // Slots 11 to 15 are hidden, so only the ten filled slots are shown.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);


        // show() comes last, so the dialog appears with all names, gifs and values already filled
        // in.
        dialog.show();
    }

}
