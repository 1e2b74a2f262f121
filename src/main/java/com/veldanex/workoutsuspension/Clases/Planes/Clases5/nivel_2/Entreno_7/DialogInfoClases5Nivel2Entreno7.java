/*
 * Builds and immediately shows a dialog that lists the ten exercises of this workout. Each row
 * gets a name from a string resource, a looping GIF read from assets with the matching name, and a
 * fixed "40" seconds label. The layout has fifteen rows, so rows 11–15 are hidden. The caller only
 * constructs the object; the dialog lives on its own and nothing is kept.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7;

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
 * Holds no state: all the work happens in the constructor, so `new` is the whole API and the
 * instance can be dropped right away.
 */
public class DialogInfoClases5Nivel2Entreno7 {

    /**
     * The context must be able to host a dialog window and must give access to assets; Pause_15
     * passes itself. Views are looked up only after setContentView, because before that the dialog
     * has no view tree to search.
     */
    public DialogInfoClases5Nivel2Entreno7(final Context context) {

        // Declaracion del cuadro de dialogo
        final Dialog dialog = new Dialog(context);
        // Sin barra de titulo
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Permite cancelar el cuadro de dialogo
        dialog.setCancelable(true);
        // Transparente el background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Referenciando a los xml
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Botón cerrar
        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides this dialog. It does not resume the Pause_15 countdown that
                // the info button paused, so Continuar still has to be pressed.
                dialog.dismiss();
            }
        });

        // Row n pairs a string resource with the asset named the same way further down, e.g.
        // text01 gets R.string.z11 and gif01 loads z11.gif. Keeping both sequences in the same
        // order is what keeps names and animations aligned.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z32);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z38);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z39);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z43);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z49);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z74);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.z75);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.z99);

        // Each GIF is read whole into a byte array from assets, handed to the view and started. If
        // the asset is missing or unreadable, the IOException is swallowed, that row shows no
        // animation, and the dialog still opens.
        GifImageView gif01;
        gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02;
        gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03;
        gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04;
        gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05;
        gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06;
        gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07;
        gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08;
        gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09;
        gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10;
        gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z99.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        // All ten rows show the same literal label "40", set as text rather than from a resource.
        TextView secs1 = dialog.findViewById(R.id.secs01);
        secs1.setText("40");
        TextView secs2 = dialog.findViewById(R.id.secs02);
        secs2.setText("40");
        TextView secs3 = dialog.findViewById(R.id.secs03);
        secs3.setText("40");
        TextView secs4 = dialog.findViewById(R.id.secs04);
        secs4.setText("40");
        TextView secs5 = dialog.findViewById(R.id.secs05);
        secs5.setText("40");
        TextView secs6 = dialog.findViewById(R.id.secs06);
        secs6.setText("40");
        TextView secs7 = dialog.findViewById(R.id.secs07);
        secs7.setText("40");
        TextView secs8 = dialog.findViewById(R.id.secs08);
        secs8.setText("40");
        TextView secs9 = dialog.findViewById(R.id.secs09);
        secs9.setText("40");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The shared layout has fifteen exercise rows. All of them are looked up, though only rows
        // 11–15 are changed below.
        LinearLayout layout = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout2 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout3 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout4 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout5 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout6 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout7 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout8 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout9 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = dialog.findViewById(R.id.layoutEjer15);

        // GONE rather than INVISIBLE, so the unused rows take no space and the dialog shrinks to
        // the ten filled rows.
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);

        // Shown last, once every view is filled, so the dialog appears complete; all ten GIF reads
        // above run on the calling thread first.
        dialog.show();
    }
}
