/*
 * Builds and immediately shows a title-less dialog that lists ten exercises. Each row has a text
 * label, an animated GIF loaded from the app's assets and a seconds figure. All the work happens
 * in the constructor. It inflates the layout, wires the close button, fills rows one to ten, hides
 * the spare rows eleven to fifteen and only then calls show, so a caller only needs to write new
 * and keeps no reference. Each row's label and GIF share one base name, so editing an exercise
 * means changing the string resource and the asset file name together.
 */
package com.veldanex.workoutsuspension.Clases.Clases7;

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
 * Has no fields and no methods besides the constructor. The Dialog is a local that only the close
 * listener captures, so outside code cannot dismiss it; only the user can, with the close image or
 * the back key.
 */
public class DialogInfoClases7NoEquip {

    public DialogInfoClases7NoEquip(Context context) {

        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable lets the back key dismiss the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog panel, so only what the
        // layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // findViewById can only find these views because setContentView has already run. Tapping
        // the image just dismisses the dialog, and no other listener is notified.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // One TextView variable is reused for every row. The ids text01 to text10 fill rows one to
        // ten in order, and each row's string resource matches the GIF asset loaded for the same
        // row below.
        TextView textView;
        textView = dialog.findViewById(R.id.text01);
        textView.setText(R.string.z11);
        textView = dialog.findViewById(R.id.text02);
        textView.setText(R.string.z15);
        textView = dialog.findViewById(R.id.text03);
        textView.setText(R.string.z17);
        textView = dialog.findViewById(R.id.text04);
        textView.setText(R.string.z18);
        textView = dialog.findViewById(R.id.text05);
        textView.setText(R.string.z21);
        textView = dialog.findViewById(R.id.text06);
        textView.setText(R.string.z23);
        textView = dialog.findViewById(R.id.text07);
        textView.setText(R.string.z34);
        textView = dialog.findViewById(R.id.text08);
        textView.setText(R.string.z37);
        textView = dialog.findViewById(R.id.text09);
        textView.setText(R.string.z40);
        textView = dialog.findViewById(R.id.text10);
        textView.setText(R.string.z50);

        // Each GIF loads the same way: open the asset by file name, read the whole stream into a
        // byte array with Commons IO, hand the bytes to the GifImageView and start it. If the
        // asset is missing or reading fails, the IOException is caught and that row shows no
        // animation, while later rows still load.
        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        InputStream inputStream;
        try
        {
            inputStream = context.getAssets().open("z11.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView01.setBytes(bytes);

            gifImageView01.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try
        {
            inputStream = context.getAssets().open("z15.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView02.setBytes(bytes);

            gifImageView02.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try
        {
            inputStream = context.getAssets().open("z17.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView03.setBytes(bytes);

            gifImageView03.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try
        {
            inputStream = context.getAssets().open("z18.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView04.setBytes(bytes);

            gifImageView04.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try
        {
            inputStream = context.getAssets().open("z21.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView05.setBytes(bytes);

            gifImageView05.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try
        {
            inputStream = context.getAssets().open("z23.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView06.setBytes(bytes);

            gifImageView06.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try
        {
            inputStream = context.getAssets().open("z34.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView07.setBytes(bytes);

            gifImageView07.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try
        {
            inputStream = context.getAssets().open("z37.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView08.setBytes(bytes);

            gifImageView08.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView09 = dialog.findViewById(R.id.gif09);
        try
        {
            inputStream = context.getAssets().open("z40.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView09.setBytes(bytes);

            gifImageView09.startAnimation();
        }
        catch (IOException ex) {}

        GifImageView gifImageView10 = dialog.findViewById(R.id.gif10);
        try
        {
            inputStream = context.getAssets().open("z50.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView10.setBytes(bytes);

            gifImageView10.startAnimation();
        }
        catch (IOException ex) {}

        // Every row shows the same figure; String.valueOf(40) yields "40". This class runs no
        // timer, so the value is display text only.
        TextView textView2;
        textView2 = dialog.findViewById(R.id.secs01);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs02);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs03);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs04);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs05);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs06);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs07);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs08);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs09);
        textView2.setText(String.valueOf(40));
        textView2 = dialog.findViewById(R.id.secs10);
        textView2.setText(String.valueOf(40));

        // The layout has fifteen row containers but this routine has ten exercises, so rows eleven
        // to fifteen are set to GONE, which also frees their space, unlike INVISIBLE.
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

        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show runs last, so the dialog appears fully populated. All GIF bytes have already been
        // read on the calling thread by this point.
        dialog.show();

    }
}
