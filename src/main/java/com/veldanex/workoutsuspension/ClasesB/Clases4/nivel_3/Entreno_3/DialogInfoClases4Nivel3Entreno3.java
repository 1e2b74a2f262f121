/*
 * Builds and shows, in its constructor alone, a dialog that lists eight exercises of the routine.
 * Each row gets a title string, an animated GIF read from the app assets and a fixed seconds label
 * of "20". The seven unused rows of the shared layout are hidden. The object keeps no state, so
 * creating it is the only call needed, and nothing here touches the caller's timer or flags.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3;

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

public class DialogInfoClases4Nivel3Entreno3 {

    public DialogInfoClases4Nivel3Entreno3(final Context context) {

        // The title bar is removed and the window background made transparent so that only the
        // layout's own shape shows. Because the dialog is cancelable, back or a tap outside also
        // dismisses it, not just the close icon.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close icon only dismisses the dialog and has no other effect.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // Row N's text and GIF use the same resource name, for example text01 with trx_11 and
        // gif01 with trx_11.gif. Both lists must be edited together, or a title ends up next to
        // another exercise's animation.
        TextView tv = dialog.findViewById(R.id.text01);
        tv.setText(R.string.trx_11);

        tv = dialog.findViewById(R.id.text02);
        tv.setText(R.string.trx_15);

        tv = dialog.findViewById(R.id.text03);
        tv.setText(R.string.trx_02);

        tv = dialog.findViewById(R.id.text04);
        tv.setText(R.string.trx_01);

        tv = dialog.findViewById(R.id.text05);
        tv.setText(R.string.trx_03);

        tv = dialog.findViewById(R.id.text06);
        tv.setText(R.string.trx_04);

        tv = dialog.findViewById(R.id.text07);
        tv.setText(R.string.trx_05);

        tv = dialog.findViewById(R.id.text08);
        tv.setText(R.string.trx_06);

        // gif1
        final GifImageView gifView = dialog.findViewById(R.id.gif01);
        // The whole asset is read into a byte array before it is handed to the view. If the file
        // is missing, the IOException is swallowed, that row shows no animation, and the rest of
        // the dialog still builds.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifView.setBytes(bytes);
            gifView.startAnimation();
        } catch (IOException ignored) {
        }
        // gif2
        final GifImageView gifView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifView2.setBytes(bytes2);
            gifView2.startAnimation();
        } catch (IOException ignored) {
        }
        // gif3
        final GifImageView gifView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifView3.setBytes(bytes3);
            gifView3.startAnimation();
        } catch (IOException ignored) {
        }
        // gif4
        final GifImageView gifView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifView4.setBytes(bytes4);
            gifView4.startAnimation();
        } catch (IOException ignored) {
        }
        // gif5
        final GifImageView gifView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifView5.setBytes(bytes5);
            gifView5.startAnimation();
        } catch (IOException ignored) {
        }
        // gif6
        final GifImageView gifView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifView6.setBytes(bytes6);
            gifView6.startAnimation();
        } catch (IOException ignored) {
        }
        // gif7
        final GifImageView gifView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifView7.setBytes(bytes7);
            gifView7.startAnimation();
        } catch (IOException ignored) {
        }
        // gif8
        final GifImageView gifView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifView8.setBytes(bytes8);
            gifView8.startAnimation();
        } catch (IOException ignored) {
        }

        // The seconds labels are fixed literals and are not read from any timer, so every row
        // shows 20 regardless of the caller's countdown length.
        String numero01 = "20";
        tv = dialog.findViewById(R.id.secs01);
        tv.setText(numero01);

        String numero02 = "20";
        tv = dialog.findViewById(R.id.secs02);
        tv.setText(numero02);

        String numero03 = "20";
        tv = dialog.findViewById(R.id.secs03);
        tv.setText(numero03);

        String numero04 = "20";
        tv = dialog.findViewById(R.id.secs04);
        tv.setText(numero04);

        String numero05 = "20";
        tv = dialog.findViewById(R.id.secs05);
        tv.setText(numero05);

        String numero06 = "20";
        tv = dialog.findViewById(R.id.secs06);
        tv.setText(numero06);

        String numero07 = "20";
        tv = dialog.findViewById(R.id.secs07);
        tv.setText(numero07);

        String numero08 = "20";
        tv = dialog.findViewById(R.id.secs08);
        tv.setText(numero08);



        // The layout holds fifteen exercise rows and this routine fills only the first eight.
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
        // Rows 9 to 15 are set to GONE rather than INVISIBLE, so they take no space and the list
        // ends after row eight.
        linearLayout09.setVisibility(View.GONE);
        linearLayout10.setVisibility(View.GONE);
        linearLayout11.setVisibility(View.GONE);
        linearLayout12.setVisibility(View.GONE);
        linearLayout13.setVisibility(View.GONE);
        linearLayout14.setVisibility(View.GONE);
        linearLayout15.setVisibility(View.GONE);

        // Shown last, after every view has been filled, so the dialog never appears
        // half-populated.
        dialog.show();

    }

}
