/*
 * Builds and shows a dialog that lists the eight exercises of this workout, in order. Each row
 * gets a name from string resources, an animated GIF read from the app's assets and a fixed "20"
 * seconds label. The shared layout has fifteen rows, and the last seven are hidden. The
 * constructor does all the work and shows the dialog before returning, so callers only need `new`;
 * the object keeps no state. The dialog closes through its close icon or, since it is cancelable,
 * through back or a touch outside it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10;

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

public class DialogInfoClases5Nivel2Entreno10 {

    public DialogInfoClases5Nivel2Entreno10(Context context) {

        // The dialog is final so the close listener below can dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own background is drawn, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before any findViewById call on the dialog, because those
        // lookups search this content.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog; the screen that opened it must decide what
        // happens next.
        ImageView view = dialog.findViewById(R.id.buttonCerrar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row n's name string and row n's GIF file below share the same base name, for example
        // trx_11 and trx_11.gif. Reordering one list without the other would put the wrong
        // animation next to a name.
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

        // Each block reads the whole asset into a byte array, hands it to the view and starts the
        // animation. A missing or unreadable asset throws IOException, which is swallowed. That
        // row shows no animation, and because each GIF has its own try block, the other rows still
        // load.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        byte[] bytes2 = new byte[0];
        try {
            bytes2 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        byte[] bytes3 = new byte[0];
        try {
            bytes3 = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        byte[] bytes4 = new byte[0];
        try {
            bytes4 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        byte[] bytes5 = new byte[0];
        try {
            bytes5 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView5.setBytes(bytes5);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        byte[] bytes6 = new byte[0];
        try {
            bytes6 = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView6.setBytes(bytes6);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        byte[] bytes7 = new byte[0];
        try {
            bytes7 = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView7.setBytes(bytes7);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        byte[] bytes8 = new byte[0];
        try {
            bytes8 = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView8.setBytes(bytes8);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same literal "20". It is display text only and is not read from any
        // timer.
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

        // All fifteen row containers are looked up because the layout is shared. Only the first
        // eight carry content here.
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

        // GONE, unlike INVISIBLE, also removes the unused rows from layout, so the list ends after
        // row eight with no blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown last so it appears with all texts and animations already set.
        dialog.show();
    }
}
