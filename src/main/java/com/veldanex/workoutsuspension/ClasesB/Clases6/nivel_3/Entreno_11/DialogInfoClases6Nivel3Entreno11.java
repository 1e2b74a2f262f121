/*
 * Builds and shows a popup listing the fifteen exercises of one workout. Each row pairs a name
 * string, a looping GIF read from the app's assets and a seconds label. All the work happens in
 * the constructor: it inflates the layout, fills the rows in a fixed order, starts every animation
 * and only then calls show. Callers just write `new DialogInfoClases6Nivel3Entreno11(context)` and
 * keep no reference. The object holds no state, and the dialog stays up through its own window
 * until the close button or a back press dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11;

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

public class DialogInfoClases6Nivel3Entreno11 {

    /**
     * The context must be able to host a window, such as an Activity; Pause_10 passes itself here.
     */
    public DialogInfoClases6Nivel3Entreno11(Context context) {

        Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // the title bar is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close icon only dismisses the popup. It does not touch the caller's state, so a
        // countdown paused by the caller stays paused.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // Rows are filled by index 01 to 15, and each row's string id must match the GIF file of
        // that row: text01 takes trx_17 and gif01 loads trx_17.gif. Row 9 holds trx_08 and row 10
        // holds trx_23, the same strings Pause_10 uses for its previous and current exercise.
        TextView title01 = (TextView)dialog.findViewById(R.id.text01);
        title01.setText(R.string.trx_17);
        TextView title02 = (TextView)dialog.findViewById(R.id.text02);
        title02.setText(R.string.trx_09);
        TextView title03 = (TextView)dialog.findViewById(R.id.text03);
        title03.setText(R.string.trx_03);
        TextView title04 = (TextView)dialog.findViewById(R.id.text04);
        title04.setText(R.string.trx_18);
        TextView title05 = (TextView)dialog.findViewById(R.id.text05);
        title05.setText(R.string.trx_13);
        TextView title06 = (TextView)dialog.findViewById(R.id.text06);
        title06.setText(R.string.trx_12);
        TextView title07 = (TextView)dialog.findViewById(R.id.text07);
        title07.setText(R.string.trx_19);
        TextView title08 = (TextView)dialog.findViewById(R.id.text08);
        title08.setText(R.string.trx_10);
        TextView title09 = (TextView)dialog.findViewById(R.id.text09);
        title09.setText(R.string.trx_08);
        TextView title10 = (TextView)dialog.findViewById(R.id.text10);
        title10.setText(R.string.trx_23);
        TextView title11 = (TextView)dialog.findViewById(R.id.text11);
        title11.setText(R.string.trx_21);
        TextView title12 = (TextView)dialog.findViewById(R.id.text12);
        title12.setText(R.string.trx_02);
        TextView title13 = (TextView)dialog.findViewById(R.id.text13);
        title13.setText(R.string.trx_24);
        TextView title14 = (TextView)dialog.findViewById(R.id.text14);
        title14.setText(R.string.trx_07);
        // Row 15 repeats trx_03 from row 3, so that exercise appears twice in the list.
        TextView title15 = (TextView)dialog.findViewById(R.id.text15);
        title15.setText(R.string.trx_03);
        // Each GIF is read fully into memory with IOUtils and passed to the view as bytes. An
        // IOException, for example from an asset name that does not exist, is caught, so only that
        // row stays without animation and the rows after it still load.
        GifImageView gifImageView01 = (GifImageView)dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_19.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView09 = (GifImageView)dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView10 = (GifImageView)dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_23.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView11 = (GifImageView)dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_21.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView12 = (GifImageView)dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView13 = (GifImageView)dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_24.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView14 = (GifImageView)dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView15 = (GifImageView)dialog.findViewById(R.id.gif15);
        try {
            // The repeated row reads trx_03.gif from the assets a second time instead of reusing
            // the bytes from row 3.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }
        // Every row is labelled 40 seconds, the same value the pause screen parses as its
        // countdown length.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        // The labels are plain strings, so setText(CharSequence) runs here, unlike the titles
        // above, which pass R.string ids that are resolved through resources.
        secs01.setText("40");
        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView)dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView)dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView)dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView)dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView)dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView)dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show comes last, after every row is filled, so the popup appears complete; the
        // animations started above keep running once it is visible.
        dialog.show();

    }

}
