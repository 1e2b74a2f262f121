/*
 * Builds and immediately shows a dialog with fifteen rows, each filled with a string resource, a
 * looping GIF read from the app's assets, and a fixed seconds label. The constructor does all the
 * work in a fixed order: it inflates one layout, fills the text rows, loads each GIF, writes the
 * seconds labels, and then shows the dialog. Each row uses the same resource name for its string
 * and its asset file, so row 1 pairs R.string.z11 with "z11.gif". No reference to the dialog is
 * kept, so it lives until the close icon, a back press or an outside touch dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5;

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

import org.apache.commons.io.IOUtils;

/**
 * Has no fields and no methods besides the constructor, so callers create it only for its side
 * effect, as Pause_10 does with a bare new expression.
 */
public class DialogInfoClases4Nivel2Entreno5 {

    /**
     * The context must be able to host a dialog window, such as the Activity that Pause_10 passes.
     * It also supplies the asset manager used for every GIF load below.
     */
    public DialogInfoClases4Nivel2Entreno5(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout, so text01–text15, gif01–gif15,
        // secs01–secs15 and buttonCerrar must all exist in it. Otherwise the lookup returns null
        // and the next call on that view throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the only control wired here. Dismissing is enough because the dialog
        // keeps no other state.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});

        // The resource names are not sequential, so the row order comes only from which name is
        // assigned to which text and gif id.
        TextView nombre01 = (TextView) dialog.findViewById(R.id.text01);
        nombre01.setText(R.string.z11);

        TextView nombre02 = (TextView) dialog.findViewById(R.id.text02);
        nombre02.setText(R.string.z15);

        TextView nombre03 = (TextView) dialog.findViewById(R.id.text03);
        nombre03.setText(R.string.z78);

        TextView nombre04 = (TextView) dialog.findViewById(R.id.text04);
        nombre04.setText(R.string.z01);

        TextView nombre05 = (TextView) dialog.findViewById(R.id.text05);
        nombre05.setText(R.string.z38);

        TextView nombre06 = (TextView) dialog.findViewById(R.id.text06);
        nombre06.setText(R.string.z73);

        TextView nombre07 = (TextView) dialog.findViewById(R.id.text07);
        nombre07.setText(R.string.z102);

        TextView nombre08 = (TextView) dialog.findViewById(R.id.text08);
        nombre08.setText(R.string.z37);

        TextView nombre09 = (TextView) dialog.findViewById(R.id.text09);
        nombre09.setText(R.string.z32);

        // Rows 9 and 10 carry z32 and z64. These are the same two names Pause_10 reads for its
        // left-button and right-button announcements.
        TextView nombre10 = (TextView) dialog.findViewById(R.id.text10);
        nombre10.setText(R.string.z64);

        TextView nombre11 = (TextView) dialog.findViewById(R.id.text11);
        nombre11.setText(R.string.z33);

        TextView nombre12 = (TextView) dialog.findViewById(R.id.text12);
        nombre12.setText(R.string.z55);

        TextView nombre13 = (TextView) dialog.findViewById(R.id.text13);
        nombre13.setText(R.string.z49);

        TextView nombre14 = (TextView) dialog.findViewById(R.id.text14);
        nombre14.setText(R.string.z43);

        TextView nombre15 = (TextView) dialog.findViewById(R.id.text15);
        nombre15.setText(R.string.z75);

        //archivo gif
        GifImageView gifFromAssets01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory with IOUtils.toByteArray and handed to setBytes, and
        // the animation starts only after that. If the file is missing or unreadable, the
        // IOException is caught here, so only this row's GIF stays empty while the remaining rows
        // still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifFromAssets01.setBytes(bytes01);
            gifFromAssets01.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifFromAssets02.setBytes(bytes02);
            gifFromAssets02.startAnimation();
        }
        catch (IOException ex) {}

        // Each block declares its own bytes variable inside its try, so the same name can be
        // reused in every later block without a clash.
        GifImageView gifFromAssets03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifFromAssets03.setBytes(bytes);
            gifFromAssets03.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifFromAssets04.setBytes(bytes);
            gifFromAssets04.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifFromAssets05.setBytes(bytes);
            gifFromAssets05.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gifFromAssets06.setBytes(bytes);
            gifFromAssets06.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gifFromAssets07.setBytes(bytes);
            gifFromAssets07.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gifFromAssets08.setBytes(bytes);
            gifFromAssets08.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifFromAssets09.setBytes(bytes);
            gifFromAssets09.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gifFromAssets10.setBytes(bytes);
            gifFromAssets10.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gifFromAssets11.setBytes(bytes);
            gifFromAssets11.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifFromAssets12.setBytes(bytes);
            gifFromAssets12.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifFromAssets13.setBytes(bytes);
            gifFromAssets13.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifFromAssets14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifFromAssets14.setBytes(bytes);
            gifFromAssets14.startAnimation();
        }
        catch (IOException ex){}

        GifImageView gifFromAssets15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifFromAssets15.setBytes(bytes);
            gifFromAssets15.startAnimation();
        }
        catch (IOException ex) {}

        /** SEGUNDOS */

        TextView segundos01 = (TextView) dialog.findViewById(R.id.secs01);
        // Seconds are written as literal text rather than computed. Row 1 shows "40" and rows 2 to
        // 15 show "45".
        segundos01.setText("40");

        TextView segundos02 = (TextView) dialog.findViewById(R.id.secs02);
        segundos02.setText("45");

        TextView segundos03 = (TextView) dialog.findViewById(R.id.secs03);
        segundos03.setText("45");

        TextView segundos04 = (TextView) dialog.findViewById(R.id.secs04);
        segundos04.setText("45");

        TextView segundos05 = (TextView) dialog.findViewById(R.id.secs05);
        segundos05.setText("45");

        TextView segundos06 = (TextView) dialog.findViewById(R.id.secs06);
        segundos06.setText("45");

        TextView segundos07 = (TextView) dialog.findViewById(R.id.secs07);
        segundos07.setText("45");

        TextView segundos08 = (TextView) dialog.findViewById(R.id.secs08);
        segundos08.setText("45");

        TextView segundos09 = (TextView) dialog.findViewById(R.id.secs09);
        segundos09.setText("45");

        TextView segundos10 = (TextView) dialog.findViewById(R.id.secs10);
        segundos10.setText("45");

        TextView segundos11 = (TextView) dialog.findViewById(R.id.secs11);
        segundos11.setText("45");

        TextView segundos12 = (TextView) dialog.findViewById(R.id.secs12);
        segundos12.setText("45");

        TextView segundos13 = (TextView) dialog.findViewById(R.id.secs13);
        segundos13.setText("45");

        TextView segundos14 = (TextView) dialog.findViewById(R.id.secs14);
        segundos14.setText("45");

        TextView segundos15 = (TextView) dialog.findViewById(R.id.secs15);
        segundos15.setText("45");

        // show is called last, after every view has been filled and every GIF started, so the
        // dialog first appears complete.
        dialog.show();
    }
}
