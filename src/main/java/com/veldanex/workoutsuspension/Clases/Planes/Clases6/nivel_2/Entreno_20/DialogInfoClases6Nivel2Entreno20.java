/*
 * Builds and shows a dialog that lists the ten exercises of this workout, as a side effect of
 * construction. The dialog has no title and a transparent window background. Each numbered row
 * gets a name from a string resource, an animated GIF read from the app's assets and the same
 * seconds label, and the five spare rows in the layout are collapsed. No reference to the dialog
 * is kept, so callers just write new DialogInfoClases6Nivel2Entreno20(context) and ignore the
 * object. The dialog then lives on its own until the close icon or a back press dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20;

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

public class DialogInfoClases6Nivel2Entreno20 {

    /**
     * contexto both hosts the dialog window and supplies the assets the GIFs are read from, so it
     * has to be a context able to show a dialog, such as an Activity.
     */
    public DialogInfoClases6Nivel2Entreno20(Context contexto) {

        // Declared final because the close listener below captures it to call dismiss().
        final Dialog dialog = new Dialog(contexto);
        // Must run before setContentView, since the platform rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own shapes show, without the
        // default dialog frame around them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z91);

        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z79);

        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z74);

        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z55);

        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z63);

        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z49);

        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z53);

        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z43);

        ((TextView) dialog.findViewById(R.id.text09)).setText(R.string.z38);

        ((TextView) dialog.findViewById(R.id.text10)).setText(R.string.z15);

        // Each GIF is read fully into a byte array and handed to the view. An IOException, such as
        // a missing asset, is swallowed and leaves that one GIF view empty. Each row has its own
        // try block, so the other rows still load.
        String gif01 = "z91.gif";
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(contexto.getAssets().open(gif01));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        String gif02 = "z79.gif";
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(contexto.getAssets().open(gif02));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        String gif03 = "z74.gif";
        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(contexto.getAssets().open(gif03));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        String gif04 = "z55.gif";
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(contexto.getAssets().open(gif04));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        String gif05 = "z63.gif";
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(contexto.getAssets().open(gif05));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        String gif06 = "z49.gif";
        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(contexto.getAssets().open(gif06));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        String gif07 = "z53.gif";
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(contexto.getAssets().open(gif07));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        String gif08 = "z43.gif";
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(contexto.getAssets().open(gif08));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        String gif09 = "z38.gif";
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(contexto.getAssets().open(gif09));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        String gif10 = "z15.gif";
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(contexto.getAssets().open(gif10));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same fixed duration as literal text; nothing here computes it.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        // All fifteen row containers are looked up, but only rows 11 to 15 are used, and only to
        // hide them.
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

        // The layout holds fifteen rows. Only the ten filled above show, so the unused rows
        // from 11 to 15 are collapsed with GONE, which frees their space instead of leaving blank
        // gaps.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // Shown only after every view is filled, so the dialog appears complete. The call returns
        // at once while the dialog stays on screen.
        dialog.show();


    }
}
