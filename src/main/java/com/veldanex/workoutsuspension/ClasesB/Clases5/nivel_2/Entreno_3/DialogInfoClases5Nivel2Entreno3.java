/*
 * Builds and shows a pop-up that lists the eight exercises of this workout. Each row gets a name
 * from string resources, a looping GIF read from the app's assets and a fixed "20" label. Rows
 * nine to fifteen of the shared layout are hidden. The constructor does all of the work: creating
 * an instance shows the dialog, and callers only need to hold an open screen to pass as the
 * context.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3;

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

public class DialogInfoClases5Nivel2Entreno3 {

    /**
     * Callers write new DialogInfoClases5Nivel2Entreno3(context) and keep no reference. The dialog
     * stays open until the close icon or the back key dismisses it, because setCancelable(true)
     * lets back cancel it.
     */
    public DialogInfoClases5Nivel2Entreno3(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing shows around its
        // edges, instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout must define every id looked up below. Otherwise findViewById returns null and
        // the following setText or setVisibility call throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView cerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
        cerrarDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n is made of textNN, gifNN and secsNN with the same index. Each text resource here
        // has the same name as the asset loaded into the matching gif slot (trx_11 with
        // trx_11.gif, and so on). Reordering or swapping an exercise means changing both places.
        TextView textEjer01 = dialog.findViewById(R.id.text01);
        textEjer01.setText(R.string.trx_11);
        TextView textEjer02 = dialog.findViewById(R.id.text02);
        textEjer02.setText(R.string.trx_15);
        TextView textEjer03 = dialog.findViewById(R.id.text03);
        textEjer03.setText(R.string.trx_02);
        TextView textEjer04 = dialog.findViewById(R.id.text04);
        textEjer04.setText(R.string.trx_01);
        TextView textEjer05 = dialog.findViewById(R.id.text05);
        textEjer05.setText(R.string.trx_03);
        TextView textEjer06 = dialog.findViewById(R.id.text06);
        textEjer06.setText(R.string.trx_04);
        TextView textEjer07 = dialog.findViewById(R.id.text07);
        textEjer07.setText(R.string.trx_05);
        TextView textEjer08 = dialog.findViewById(R.id.text08);
        textEjer08.setText(R.string.trx_06);

        // The whole GIF file is read into a byte array before it is handed to the view. If reading
        // throws an IOException, such as when the asset is missing, the error is ignored: that
        // slot shows no animation while the rest of the dialog still opens.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView2 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView3 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView4 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView5 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView6 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView7 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView8 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal label "20", written as plain text rather than a string
        // resource.
        TextView timerEjer01 = dialog.findViewById(R.id.secs01);
        timerEjer01.setText("20");
        TextView timerEjer02 = dialog.findViewById(R.id.secs02);
        timerEjer02.setText("20");
        TextView timerEjer03 = dialog.findViewById(R.id.secs03);
        timerEjer03.setText("20");
        TextView timerEjer04 = dialog.findViewById(R.id.secs04);
        timerEjer04.setText("20");
        TextView timerEjer05 = dialog.findViewById(R.id.secs05);
        timerEjer05.setText("20");
        TextView timerEjer06 = dialog.findViewById(R.id.secs06);
        timerEjer06.setText("20");
        TextView timerEjer07 = dialog.findViewById(R.id.secs07);
        timerEjer07.setText("20");
        TextView timerEjer08 = dialog.findViewById(R.id.secs08);
        timerEjer08.setText("20");

        // The layout has fifteen exercise rows, and all of them are looked up even though only the
        // first eight are filled above.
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
        // Only the first eight exercise rows are used in this workout
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after all texts, animations and visibilities are set, so it
        // appears already complete.
        dialog.show();
    }
}
