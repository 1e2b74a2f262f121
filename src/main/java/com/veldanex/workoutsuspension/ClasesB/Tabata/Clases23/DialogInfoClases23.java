/*
 * Builds and shows a pop-up that lists the exercises of this workout. Everything happens in the
 * constructor. It inflates one shared layout and fills eight exercise rows with the same title
 * string, the same animated GIF from the assets and the same "20" seconds label. It then hides
 * rows nine to fifteen and shows the dialog. Callers only create the object, and the Dialog lives
 * on through its own window and listeners.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23;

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
 * The class has no fields and no methods besides the constructor, so the instance itself holds no
 * state once the dialog is shown.
 */
public class DialogInfoClases23 {

    public DialogInfoClases23(Context context){

        final Dialog dialog;
        dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes before the layout is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //no title para nuestro dialog
        // With cancelable set, the back key closes the dialog as well as the close icon does.
        dialog.setCancelable(true);
        // A transparent window background lets only the layout's own drawn shape show, instead of
        // the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        final ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

        // Dismissing only closes this dialog; nothing here resumes any timer or animation in the
        // screen that opened it.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // setText with an int treats the value as a string resource id, so each row shows the
        // resolved text, not a number.
        final TextView text01 = (TextView)dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_02);
        final TextView text02 = (TextView)dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_02);
        final TextView text03 = (TextView)dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        final TextView text04 = (TextView)dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_02);
        final TextView text05 = (TextView)dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_02);
        final TextView text06 = (TextView)dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_02);
        final TextView text07 = (TextView)dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_02);
        final TextView text08 = (TextView)dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_02);

        // Each GIF row opens and reads the asset again into its own byte array before animating.
        // An IOException is swallowed, so that row's view stays without an image and the dialog
        // still opens.
        GifImageView img01 = (GifImageView)dialog.findViewById(R.id.gif01);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img01.setBytes(dataGif);
            img01.startAnimation();
        } catch (IOException ex) { }

        GifImageView img02 = (GifImageView)dialog.findViewById(R.id.gif02);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img02.setBytes(dataGif);
            img02.startAnimation();
        } catch (IOException ex) { }

        GifImageView img03 = (GifImageView)dialog.findViewById(R.id.gif03);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img03.setBytes(dataGif);
            img03.startAnimation();
        } catch (IOException ex) { }

        GifImageView img04 = (GifImageView)dialog.findViewById(R.id.gif04);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img04.setBytes(dataGif);
            img04.startAnimation();
        } catch (IOException ex) { }

        GifImageView img05 = (GifImageView)dialog.findViewById(R.id.gif05);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img05.setBytes(dataGif);
            img05.startAnimation();
        } catch (IOException ex) { }

        GifImageView img06 = (GifImageView)dialog.findViewById(R.id.gif06);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img06.setBytes(dataGif);
            img06.startAnimation();
        } catch (IOException ex) { }

        GifImageView img07 = (GifImageView)dialog.findViewById(R.id.gif07);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img07.setBytes(dataGif);
            img07.startAnimation();
        } catch (IOException ex) { }

        GifImageView img08 = (GifImageView)dialog.findViewById(R.id.gif08);
        try {
            byte[] dataGif = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            img08.setBytes(dataGif);
            img08.startAnimation();
        } catch (IOException ex) { }

        // The seconds labels are literal text, not values read from any timer, so changing an
        // exercise's length means editing these strings.
        final TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        secs01.setText("20");
        final TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("20");
        final TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("20");
        final TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("20");
        final TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("20");
        final TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("20");
        final TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("20");
        final TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        // Each variable carries the name of its layout id, so the rows run from
        // layoutEjer01 through layoutEjer15.
        LinearLayout layoutEjer01 = (LinearLayout)dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)dialog.findViewById(R.id.layoutEjer15);

        // only the first eight exercise rows are used
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing comes last so the dialog first appears with every row already filled in.
        dialog.show(); //mostramos el dialog
    }

}
