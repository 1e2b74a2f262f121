/*
 * Builds and shows a dialog listing exercise rows, filled from cuadro_dialogo_clases_no_equip. The
 * constructor does all the work: it inflates the layout and wires the close icon. It then fills
 * eight rows, each with the same z15 label, the same z15.gif animation and the seconds text "20",
 * and hides the other rows before showing the dialog. Creating an instance is enough to show the
 * dialog, and the object keeps no state afterwards.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13;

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

public class DialogInfoClases6Nivel3Entreno13 {
    /**
     * Nothing is stored in fields, so callers such as Pause_15 can drop the instance right after
     * `new`; the Dialog lives on through the window system until dismissed.
     */
    public DialogInfoClases6Nivel3Entreno13(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the layout call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set, the back key also closes the dialog, besides the close icon.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background and shape show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the dialog. A caller that paused its own countdown before
                // opening it, as Pause_15 does, stays paused until that caller resumes it.
                dialog.dismiss();
            }
        });


        // Row N uses the view ids textNN, gifNN and secsNN. All eight labels here get the same
        // string resource, so changing one row's exercise means changing its own id trio.
        TextView textDesc01 = dialog.findViewById(R.id.text01);
        textDesc01.setText(R.string.z15);
        TextView textDesc02 = dialog.findViewById(R.id.text02);
        textDesc02.setText(R.string.z15);
        TextView textDesc03 = dialog.findViewById(R.id.text03);
        textDesc03.setText(R.string.z15);
        TextView textDesc04 = dialog.findViewById(R.id.text04);
        textDesc04.setText(R.string.z15);
        TextView textDesc05 = dialog.findViewById(R.id.text05);
        textDesc05.setText(R.string.z15);
        TextView textDesc06 = dialog.findViewById(R.id.text06);
        textDesc06.setText(R.string.z15);
        TextView textDesc07 = dialog.findViewById(R.id.text07);
        textDesc07.setText(R.string.z15);
        TextView textDesc08 = dialog.findViewById(R.id.text08);
        textDesc08.setText(R.string.z15);

        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            // Each block reads the asset again into a fresh byte array through
            // IOUtils.toByteArray. If opening or reading fails, the IOException is swallowed, that
            // view keeps no bytes and no animation starts. Because every row has its own try, the
            // remaining rows are still filled.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        // Same load-and-animate sequence as row 1, for the second GIF view.
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        // Last filled row; rows beyond 8 get no GIF because they are hidden below.
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }


        // The seconds are passed as the String "20", not as an int. TextView.setText(int) would
        // treat a number as a string resource id and look it up instead of showing it.
        TextView textView01 = dialog.findViewById(R.id.secs01);
        textView01.setText("20");
        TextView textView02 = dialog.findViewById(R.id.secs02);
        textView02.setText("20");
        TextView textView03 = dialog.findViewById(R.id.secs03);
        textView03.setText("20");
        TextView textView04 = dialog.findViewById(R.id.secs04);
        textView04.setText("20");
        TextView textView05 = dialog.findViewById(R.id.secs05);
        textView05.setText("20");
        TextView textView06 = dialog.findViewById(R.id.secs06);
        textView06.setText("20");
        TextView textView07 = dialog.findViewById(R.id.secs07);
        textView07.setText("20");
        TextView textView08 = dialog.findViewById(R.id.secs08);
        textView08.setText("20");



        // The layout has fifteen exercise rows. Rows 1 to 8 stay visible and rows 9 to 15 are
        // hidden, which leaves exactly eight rows, one for each text and GIF filled in above.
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

        // The order of these GONE calls does not matter. Hidden rows take no space, so the eight
        // visible rows close up without gaps.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);



        // show() comes last, so the dialog appears with every text, GIF and visibility already
        // set.
        dialog.show();

}

}
