/*
 * Builds and immediately shows a dialog that lists eight exercises, one row each, with a text
 * label, an animated GIF read from the app assets, and a seconds label. Each row pairs a text view
 * and a GIF view of the same index with the same key: z11, z15, z78, z01, z38, z73, z102, z37, in
 * that order. The shared layout offers fifteen rows, and rows nine to fifteen are hidden. All of
 * the work happens in the constructor. Nothing is kept after it returns, so creating an instance
 * is the whole effect.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3;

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
 * Has no fields and no methods besides the constructor, so callers just write new
 * DialogInfoClases5Nivel3Entreno3(context) and drop the reference.
 */
public class DialogInfoClases5Nivel3Entreno3 {


    /**
     * The dialog closes through the close icon, or through back because it is cancelable. The
     * caller gets no callback when it closes.
     */
    public DialogInfoClases5Nivel3Entreno3(Context context) {

        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById call below looks in this layout. An id missing from it returns null,
        // and the next setText or setBytes call then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // boton cerrar
        ImageView buttonDialog = dialog.findViewById(R.id.buttonCerrar);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses. No state elsewhere is touched, so a screen that paused itself
                // before opening this dialog stays paused.
                dialog.dismiss();
            }
        });

        // The string key on each text row must match the asset name on the GIF row of the same
        // index. For example, text07 uses z102 and gif07 loads z102.gif.
        TextView t01 = dialog.findViewById(R.id.text01);
        t01.setText(R.string.z11);
        TextView t02 = dialog.findViewById(R.id.text02);
        t02.setText(R.string.z15);
        TextView t03 = dialog.findViewById(R.id.text03);
        t03.setText(R.string.z78);
        TextView t04 = dialog.findViewById(R.id.text04);
        t04.setText(R.string.z01);
        TextView t05 = dialog.findViewById(R.id.text05);
        t05.setText(R.string.z38);
        TextView t06 = dialog.findViewById(R.id.text06);
        t06.setText(R.string.z73);
        TextView t07 = dialog.findViewById(R.id.text07);
        t07.setText(R.string.z102);
        TextView t08 = dialog.findViewById(R.id.text08);
        t08.setText(R.string.z37);

        // gif
        GifImageView img01 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory before it is handed to the view. Each GIF has its
        // own try block, so a missing or unreadable file leaves only that row without animation
        // and the rest still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            img01.setBytes(bytes);
            img01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            img02.setBytes(bytes);
            img02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            img03.setBytes(bytes);
            img03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z01.gif"));
            img04.setBytes(bytes);
            img04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            img05.setBytes(bytes);
            img05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            img06.setBytes(bytes);
            img06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            img07.setBytes(bytes);
            img07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView img08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            img08.setBytes(bytes);
            img08.startAnimation();
        } catch (IOException ignored) {
        }

        // segundos
        TextView s01 = dialog.findViewById(R.id.secs01);
        // Every row shows the same literal "20". The value is not computed or read from any
        // setting.
        s01.setText("20");
        TextView s02 = dialog.findViewById(R.id.secs02);
        s02.setText("20");
        TextView s03 = dialog.findViewById(R.id.secs03);
        s03.setText("20");
        TextView s04 = dialog.findViewById(R.id.secs04);
        s04.setText("20");
        TextView s05 = dialog.findViewById(R.id.secs05);
        s05.setText("20");
        TextView s06 = dialog.findViewById(R.id.secs06);
        s06.setText("20");
        TextView s07 = dialog.findViewById(R.id.secs07);
        s07.setText("20");
        TextView s08 = dialog.findViewById(R.id.secs08);
        s08.setText("20");

        // Looks up all fifteen row containers in the layout, even though only the first eight
        // carry data.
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

        // GONE removes the unused rows from measurement entirely, so the dialog shrinks to eight
        // rows instead of leaving blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown last, so the dialog only appears once every row is filled.
        dialog.show();

    }

}
