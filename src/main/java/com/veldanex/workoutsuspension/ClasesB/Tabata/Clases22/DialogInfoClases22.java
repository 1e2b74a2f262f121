/*
 * Builds and immediately shows a one-off info dialog that lists the eight exercises of this
 * workout. Each row gets a name string, an animated GIF read from the app assets and a fixed "20"
 * seconds label. The layout holds fifteen exercise rows, so rows nine to fifteen are hidden.
 * Nothing is returned or kept: callers only construct the object, and the dialog stays until the
 * user closes it.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22;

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

public class DialogInfoClases22 {
    public DialogInfoClases22(Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView below, because Android
        // rejects window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame colour around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The close icon only dismisses the dialog. It does not resume anything the caller paused
        // before opening it.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The eight name strings are in the same order as the eight GIF files loaded below (trx_17
        // with trx_17.gif, trx_09 with trx_09.gif and so on). Keep each pair on the same row
        // number when swapping an exercise.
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


        // Each GIF is read fully into a byte array from the assets and then started. The catch is
        // empty, so a missing or unreadable file just leaves that row without animation. Because
        // each GIF has its own try block, the remaining GIFs still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_17.gif")));
            gif01.startAnimation();
        } catch (IOException e) {

        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_09.gif")));
            gif02.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_03.gif")));
            gif03.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_18.gif")));
            gif04.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_13.gif")));
            gif05.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_12.gif")));
            gif06.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_19.gif")));
            gif07.startAnimation();
        } catch (IOException e) {

        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(context.getAssets().open("trx_10.gif")));
            gif08.startAnimation();
        } catch (IOException e) {

        }


        // Every used row shows the same "20". The label is display text only and is not linked to
        // any timer in this class.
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


        LinearLayout linearLayout01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout linearLayout02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout linearLayout03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout linearLayout04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout linearLayout05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout linearLayout06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout linearLayout07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout linearLayout08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout linearLayout09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout linearLayout10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout linearLayout11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout linearLayout12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout linearLayout13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout linearLayout14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout linearLayout15 = dialog.findViewById(R.id.layoutEjer15);

        // Only the first eight of the fifteen rows are filled. GONE removes the unused rows and
        // the space they take. Adding a ninth exercise means filling row nine and deleting its
        // line here.
        linearLayout09.setVisibility(View.GONE);
        linearLayout10.setVisibility(View.GONE);
        linearLayout11.setVisibility(View.GONE);
        linearLayout12.setVisibility(View.GONE);
        linearLayout13.setVisibility(View.GONE);
        linearLayout14.setVisibility(View.GONE);
        linearLayout15.setVisibility(View.GONE);



        // The dialog is shown only after every view is filled, so it never appears half populated.
        dialog.show();




    }
}
