/*
 * Builds and immediately shows a dialog listing the eight exercises of this routine. For each of
 * rows one to eight it sets a name string, plays a GIF read from the assets folder under a
 * matching base name, and sets a duration label of 20. It then hides the unused rows nine to
 * fifteen of the shared layout. All work happens in the constructor, so callers such as Pause_15
 * only create an instance and keep no reference; the dialog stays until it is dismissed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4;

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

public class DialogInfoClases5Nivel2Entreno4 {
    /**
     * The class has no fields, so creating it is the whole call. The context must be able to host
     * a dialog window, such as an activity.
     */
    public DialogInfoClases5Nivel2Entreno4(Context context) {

        final Dialog dialog = new Dialog(context);

        // The title feature must be requested before setContentView, or the window rejects it.
        // Removing the title lets the layout fill the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this content being set first. An id missing from
        // this layout returns null, and the call that follows it throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon is the explicit way out. Because setCancelable(true) is set, the back key
        // also dismisses the dialog.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are filled in exercise order. Each row's name string id and its asset file name
        // below share the same base, such as trx_17 with trx_17.gif, so reordering one list means
        // reordering the other.
        TextView textName01 = dialog.findViewById(R.id.text01);
        textName01.setText(R.string.trx_17);
        TextView textName02 = dialog.findViewById(R.id.text02);
        textName02.setText(R.string.trx_09);
        TextView textName03 = dialog.findViewById(R.id.text03);
        textName03.setText(R.string.trx_03);
        TextView textName04 = dialog.findViewById(R.id.text04);
        textName04.setText(R.string.trx_18);
        TextView textName05 = dialog.findViewById(R.id.text05);
        textName05.setText(R.string.trx_13);
        TextView textName06 = dialog.findViewById(R.id.text06);
        textName06.setText(R.string.trx_12);
        TextView textName07 = dialog.findViewById(R.id.text07);
        textName07.setText(R.string.trx_19);
        TextView textName08 = dialog.findViewById(R.id.text08);
        textName08.setText(R.string.trx_10);

        // Each GIF is read fully into memory and handed to the view as bytes before its animation
        // starts. An IOException, such as a missing asset, is swallowed, so that row has no
        // animation while the rest of the dialog still opens.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_17.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_09.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_19.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_10.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight rows get the same fixed value of 20, set as text and not taken from any timer.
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

        // The layout offers fifteen exercise rows and this routine uses eight, so rows nine to
        // fifteen are looked up only to be hidden.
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

        // GONE, unlike INVISIBLE, removes the unused rows from layout, so the list ends after row
        // eight with no blank gap.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last so the dialog appears with every row filled. The GIF animations were
        // already started while it was hidden.
        dialog.show();

    }


}
