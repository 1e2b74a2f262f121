/*
 * Builds and at once shows a modal dialog that lists the eight exercises of this workout. The
 * first eight rows of a fifteen-row layout each get a name from string resources, an animated GIF
 * read from the app's assets and a fixed seconds value, and the seven unused rows are removed. The
 * instance holds no state. The dialog lives on its own until it is dismissed, so callers may drop
 * the object right after constructing it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3;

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

public class DialogInfoClases4Nivel1Entreno3 {

    /**
     * All the work happens in the constructor, and creating an instance is what shows the dialog.
     * The context must be able to host a window, such as an activity, and it is also the source of
     * the assets.
     */
    public DialogInfoClases4Nivel1Entreno3(Context context) {
        final Dialog dialog = new Dialog(context);
        // These three calls remove the title bar and clear the window background. With the
        // background transparent, only the layout's own drawn shape shows around the content.
        // Because the dialog is cancellable, back or an outside tap also closes it, in addition to
        // the close button.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);

        // The order of the string resources here must match the order of the GIF asset names
        // below. Row n's text and gif0n name the same exercise, for example text01 and gif01 both
        // use trx_11.
        text01.setText(R.string.trx_11);
        text02.setText(R.string.trx_15);
        text03.setText(R.string.trx_02);
        text04.setText(R.string.trx_01);
        text05.setText(R.string.trx_03);
        text06.setText(R.string.trx_04);
        text07.setText(R.string.trx_05);
        text08.setText(R.string.trx_06);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF sits in its own try block. A missing or unreadable asset leaves only that one
        // view blank, and the remaining rows still load.
        try {
            // The whole asset is read into a byte array before the view gets it. The view decodes
            // the animation from these bytes, not from a stream or a file path.
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytearray);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytearray);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytearray);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytearray);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytearray);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytearray);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytearray);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytearray = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytearray);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);

        // Every row shows the same literal "20" as its seconds value. The value is plain text, and
        // no timer here reads it.
        secs01.setText("20");
        secs02.setText("20");
        secs03.setText("20");
        secs04.setText("20");
        secs05.setText("20");
        secs06.setText("20");
        secs07.setText("20");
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

        // GONE removes these rows from the layout pass entirely, so the dialog shrinks to fit
        // eight entries instead of leaving blank space. INVISIBLE would still reserve that space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every view has been filled, so it never appears half
        // populated.
        dialog.show();
    }
}
