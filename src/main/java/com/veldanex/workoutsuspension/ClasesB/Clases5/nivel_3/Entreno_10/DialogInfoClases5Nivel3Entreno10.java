/*
 * Builds and shows a title-less dialog listing the eight exercises of this workout. Each row pairs
 * a string resource with the matching animated GIF asset and a "20" seconds label. Everything
 * happens in the constructor: it inflates the shared layout, fills rows one to eight, hides rows
 * nine to fifteen, then shows the dialog, so creating an instance is all a caller does. The dialog
 * closes through its close icon or, being cancelable, through the back key.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10;

import android.app.Dialog;
import android.content.Context;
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

public class DialogInfoClases5Nivel3Entreno10 {


    /**
     * The context hosts the dialog window and also supplies the assets the GIFs are read from;
     * callers pass the running activity.
     */
    public DialogInfoClases5Nivel3Entreno10(Context context) {

        final Dialog dialog = new Dialog(context);

        // The no-title feature has to be requested before setContentView, because a window's
        // features are fixed once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // A transparent window background lets the layout's own drawing show instead of the
        // default dialog panel behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Every findViewById below depends on this layout being set first; before it, they would
        // find nothing and return null.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });


        //TÍTULO
        TextView text01 = dialog.findViewById(R.id.text01);
        // Each title is paired by row with the GIF loaded below (text01 with trx_11.gif, text02
        // with trx_15.gif, and so on), so changing an exercise means editing both places.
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


        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into memory and handed to the view as bytes. If the file is
        // missing or unreadable, the IOException is swallowed: that row shows no animation and the
        // rest of the dialog still opens.
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();

        } catch (IOException ignored) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();

        } catch (IOException ignored) {}

        // Same load pattern as the rows above; the eighth row uses the same asset that the pause
        // screen shows for the next exercise.
        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {

            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();

        } catch (IOException ignored) {}

        // Every row gets the same literal "20", set as plain text rather than a resource, so it is
        // neither localized nor derived from any timer.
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


        // The layout holds fifteen exercise rows; all are looked up so that the unused ones can be
        // hidden.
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

        // GONE rather than INVISIBLE removes rows nine to fifteen from the layout, so the list
        // shrinks to the eight filled rows with no blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

        layoutEjer15.setVisibility(View.GONE);

        // Showing comes last, so the dialog appears fully populated; the GIFs were started while
        // their views were not yet on screen.
        dialog.show();
    }
}
