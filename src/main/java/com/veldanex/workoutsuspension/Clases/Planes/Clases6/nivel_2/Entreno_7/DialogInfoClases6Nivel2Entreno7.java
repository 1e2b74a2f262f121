/*
 * Builds and shows an untitled dialog that lists the ten exercises of this routine. Each row gets
 * a name from a string resource, an animated GIF read from the app's assets and a fixed duration
 * label. All the work happens in the constructor: it inflates the layout, fills ten rows, hides
 * the five extra rows the layout provides and shows the dialog, so a caller only has to construct
 * it. The dialog closes through its close icon or, because it is cancelable, through the back key.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7;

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
 * Holds no fields; after construction the dialog is reachable only through its window and the
 * reference captured by the close listener.
 */
public class DialogInfoClases6Nivel2Entreno7 {

    /**
     * Needs a Context that can host a window, such as an Activity, because the dialog is shown
     * before the constructor returns; Pause_15 passes itself.
     */
    public DialogInfoClases6Nivel2Entreno7(Context contexto) {

        final Dialog dialog = new Dialog(contexto);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation or the request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background removes the default dialog background, so only the
        // inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout provides fifteen exercise rows, each with a text, a GIF and a seconds label;
        // this class fills rows 01 to 10 and hides the rest.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog local, which is how a click can dismiss the
        // dialog it belongs to.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each row's text and GIF share one key, for example row 01 gets R.string.z11 and asset
        // z11.gif, and row 10 gets z99. When changing the routine, keep the string list here and
        // the asset list below in the same order.
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z32);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z38);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z39);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z43);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z49);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z74);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z75);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z99);


        // Each GIF is read fully into a byte array and handed to GifImageView, which animates from
        // those bytes. If the asset cannot be opened or read, the IOException is ignored and only
        // that row stays without an animation, while the later rows still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream is01 = contexto.getAssets().open("z11.gif");
            byte[] buffer01 = IOUtils.toByteArray(is01);
            gif01.setBytes(buffer01);
            gif01.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream is02 = contexto.getAssets().open("z15.gif");
            byte[] buffer02 = IOUtils.toByteArray(is02);
            gif02.setBytes(buffer02);
            gif02.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream is03 = contexto.getAssets().open("z32.gif");
            byte[] buffer03 = IOUtils.toByteArray(is03);
            gif03.setBytes(buffer03);
            gif03.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream is04 = contexto.getAssets().open("z38.gif");
            byte[] buffer04 = IOUtils.toByteArray(is04);
            gif04.setBytes(buffer04);
            gif04.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream is05 = contexto.getAssets().open("z39.gif");
            byte[] buffer05 = IOUtils.toByteArray(is05);
            gif05.setBytes(buffer05);
            gif05.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream is06 = contexto.getAssets().open("z43.gif");
            byte[] buffer06 = IOUtils.toByteArray(is06);
            gif06.setBytes(buffer06);
            gif06.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream is07 = contexto.getAssets().open("z49.gif");
            byte[] buffer07 = IOUtils.toByteArray(is07);
            gif07.setBytes(buffer07);
            gif07.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream is08 = contexto.getAssets().open("z74.gif");
            byte[] buffer08 = IOUtils.toByteArray(is08);
            gif08.setBytes(buffer08);
            gif08.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream is09 = contexto.getAssets().open("z75.gif");
            byte[] buffer09 = IOUtils.toByteArray(is09);
            gif09.setBytes(buffer09);
            gif09.startAnimation();
        } catch (IOException e) {
        }


        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream is10 = contexto.getAssets().open("z99.gif");
            byte[] buffer10 = IOUtils.toByteArray(is10);
            gif10.setBytes(buffer10);
            gif10.startAnimation();
        } catch (IOException e) {
        }


        // Every row is labelled with the same literal "40". It is display text only and is not
        // linked to any timer, including the 35-second countdown in Pause_15.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        String estadisticasString = "40";
        secs01.setText(estadisticasString);

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        String estadisticasString02 = "40";
        secs02.setText(estadisticasString02);

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        String estadisticasString03 = "40";
        secs03.setText(estadisticasString03);

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        String estadisticasString04 = "40";
        secs04.setText(estadisticasString04);

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        String estadisticasString05 = "40";
        secs05.setText(estadisticasString05);

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        String estadisticasString06 = "40";
        secs06.setText(estadisticasString06);

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        String estadisticasString07 = "40";
        secs07.setText(estadisticasString07);

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        String estadisticasString08 = "40";
        secs08.setText(estadisticasString08);

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        String estadisticasString09 = "40";
        secs09.setText(estadisticasString09);

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        String estadisticasString10 = "40";
        secs10.setText(estadisticasString10);


        // All fifteen rows are looked up even though ten are used, because the five extra ones
        // must be found in order to hide them.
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

        // GONE rather than INVISIBLE, so rows 11 to 15 take up no space and the list ends right
        // after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // Showing comes last, so the user never sees half-filled rows. The ten GIF reads above run
        // synchronously on the calling thread before this point.
        dialog.show();
    }
}
