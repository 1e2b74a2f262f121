/*
 * Builds and shows a title-less, cancelable dialog that lists one session's exercises, and does
 * all of it during construction. The constructor inflates the shared layout and makes the close
 * icon dismiss the dialog. It fills eight name labels, eight GIF views and eight seconds labels
 * with the same string resource, asset and value, then hides rows 09 to 15 before showing. The
 * instance keeps no state: callers create it with new and drop the reference, and the dialog lives
 * on in its own window.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13;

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

public class DialogInfoClases6Nivel1Entreno13 {

    public DialogInfoClases6Nivel1Entreno13(Context context) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView below, because window
        // features requested after content is added cause an exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // A transparent window background removes the default dialog background, so only what the
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // findViewById on the dialog searches only the layout inflated above, so it works only
        // after setContentView. An id absent from that layout would return null, and the listener
        // call would then throw.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // All eight name labels get the same string resource, so each filled row names the same
        // exercise.
        TextView clases_1 = dialog.findViewById(R.id.text01);
        clases_1.setText(R.string.z15);
        TextView clases_2 = dialog.findViewById(R.id.text02);
        clases_2.setText(R.string.z15);
        TextView clases_3 = dialog.findViewById(R.id.text03);
        clases_3.setText(R.string.z15);
        TextView clases_4 = dialog.findViewById(R.id.text04);
        clases_4.setText(R.string.z15);
        TextView clases_5 = dialog.findViewById(R.id.text05);
        clases_5.setText(R.string.z15);
        TextView clases_6 = dialog.findViewById(R.id.text06);
        clases_6.setText(R.string.z15);
        TextView clases_7 = dialog.findViewById(R.id.text07);
        clases_7.setText(R.string.z15);
        TextView clases_8 = dialog.findViewById(R.id.text08);
        clases_8.setText(R.string.z15);

        // Each GIF view opens and reads the asset into its own byte array. If opening or reading
        // fails, the IOException is swallowed and that view stays without animation, while the
        // remaining views still try their own load.
        GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same fixed seconds value, set as literal text rather than computed
        // from any duration.
        TextView secsClases1 = dialog.findViewById(R.id.secs01);
        secsClases1.setText("20");
        TextView secsClases2 = dialog.findViewById(R.id.secs02);
        secsClases2.setText("20");
        TextView secsClases3 = dialog.findViewById(R.id.secs03);
        secsClases3.setText("20");
        TextView secsClases4 = dialog.findViewById(R.id.secs04);
        secsClases4.setText("20");
        TextView secsClases5 = dialog.findViewById(R.id.secs05);
        secsClases5.setText("20");
        TextView secsClases6 = dialog.findViewById(R.id.secs06);
        secsClases6.setText("20");
        TextView secsClases7 = dialog.findViewById(R.id.secs07);
        secsClases7.setText("20");
        TextView secsClases8 = dialog.findViewById(R.id.secs08);
        secsClases8.setText("20");
        
        //verbergen
        LinearLayout ejercicio_1 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout ejercicio_2 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout ejercicio_3 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout ejercicio_4 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout ejercicio_5 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout ejercicio_6 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout ejercicio_7 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout ejercicio_8 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout ejercicio_9 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout ejercicio_10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout ejercicio_11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout ejercicio_12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout ejercicio_13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout ejercicio_14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout ejercicio_15 = dialog.findViewById(R.id.layoutEjer15);
        
        // Rows 09 to 15 are set GONE, so they take no space in the layout and only rows 01 to 08,
        // filled above, can appear.
        ejercicio_9.setVisibility(View.GONE);
        ejercicio_10.setVisibility(View.GONE);
        ejercicio_11.setVisibility(View.GONE);
        ejercicio_12.setVisibility(View.GONE);
        ejercicio_13.setVisibility(View.GONE);
        ejercicio_14.setVisibility(View.GONE);
        ejercicio_15.setVisibility(View.GONE);

        // Showing last means the dialog appears with every row already filled and the unused rows
        // already removed. The constructor returns at once without waiting for a dismissal.
        dialog.show();
    }
}
