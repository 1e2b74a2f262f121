/*
 * Builds and at once shows a cancellable, untitled dialog that lists eight exercises. Each row
 * gets a label from a string resource, an animated GIF read from the assets folder and the fixed
 * text "40" in its seconds field. All the work happens in the constructor, so creating an instance
 * is the whole call, and callers such as the pause screen keep no reference to it. The layout
 * holds fifteen row containers, and this code hides rows nine to fifteen. Adding an exercise
 * therefore means filling its text, GIF and seconds views and taking its row out of the hidden
 * set.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3;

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
 * Has no fields or other methods; the constructor does all setup and display.
 */
public class DialogInfoClases9Nivel3 {
    /**
     * The context provides both the window the dialog attaches to and the asset manager the GIFs
     * are read from.
     */
    public DialogInfoClases9Nivel3(Context context) {

        final Dialog dialog = new Dialog(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key dismisses the dialog as well as the close button does.
        dialog.setCancelable(true);

        // A transparent window background lets only the layout's own drawn shape show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; called before it, they
        // would find no views.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        final GifImageView gifView01, gifView02, gifView03, gifView04, gifView05, gifView06, gifView07, gifView08;
        final TextView ejer01, ejer02, ejer03, ejer04, ejer05, ejer06, ejer07, ejer08;
        TextView secs01, secs02, secs03, secs04, secs05, secs06, secs07, secs08;

        ejer01 = dialog.findViewById(R.id.text01);
        ejer02 = dialog.findViewById(R.id.text02);
        ejer03 = dialog.findViewById(R.id.text03);
        ejer04 = dialog.findViewById(R.id.text04);
        ejer05 = dialog.findViewById(R.id.text05);
        ejer06 = dialog.findViewById(R.id.text06);
        ejer07 = dialog.findViewById(R.id.text07);
        ejer08 = dialog.findViewById(R.id.text08);

        // Each label uses the string resource whose name matches that row's GIF file. For example,
        // row one uses z02 for its text and z02.gif for its animation.
        ejer01.setText(R.string.z02);
        ejer02.setText(R.string.z15);
        ejer03.setText(R.string.z52);
        ejer04.setText(R.string.z44);
        ejer05.setText(R.string.z23);
        ejer06.setText(R.string.z38);
        ejer07.setText(R.string.z78);
        ejer08.setText(R.string.z93);

        // Each GIF is read whole into a byte array and handed to its view. An IOException, such as
        // a missing asset, is swallowed, so that row shows no animation while the later rows still
        // load.
        gifView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }
        gifView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }
        gifView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }
        gifView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));

            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }
        gifView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }
        gifView06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }
        gifView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }
        gifView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }
        // Every row shows the same literal "40"; no timer or setting feeds these values.
        secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("40");

        LinearLayout layoutEjer01, layoutEjer02, layoutEjer03, layoutEjer04, layoutEjer05, layoutEjer06, layoutEjer07, layoutEjer08, layoutEjer09,
                layoutEjer10, layoutEjer11, layoutEjer12, layoutEjer13, layoutEjer14, layoutEjer15;

        layoutEjer01 = dialog.findViewById(R.id.layoutEjer01);
        layoutEjer02 = dialog.findViewById(R.id.layoutEjer02);
        layoutEjer03 = dialog.findViewById(R.id.layoutEjer03);
        layoutEjer04 = dialog.findViewById(R.id.layoutEjer04);
        layoutEjer05 = dialog.findViewById(R.id.layoutEjer05);
        layoutEjer06 = dialog.findViewById(R.id.layoutEjer06);
        layoutEjer07 = dialog.findViewById(R.id.layoutEjer07);
        layoutEjer08 = dialog.findViewById(R.id.layoutEjer08);
        layoutEjer09 = dialog.findViewById(R.id.layoutEjer09);

        layoutEjer10 = dialog.findViewById(R.id.layoutEjer10);
        layoutEjer11 = dialog.findViewById(R.id.layoutEjer11);
        layoutEjer12 = dialog.findViewById(R.id.layoutEjer12);
        layoutEjer13 = dialog.findViewById(R.id.layoutEjer13);
        layoutEjer14 = dialog.findViewById(R.id.layoutEjer14);
        layoutEjer15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows nine to fifteen are set GONE so they take no space, which leaves eight visible rows
        // to match the eight filled above.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every view is filled, so it never appears half-populated.
        dialog.show();

    }
}
