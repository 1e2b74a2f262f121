/*
 * Builds and at once shows the information dialog for an eight-exercise routine. Each of the first
 * eight rows gets a title string, an animated GIF read from assets under a matching file name, and
 * a fixed "20" seconds label. The layout provides fifteen exercise rows, so rows nine to fifteen
 * are hidden. All the work happens in the constructor, and callers create it with new and keep no
 * reference.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4;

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

public class DialogInfoClases4Nivel1Entreno4 {

    /**
     * The context must be one that can host a dialog, such as an activity (Pause_15 passes
     * itself); its assets supply every GIF.
     */
    public DialogInfoClases4Nivel1Entreno4(final Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain every id looked up below; any id that findViewById can't find
        // would throw as soon as it is used.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Si el button es presionado
        buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); }});

        // Textos
        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);

        // Row N pairs string trx_X with asset trx_X.gif below, so the two lists must stay in the
        // same order. Rows 7 and 8 (trx_19, trx_10) are the names Pause_15 uses for its previous
        // and upcoming exercise.
        text01.setText(R.string.trx_17);
        text02.setText(R.string.trx_09);
        text03.setText(R.string.trx_03);
        text04.setText(R.string.trx_18);
        text05.setText(R.string.trx_13);
        text06.setText(R.string.trx_12);
        text07.setText(R.string.trx_19);
        text08.setText(R.string.trx_10);

        // GIF
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory and starts animating at once. If an asset is missing,
        // its IOException is ignored: that row has no animation while the others still load.
        try { gif01.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_17.gif"))); gif01.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try { gif02.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_09.gif"))); gif02.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try { gif03.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_03.gif"))); gif03.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try { gif04.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_18.gif"))); gif04.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try { gif05.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_13.gif"))); gif05.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try { gif06.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_12.gif"))); gif06.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try { gif07.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_19.gif"))); gif07.startAnimation(); } catch (IOException ignored) {}
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try { gif08.setBytes(IOUtils.toByteArray( context.getAssets().open("trx_10.gif"))); gif08.startAnimation(); } catch (IOException ignored) {}

        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);

        // Fixed labels, not taken from any timer value; all eight read "20".
        secs01.setText("20");
        secs02.setText("20");
        secs03.setText("20");
        secs04.setText("20");
        secs05.setText("20");
        secs06.setText("20");
        secs07.setText("20");
        secs08.setText("20");

        // Layout Ejercicios
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE also removes the unused rows' space, so the list ends after row eight.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Shown only after every row has been filled.
        dialog.show();

    }
}
