/*
 * Builds and immediately shows a modal info dialog that lists fifteen exercise rows of the
 * training plan. Each row has a title string, an animated GIF read from the app assets, and a
 * seconds label. The constructor does all the work: it sets up the window, inflates
 * cuadro_dialogo_clases_no_equip, wires the close icon, and fills the rows in three passes
 * (titles, GIFs, seconds) before calling show(). Callers keep no reference, so constructing an
 * instance is enough, and the dialog stays until the user dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5;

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

public class DialogInfoClasesM5NoEquip { //és el cuadro de diálogo del menú info que explica el plan de entrenamiento de clases


    /**
     * Pause_10 passes its own Activity here. The same context supplies the AssetManager that the
     * GIF blocks below read from.
     */
    public DialogInfoClasesM5NoEquip(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title bar must be removed before setContentView, because requesting a window feature
        // after content is set throws. This order has to stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close icon, the back key can cancel the dialog.
        dialog.setCancelable(true);
        // The transparent window background leaves only the layout's own drawing visible instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout. If one is missing, findViewById
        // returns null and the following setText or setOnClickListener throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The close icon only dismisses and reports nothing back. A caller such as Pause_10
        // therefore stays paused until its own controls resume it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row NN uses textNN, gifNN and secsNN with the same NN, and the string resource shares
        // its name with the asset file. For example, row 7 pairs R.string.z83 with z83.gif.
        // Changing a row means editing its text, GIF and seconds lines together.
        TextView t01 = (dialog.findViewById(R.id.text01));
        t01.setText(R.string.z01);
        TextView t02 = (dialog.findViewById(R.id.text02));
        t02.setText(R.string.z07);
        TextView t03 = (dialog.findViewById(R.id.text03));
        t03.setText(R.string.z15);
        TextView t04 = (dialog.findViewById(R.id.text04));
        t04.setText(R.string.z19);
        TextView t05 = (dialog.findViewById(R.id.text05));
        t05.setText(R.string.z22);
        TextView t06 = (dialog.findViewById(R.id.text06));
        t06.setText(R.string.z32);
        TextView t07 = (dialog.findViewById(R.id.text07));
        t07.setText(R.string.z83);
        TextView t08 = (dialog.findViewById(R.id.text08));
        t08.setText(R.string.z41);
        TextView t09 = (dialog.findViewById(R.id.text09));
        t09.setText(R.string.z42);
        TextView t10 = (dialog.findViewById(R.id.text10));
        t10.setText(R.string.z43);
        TextView t11 = (dialog.findViewById(R.id.text11));
        t11.setText(R.string.z44);
        TextView t12 = (dialog.findViewById(R.id.text12));
        t12.setText(R.string.z48);
        TextView t13 = (dialog.findViewById(R.id.text13));
        t13.setText(R.string.z49);
        TextView t14 = (dialog.findViewById(R.id.text14));
        t14.setText(R.string.z52);
        TextView t15 = (dialog.findViewById(R.id.text15));
        t15.setText(R.string.z53);

        // Each GIF block reads the whole asset into memory with IOUtils.toByteArray, hands the
        // bytes to the view and starts the animation. All fifteen loads run on the calling thread
        // before show().
        final GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset throws IOException, which is swallowed. That row's GIF
        // stays empty, and the remaining rows still load because each asset has its own try block.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z07.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z19.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z41.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z42.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView11 = (GifImageView) dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView12 = (GifImageView) dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z48.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView13 = (GifImageView) dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView14 = (GifImageView) dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gifImageView15 = (GifImageView) dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z53.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same literal "40", the same value Pause_10 parses as its countdown
        // duration in seconds. These labels are fixed text and are not computed from any timer.
        TextView s01 = (dialog.findViewById(R.id.secs01));
        s01.setText("40");
        TextView s02 = (dialog.findViewById(R.id.secs02));
        s02.setText("40");
        TextView s03 = (dialog.findViewById(R.id.secs03));
        s03.setText("40");
        TextView s04 = (dialog.findViewById(R.id.secs04));
        s04.setText("40");
        TextView s05 = (dialog.findViewById(R.id.secs05));
        s05.setText("40");
        TextView s06 = (dialog.findViewById(R.id.secs06));
        s06.setText("40");
        TextView s07 = (dialog.findViewById(R.id.secs07));
        s07.setText("40");
        TextView s08 = (dialog.findViewById(R.id.secs08));
        s08.setText("40");
        TextView s09 = (dialog.findViewById(R.id.secs09));
        s09.setText("40");
        TextView s10 = (dialog.findViewById(R.id.secs10));
        s10.setText("40");
        TextView s11 = (dialog.findViewById(R.id.secs11));
        s11.setText("40");
        TextView s12 = (dialog.findViewById(R.id.secs12));
        s12.setText("40");
        TextView s13 = (dialog.findViewById(R.id.secs13));
        s13.setText("40");
        TextView s14 = (dialog.findViewById(R.id.secs14));
        s14.setText("40");
        TextView s15 = (dialog.findViewById(R.id.secs15));
        s15.setText("40");

        // show() comes last, so the dialog appears only after every row has been filled.
        dialog.show();
    }
}
