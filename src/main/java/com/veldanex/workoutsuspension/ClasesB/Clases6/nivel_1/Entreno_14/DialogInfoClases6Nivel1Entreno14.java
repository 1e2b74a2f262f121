/*
 * Shows a pop-up that lists the ten exercises of this workout. Each row has a name, an animated
 * GIF and a duration of 35 seconds, and the layout's five spare rows are hidden. All the work
 * happens in the constructor, which builds the Dialog, fills its views by id and shows it, so
 * creating an instance is enough to display it. Each row uses the same trx_ key for its string
 * resource and its GIF asset, so the text and the animation in a row match.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14;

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
 * Holds no fields. The Dialog lives only in the constructor's locals and in the listener that
 * dismisses it.
 */
public class DialogInfoClases6Nivel1Entreno14 {

    /**
     * The context must be able to host a Dialog, because show() is called at the end. It also
     * supplies the AssetManager that the GIFs are read from.
     */
    public DialogInfoClases6Nivel1Entreno14(Context context) {

        // Declared final so the anonymous close listener below can capture it.
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog background behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below expects its id to exist in this layout; a missing id would
        // return null and the next setText or setBytes call would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog, and setCancelable(true) also lets back or an
        // outside tap dismiss it.
        ImageView btnClose =  dialog.findViewById(R.id.buttonCerrar);
        btnClose.setOnClickListener(new View.OnClickListener()

        {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows are filled in workout order, not key order: row 1 is trx_11, row 2 is trx_15, then
        // trx_02, trx_01, and trx_03 through trx_08 for rows 5 to 10.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10= dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // Each GIF is read whole from the assets into a byte array, handed to the view and
        // started, using the same key as its row's text. If an asset cannot be opened or read, the
        // IOException is swallowed: that row keeps its text but has no animation, and the
        // remaining rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif")); gifImageView01.setBytes(bytes); gifImageView01.startAnimation();
        } catch (IOException e) { }
        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif")); gifImageView02.setBytes(bytes); gifImageView02.startAnimation();
        } catch (IOException e) { }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif")); gifImageView03.setBytes(bytes); gifImageView03.startAnimation();
        } catch (IOException e) { }
        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif")); gifImageView04.setBytes(bytes); gifImageView04.startAnimation();
        } catch (IOException e) { }
        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif")); gifImageView05.setBytes(bytes); gifImageView05.startAnimation();
        } catch (IOException e) { }
        GifImageView gifImageView06= dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif")); gifImageView06.setBytes(bytes); gifImageView06.startAnimation(); } catch (IOException e) { }
        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif")); gifImageView07.setBytes(bytes); gifImageView07.startAnimation(); } catch (IOException e) { }
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif")); gifImageView08.setBytes(bytes); gifImageView08.startAnimation(); } catch (IOException e) { }
        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif")); gifImageView09.setBytes(bytes); gifImageView09.startAnimation(); } catch (IOException e) { }
        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif")); gifImageView10.setBytes(bytes); gifImageView10.startAnimation(); } catch (IOException e) { }

        // Every row shows the same fixed text, 35, as a literal rather than a resource or a value
        // taken from any timer.
        TextView segs01 = dialog.findViewById(R.id.secs01);
        segs01.setText("35");
        TextView segs02= dialog.findViewById(R.id.secs02);
        segs02.setText("35");
        TextView segs03 = dialog.findViewById(R.id.secs03);
        segs03.setText("35");
        TextView segs04 = dialog.findViewById(R.id.secs04);
        segs04.setText("35");
        TextView segs05= dialog.findViewById(R.id.secs05);
        segs05.setText("35");
        TextView segs06 = dialog.findViewById(R.id.secs06);
        segs06.setText("35");
        TextView segs07= dialog.findViewById(R.id.secs07);
        segs07.setText("35");
        TextView segs08= dialog.findViewById(R.id.secs08);
        segs08.setText("35");
        TextView segs09= dialog.findViewById(R.id.secs09);
        segs09.setText("35");
        TextView segs10 = dialog.findViewById(R.id.secs10);
        segs10.setText("35");

        // The layout has rows up to layoutEjer15, but only ten are filled here.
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

        // GONE, unlike INVISIBLE, also removes the space the unused rows 11 to 15 would take, so
        // the list ends right after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last, so the dialog appears with all its text and GIFs already set.
        dialog.show();
    }
}
