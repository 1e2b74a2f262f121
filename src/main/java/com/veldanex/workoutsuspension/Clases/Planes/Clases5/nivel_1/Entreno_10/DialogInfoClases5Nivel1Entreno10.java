/*
 * Builds and immediately shows a dialog that lists the eight exercises of this session. Each row
 * gets a title string, an animated GIF read from the app assets and a fixed duration label, and
 * the layout's unused rows nine to fifteen are hidden. All the work happens in the constructor, so
 * creating the object is what shows the dialog, and the caller needs no reference afterwards. The
 * same code, for example z11, picks both the row's string resource and its asset file z11.gif, so
 * a row stays matched only if both are changed together.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10;

import android.app.Dialog;
import android.content.Context;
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
 * Has no fields or other methods; an instance exists only for the side effect of its constructor,
 * which Pause_15 triggers from its info button.
 */
public class DialogInfoClases5Nivel1Entreno10 {


    /**
     * The context must be able to host a window, such as an Activity; Pause_15 passes itself.
     */
    public DialogInfoClases5Nivel1Entreno10(final Context context) {

        final Dialog dialog = new Dialog(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the shape drawn by the layout shows, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first, so this line has to
        // stay ahead of them.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing only closes the dialog and resumes nothing in the caller; Pause_15
                // stays paused until its own Continue button is pressed.
                dialog.dismiss();
            }
        });

        //TEXTOS
        TextView TextoPlan1 = (TextView) dialog.findViewById(R.id.text01);
        // Rows are filled in session order, and each row's GIF below uses the same code, so text01
        // gets z11 and gif01 loads z11.gif.
        TextoPlan1.setText(R.string.z11);

        TextView TextoPlan2 = (TextView) dialog.findViewById(R.id.text02);
        TextoPlan2.setText(R.string.z15);

        TextView TextoPlan3 = (TextView) dialog.findViewById(R.id.text03);
        TextoPlan3.setText(R.string.z78);

        TextView TextoPlan4 = (TextView) dialog.findViewById(R.id.text04);
        TextoPlan4.setText(R.string.z01);

        TextView TextoPlan5 = (TextView) dialog.findViewById(R.id.text05);
        TextoPlan5.setText(R.string.z38);

        TextView TextoPlan6 = (TextView) dialog.findViewById(R.id.text06);
        TextoPlan6.setText(R.string.z73);

        TextView TextoPlan7 = (TextView) dialog.findViewById(R.id.text07);
        TextoPlan7.setText(R.string.z102);

        TextView TextoPlan8 = (TextView) dialog.findViewById(R.id.text08);
        TextoPlan8.setText(R.string.z37);


        //GIF
        GifImageView Gif1 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory with IOUtils.toByteArray and handed over as bytes. If
        // the asset is missing or unreadable, the IOException is swallowed: the row keeps its
        // title and duration without animation, and the next row still loads.
        try {
            Gif1.setBytes(IOUtils.toByteArray(context.getAssets().open("z11.gif")));
            Gif1.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            Gif2.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            Gif2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            Gif3.setBytes(IOUtils.toByteArray(context.getAssets().open("z78.gif")));
            Gif3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            Gif4.setBytes(IOUtils.toByteArray(context.getAssets().open("z01.gif")));
            Gif4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            Gif5.setBytes(IOUtils.toByteArray(context.getAssets().open("z38.gif")));
            Gif5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            Gif6.setBytes(IOUtils.toByteArray(context.getAssets().open("z73.gif")));
            Gif6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            Gif7.setBytes(IOUtils.toByteArray(context.getAssets().open("z102.gif")));
            Gif7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Gif8= (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            Gif8.setBytes(IOUtils.toByteArray(context.getAssets().open("z37.gif")));
            Gif8.startAnimation();
        } catch (IOException ignored) {
        }




        //Segundos
        TextView sec1 = (TextView) dialog.findViewById(R.id.secs01);
        // All eight rows show the same fixed "20". The value is display text only and drives no
        // timing here.
        String seg1 = "20";
        sec1.setText(seg1);

        TextView sec2 = (TextView) dialog.findViewById(R.id.secs02);
        String seg2 = "20";
        sec2.setText(seg2);

        TextView sec3 = (TextView) dialog.findViewById(R.id.secs03);
        String seg3 = "20";
        sec3.setText(seg3);

        TextView sec4 = (TextView) dialog.findViewById(R.id.secs04);
        String seg4 = "20";
        sec4.setText(seg4);

        TextView sec5 = (TextView) dialog.findViewById(R.id.secs05);
        String seg5 = "20";
        sec5.setText(seg5);

        TextView sec6 = (TextView) dialog.findViewById(R.id.secs06);
        String seg6 = "20";
        sec6.setText(seg6);

        TextView sec7 = (TextView) dialog.findViewById(R.id.secs07);
        String seg7 = "20";
        sec7.setText(seg7);

        TextView sec8 = (TextView) dialog.findViewById(R.id.secs08);
        String seg8 = "20";
        sec8.setText(seg8);

        //ESCONDER EJERCICIOS SOBRANTES (9 a 15)
        LinearLayout EJ01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout EJ02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout EJ03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout EJ04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout EJ05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout EJ06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout EJ07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout EJ08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout EJ09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout EJ10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout EJ11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout EJ12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout EJ13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout EJ14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout EJ15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);


        EJ09.setVisibility(View.GONE);
        EJ10.setVisibility(View.GONE);
        EJ11.setVisibility(View.GONE);
        EJ12.setVisibility(View.GONE);
        EJ13.setVisibility(View.GONE);
        EJ14.setVisibility(View.GONE);
        EJ15.setVisibility(View.GONE);

        // Showing comes last so the dialog appears already filled; the GIF animations were started
        // before display.
        dialog.show();
    }
}
