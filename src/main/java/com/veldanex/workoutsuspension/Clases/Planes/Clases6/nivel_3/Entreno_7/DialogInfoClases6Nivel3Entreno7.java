/*
 * Builds and shows a title-less, cancelable dialog that lists this workout's exercises. For each
 * of ten rows it puts an exercise name from a string resource into textNN and plays the asset gif
 * with the same code (z11 with z11.gif) in gifNN. It also writes "40" into secsNN and then hides
 * the layout's rows 11 to 15. The dialog reads nothing from its caller, and closing it only
 * dismisses it. A pause screen that stopped its countdown before opening it stays paused
 * afterwards.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7;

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

public class DialogInfoClases6Nivel3Entreno7
{
    public DialogInfoClases6Nivel3Entreno7(Context context)
    {
        // The constructor builds and shows the dialog itself, so callers only need "new
        // DialogInfoClases6Nivel3Entreno7(context)". The object keeps no reference to the dialog.
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own background visible around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first. Without it each lookup
        // returns null and the first setText or setOnClickListener throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses the dialog. setCancelable(true) above lets the back key do
        // the same.
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Rows are linked only by their numeric suffix: text01, gif01, secs01 and layoutEjer01
        // form the first row. When an exercise changes, its string id here and its asset name
        // below must change together, since the pair shares one code.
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

        // Each gif is read whole into a byte array and handed to the view before its animation
        // starts. A missing or unreadable asset throws IOException, which is swallowed, so that
        // row keeps an empty gif view while the remaining rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z99.gif"));
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        // Every visible row gets the same literal "40". Nothing here computes it, so a different
        // value per exercise would have to be set row by row.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout holds 15 exercise rows. Rows 11 to 15 are hidden below, so rows 1 to 10
        // stay visible, which makes the ten rows filled above.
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

        // The order of these calls does not matter. View.GONE also removes the rows from layout,
        // so the dialog shrinks to the ten filled rows.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        // Showing comes last, so the dialog appears with its names, gifs and numbers already set.
        dialog.show();
    }
}
