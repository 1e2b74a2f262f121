/*
 * Builds and shows a dialog that lists the eight exercises of this workout. Each row gets a name
 * string, an animated GIF read from the app assets, and a rest value of 20, and the unused rows 9
 * to 15 of the shared layout are hidden. All the work happens in the constructor, so creating an
 * instance is enough to show the dialog, and callers keep no reference to it. The dialog closes
 * through its close icon or, since it is cancelable, the back key.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3;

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

public class DialogInfoClases5Nivel3Entreno3 {

    public DialogInfoClases5Nivel3Entreno3(Context context) {

        //Set
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView; Android rejects window
        // features requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the shapes
        // drawn by the inflated layout are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // Logic
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        TextView texto01 = (TextView) dialog.findViewById(R.id.text01);
        TextView texto02 = (TextView) dialog.findViewById(R.id.text02);
        TextView texto03 = (TextView) dialog.findViewById(R.id.text03);
        TextView texto04 = (TextView) dialog.findViewById(R.id.text04);
        TextView texto05 = (TextView) dialog.findViewById(R.id.text05);
        TextView texto06 = (TextView) dialog.findViewById(R.id.text06);
        TextView texto07 = (TextView) dialog.findViewById(R.id.text07);
        TextView texto08 = (TextView) dialog.findViewById(R.id.text08);

        TextView descanso01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView descanso02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView descanso03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView descanso04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView descanso05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView descanso06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView descanso07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView descanso08 = (TextView) dialog.findViewById(R.id.secs08);

        final GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        final GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        final GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        final GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        final GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        final GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        final GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        final GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);


        // The layout has fifteen exercise rows shared with other workouts, and this workout fills
        // only the first eight.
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

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The row order is 11, 15, 02, 01, 03, 04, 05, 06, and it must match the asset names
        // loaded below. For example, texto01 gets trx_11 and gif01 gets trx_11.gif, so if you
        // change a row, change its string id and its GIF file name together.
        texto01.setText(R.string.trx_11);
        texto02.setText(R.string.trx_15);
        texto03.setText(R.string.trx_02);
        texto04.setText(R.string.trx_01);
        texto05.setText(R.string.trx_03);
        texto06.setText(R.string.trx_04);
        texto07.setText(R.string.trx_05);
        texto08.setText(R.string.trx_06);


        // Each GIF is loaded in its own try block, so an asset that cannot be opened leaves only
        // that row's image empty while the other rows and the dialog still load. IOUtils reads the
        // whole asset stream into memory before the bytes are handed to the view.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();

        } catch (IOException ex) {

        }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();

        } catch (IOException ex) {

        }

        // Every row shows the same rest value of 20, set as literal text rather than from a
        // resource or a variable.
        descanso01.setText("20");
        descanso02.setText("20");
        descanso03.setText("20");
        descanso04.setText("20");
        descanso05.setText("20");
        descanso06.setText("20");
        descanso07.setText("20");
        descanso08.setText("20");

        // GONE, unlike INVISIBLE, also removes the space these rows would take, so the list ends
        // after row eight.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();
    }
}
