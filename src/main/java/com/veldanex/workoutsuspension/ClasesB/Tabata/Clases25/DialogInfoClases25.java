/*
 * Builds and shows a modal list of this class's exercises as soon as it is constructed. The
 * instance keeps no state and the dialog is not returned, so callers only write new
 * DialogInfoClases25(context). It inflates a layout with fifteen exercise rows. It fills eight of
 * them with a name, an animated gif read from the app's assets and a seconds label, and hides the
 * other seven. The close icon or the back key dismisses it.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25;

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

public class DialogInfoClases25 {
    /**
     * The context has to be able to host a window, normally an activity; Pause_15 passes itself.
     * The dialog is shown before the constructor returns, and the close-button listener is the
     * only thing that keeps a reference to it.
     */
    public DialogInfoClases25(Context context){
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView or Android throws; dropping the
        // title leaves only the layout's own content in the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only what the layout draws is visible, with no
        // default dialog panel behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Every findViewById here assumes the id exists in cuadro_dialogo_clases_no_equip. A
        // missing id returns null, and the next call on it throws a NullPointerException before
        // show() is reached.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the local dialog, which is why that local is declared
                // final.
                dialog.dismiss();
            }
        });

        // The text resources, gif asset names and row order must stay in step: row N shows string
        // trx_X and asset "trx_X.gif" with the same X.
        TextView text01 = dialog.findViewById(R.id.text01);
        // setText with an int resolves a string resource rather than printing the number; all
        // eight rows currently take R.string.trx_01.
        text01.setText(R.string.trx_01);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_01);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_01);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_01);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_01);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_01);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_01);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each row opens and reads the asset on its own. If opening or reading throws IOException,
        // the exception is dropped and startAnimation is skipped. That row's gif stays blank,
        // while the other rows and the dialog still appear.
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif01.setBytes(byteArray);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif02.setBytes(byteArray);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif03.setBytes(byteArray);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif04.setBytes(byteArray);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif05.setBytes(byteArray);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif06.setBytes(byteArray);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif07.setBytes(byteArray);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] byteArray = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gif08.setBytes(byteArray);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every exercise row shows the same fixed work time of 20 seconds.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        // A String literal is shown as is, unlike the int resource ids passed for the names above.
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

        // The layout holds fifteen row containers; this class fills rows 1 to 8 and hides rows 9
        // to 15 below.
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

        // GONE rather than INVISIBLE, so the hidden rows take no space and the list ends right
        // after row 8.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last, so the dialog first appears with every row already filled in.
        dialog.show();
    }
}
