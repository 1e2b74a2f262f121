/*
 * Builds and immediately shows a cancelable, title-less dialog that previews one workout as a list
 * of exercise rows. Each of the first ten rows gets a name from a string resource, an animated GIF
 * read from an asset with the same name as that resource, and a seconds label. Rows 11 to 15 exist
 * in the layout but are hidden. All work happens inside the constructor and no reference to the
 * dialog is kept, so callers only construct the object, as Pause_15 does from its info button.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2;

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
 * Has no fields or methods besides the constructor. Creating an instance is the whole effect: the
 * dialog is shown before the constructor returns.
 */
public class DialogInfoClases6Nivel1Entreno2 {

    public DialogInfoClases6Nivel1Entreno2(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Android only accepts window features before content is set, so requestWindowFeature has
        // to stay ahead of setContentView or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the shape drawn by the layout itself show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog. Back or a touch outside also closes it because
        // setCancelable(true) is set above.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Row order is trx_11, trx_15, trx_02, trx_01, then trx_03 through trx_08. Each row's GIF
        // block below opens the asset with the same name as its text resource, so changing a row
        // means changing both places.
        TextView nameEjer01 = dialog.findViewById(R.id.text01);
        nameEjer01.setText(R.string.trx_11);

        TextView nameEjer02 = dialog.findViewById(R.id.text02);
        nameEjer02.setText(R.string.trx_15);

        TextView nameEjer03 = dialog.findViewById(R.id.text03);
        nameEjer03.setText(R.string.trx_02);

        TextView nameEjer04 = dialog.findViewById(R.id.text04);
        nameEjer04.setText(R.string.trx_01);

        TextView nameEjer05 = dialog.findViewById(R.id.text05);
        nameEjer05.setText(R.string.trx_03);

        TextView nameEjer06 = dialog.findViewById(R.id.text06);
        nameEjer06.setText(R.string.trx_04);

        TextView nameEjer07 = dialog.findViewById(R.id.text07);
        nameEjer07.setText(R.string.trx_05);

        TextView nameEjer08 = dialog.findViewById(R.id.text08);
        nameEjer08.setText(R.string.trx_06);

        TextView nameEjer09 = dialog.findViewById(R.id.text09);
        nameEjer09.setText(R.string.trx_07);

        TextView nameEjer10 = dialog.findViewById(R.id.text10);
        nameEjer10.setText(R.string.trx_08);

        // Each GIF block reads the whole asset into a byte array, hands it to the GifImageView and
        // starts the animation. An IOException is swallowed, so a missing or unreadable asset
        // leaves that row without animation while the dialog still opens.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        // Same pattern as row 1, for trx_15.gif.
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        // The tenth row, trx_08.gif, is the same exercise Pause_15 announces as the next exercise.
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same literal "35". It is not taken from a resource or computed per
        // exercise.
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

        // All fifteen row containers are looked up, but only the last five are used, to hide them.
        LinearLayout layEjer01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layEjer02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layEjer03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layEjer04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layEjer05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layEjer06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layEjer07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layEjer08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layEjer09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layEjer10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layEjer11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layEjer12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layEjer13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layEjer14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are hidden here, so only the ten filled rows, 1 to 10, stay visible.
        layEjer15.setVisibility(View.GONE);
        layEjer11.setVisibility(View.GONE);
        layEjer12.setVisibility(View.GONE);
        layEjer13.setVisibility(View.GONE);
        layEjer14.setVisibility(View.GONE);


        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();
    }
}
