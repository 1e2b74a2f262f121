/*
 * Builds and immediately shows a title-less, cancelable dialog from the
 * cuadro_dialogo_clases_no_equip layout that lists exercise rows. The constructor is the whole
 * lifecycle. It looks up the views and fills ten text rows with the trx_01 string. It then loads
 * trx_01.gif from the app assets into ten GifImageViews, sets each row's seconds label to "30",
 * hides rows 11 to 15 and shows the dialog. The layout must contain every id used here, because
 * findViewById returns null for a missing id and the next call on it would throw
 * NullPointerException.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Has no fields and keeps no reference to the dialog. Callers just write new
 * DialogInfoClases8Nivel1(context), and the close icon or the back key dismisses the dialog.
 */
public class DialogInfoClases8Nivel1 {

    /**
     * The context must be one a Dialog can attach a window to, such as the Pause_15 activity that
     * passes itself here.
     */
    public DialogInfoClases8Nivel1(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitar barra de título
        // Because the dialog is cancelable, the back key closes it as well as the buttonCerrar
        // icon.
        dialog.setCancelable(true);
        // The transparent window background means only the layout's own background is visible,
        // instead of the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip); // Instanciar layout

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // Dismissing is the only action. The dialog reports nothing back to its caller, so
        // whatever the caller paused before opening it stays paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView text_01 = (TextView) dialog.findViewById(R.id.text01);
        TextView text_02 = (TextView) dialog.findViewById(R.id.text02);
        TextView text_03 = (TextView) dialog.findViewById(R.id.text03);
        TextView text_04 = (TextView) dialog.findViewById(R.id.text04);
        TextView text_05 = (TextView) dialog.findViewById(R.id.text05);
        TextView text_06 = (TextView) dialog.findViewById(R.id.text06);
        TextView text_07 = (TextView) dialog.findViewById(R.id.text07);
        TextView text_08 = (TextView) dialog.findViewById(R.id.text08);
        TextView text_09 = (TextView) dialog.findViewById(R.id.text09);
        TextView text_10 = (TextView) dialog.findViewById(R.id.text10);

        // Every row receives the same trx_01 string, so all ten labels read identically.
        text_01.setText(R.string.trx_01);
        text_02.setText(R.string.trx_01);
        text_03.setText(R.string.trx_01);
        text_04.setText(R.string.trx_01);
        text_05.setText(R.string.trx_01);
        text_06.setText(R.string.trx_01);
        text_07.setText(R.string.trx_01);
        text_08.setText(R.string.trx_01);
        text_09.setText(R.string.trx_01);
        text_10.setText(R.string.trx_01);

        // Each GIF view reads trx_01.gif from assets into its own byte array, so ten rows mean ten
        // separate reads of the same file. If opening or reading throws IOException, the empty
        // catch leaves that view without an animation and the dialog still opens.
        GifImageView gif_01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif_01.setBytes(bytes);
            gif_01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream2 = context.getAssets().open("trx_01.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gif_02.setBytes(bytes2);
            gif_02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream3 = context.getAssets().open("trx_01.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gif_03.setBytes(bytes3);
            gif_03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream4 = context.getAssets().open("trx_01.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gif_04.setBytes(bytes4);
            gif_04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream5 = context.getAssets().open("trx_01.gif");
            byte[] bytes5 = IOUtils.toByteArray(inputStream5);
            gif_05.setBytes(bytes5);
            gif_05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream6 = context.getAssets().open("trx_01.gif");
            byte[] bytes6 = IOUtils.toByteArray(inputStream6);
            gif_06.setBytes(bytes6);
            gif_06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream7 = context.getAssets().open("trx_01.gif");
            byte[] bytes7 = IOUtils.toByteArray(inputStream7);
            gif_07.setBytes(bytes7);
            gif_07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream8 = context.getAssets().open("trx_01.gif");
            byte[] bytes8 = IOUtils.toByteArray(inputStream8);
            gif_08.setBytes(bytes8);
            gif_08.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream9 = context.getAssets().open("trx_01.gif");
            byte[] bytes9 = IOUtils.toByteArray(inputStream9);
            gif_09.setBytes(bytes9);
            gif_09.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif_10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream10 = context.getAssets().open("trx_01.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gif_10.setBytes(bytes10);
            gif_10.startAnimation();
        } catch (IOException ex) {}

        // The seconds labels are fixed text "30" for all ten rows. They are not derived from any
        // timer or from the duration used on the pause screen.
        TextView parcialSecsTextView_01 = (TextView) dialog.findViewById(R.id.secs01);
        parcialSecsTextView_01.setText("30");
        TextView parcialSecsTextView_02 = (TextView) dialog.findViewById(R.id.secs02);
        parcialSecsTextView_02.setText("30");
        TextView parcialSecsTextView_03 = (TextView) dialog.findViewById(R.id.secs03);
        parcialSecsTextView_03.setText("30");
        TextView parcialSecsTextView_04 = (TextView) dialog.findViewById(R.id.secs04);
        parcialSecsTextView_04.setText("30");
        TextView parcialSecsTextView_05 = (TextView) dialog.findViewById(R.id.secs05);
        parcialSecsTextView_05.setText("30");
        TextView parcialSecsTextView_06 = (TextView) dialog.findViewById(R.id.secs06);
        parcialSecsTextView_06.setText("30");
        TextView parcialSecsTextView_07 = (TextView) dialog.findViewById(R.id.secs07);
        parcialSecsTextView_07.setText("30");
        TextView parcialSecsTextView_08 = (TextView) dialog.findViewById(R.id.secs08);
        parcialSecsTextView_08.setText("30");
        TextView parcialSecsTextView_09 = (TextView) dialog.findViewById(R.id.secs09);
        parcialSecsTextView_09.setText("30");
        TextView parcialSecsTextView_10 = (TextView) dialog.findViewById(R.id.secs10);
        parcialSecsTextView_10.setText("30");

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

        // Rows 11 to 15 exist in the layout but are set to GONE, which also removes the space they
        // take, so the visible list ends after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() runs last, so the dialog appears only after every row has been filled and every
        // GIF load has been attempted.
        dialog.show();
    }
}
