/*
 * Builds and shows a dialog that lists eight exercises, each row with a title, an animated GIF and
 * a seconds label of "20". The layout holds fifteen rows, and rows nine to fifteen are hidden.
 * Everything happens in the constructor, and no reference to the dialog is kept. Each GIF is read
 * from the app assets in its own try block, so one file that fails to load leaves only that view
 * blank. The close image dismisses the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3;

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
 * The class has no fields and no methods, so creating an instance is all it takes to show the
 * dialog.
 */
public class DialogInfoClases4Nivel2Entreno3 {

    public DialogInfoClases4Nivel2Entreno3(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own background and shape show at the
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout, otherwise findViewById returns null
        // and the next call on that view throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close image only dismisses the dialog and passes no result back to the caller.
        ImageView closeView = dialog.findViewById(R.id.buttonCerrar);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        // Each row's string resource and GIF asset share a base name, as R.string.z11 and
        // "z11.gif" do for row one, so changing an exercise means changing both in the same row.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z37);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);

        // An IOException from open or toByteArray skips both setBytes and startAnimation for this
        // view only, and the remaining rows still load.
        try {
            InputStream inputStream01 = context.getAssets().open("z11.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);

        try {
            InputStream inputStream01 = context.getAssets().open("z15.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif02.setBytes(bytes01);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);

        try {
            InputStream inputStream01 = context.getAssets().open("z78.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif03.setBytes(bytes01);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);

        try {
            InputStream inputStream01 = context.getAssets().open("z01.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif04.setBytes(bytes01);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);

        try {
            InputStream inputStream01 = context.getAssets().open("z38.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif05.setBytes(bytes01);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);

        try {
            InputStream inputStream01 = context.getAssets().open("z73.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif06.setBytes(bytes01);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);

        try {
            InputStream inputStream01 = context.getAssets().open("z102.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif07.setBytes(bytes01);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);

        try {
            InputStream inputStream01 = context.getAssets().open("z37.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif08.setBytes(bytes01);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        //Secs


        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds are literal text rather than a resource, and all eight rows show the same
        // value.
        secs01.setText("20");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("20");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("20");

        // The layout has fifteen exercise rows, but only the first eight are filled above.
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



        // GONE takes the unused rows out of the layout so they leave no empty space, which
        // INVISIBLE would not do.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);




        //mostrar cuadro
        dialog.show();

    }
}
