/*
 * Builds and immediately shows a dialog with no title that the user can cancel, listing the
 * exercises of one workout. Each of eight rows gets a name string, an animated GIF read from the
 * app's assets and a fixed "20" seconds label. Rows nine to fifteen of the shared layout are
 * hidden because only eight are filled. Constructing the class is the whole API: it keeps no
 * reference to the dialog, which stays up until its close icon or a back press dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4;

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

/**
 * The class holds no fields. Every view is looked up and filled inside the constructor, so a
 * caller only writes new with an activity context.
 */
@SuppressWarnings("all")
public class DialogInfoClases6Nivel2Entreno4 {

    /**
     * The context must be able to host a dialog and supply assets, and Pause_15 passes itself. The
     * content view is set first because every findViewById below searches that layout. show()
     * comes last so the dialog appears fully populated.
     */
    public DialogInfoClases6Nivel2Entreno4(final Context activityContext) {

        final Dialog dialog = new Dialog(activityContext);
        // Window features must be requested before content is added, so dropping the title has to
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close icon only dismisses the dialog. Any paused state the calling screen
                // set before opening it stays as it is.
                dialog.dismiss();

            }
        });
        // Row n's text and the GIF loaded further down share the same trx number: row 1 is trx_17
        // with trx_17.gif, and row 8 is trx_10 with trx_10.gif. Keep both lists in the same order
        // when editing.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_17);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_09);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_03);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_18);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_13);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_12);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_19);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_10);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole GIF is read into memory and the bytes are handed to the view. A missing or
        // unreadable asset throws IOException, which is swallowed, so that row shows no animation
        // while the rest of the dialog still opens.
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_17.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_09.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_03.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_18.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_13.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_12.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_19.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();

        } catch (IOException ex) {
        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {

            byte[] bytes = IOUtils.toByteArray(activityContext.getAssets().open("trx_10.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();

        } catch (IOException ex) {
        }

        // Every row shows the same fixed duration text, and nothing here reads it from workout
        // data.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("20");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("20");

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
        // GONE rather than INVISIBLE takes rows nine to fifteen out of the layout, so the list
        // ends after row eight without blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        // The dialog is shown only after it is fully built, and the GIF animations started above
        // keep running while it is open.
        dialog.show();


    }

}
