/*
 * Builds and shows a cancelable, untitled dialog that lists the eight exercises of this workout.
 * Each exercise gets its name, an animated GIF read from the app's assets and a fixed seconds
 * label, and the layout's seven remaining rows are hidden. All the work happens in the
 * constructor: creating an instance inflates the shared no-equipment layout, fills it and calls
 * show(). Callers just write new DialogInfoClases4Nivel3Entreno3(context) and keep no reference.
 * The close icon dismisses the dialog, and nothing else holds state.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3;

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
 * The class has no fields or methods, so the constructor is its whole behavior; the Dialog it
 * builds is reachable only through the close listener it installs.
 */
public class DialogInfoClases4Nivel3Entreno3 {

    /**
     * context has to be able to host a Dialog window (Pause_15 passes itself), and its asset
     * manager supplies every GIF read below.
     */
    public DialogInfoClases4Nivel3Entreno3(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is set before any findViewById below, since those lookups search this
        // layout.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView button = dialog.findViewById(R.id.buttonCerrar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Row n's text, GIF and seconds share one key: text01 and gif01 both use z11, text08 and
        // gif08 both use z37. Changing an exercise therefore means changing its string resource
        // and asset name together.
        TextView Ejer01 = dialog.findViewById(R.id.text01);
        Ejer01.setText(R.string.z11);
        TextView Ejer02 = dialog.findViewById(R.id.text02);
        Ejer02.setText(R.string.z15);
        TextView Ejer03 = dialog.findViewById(R.id.text03);
        Ejer03.setText(R.string.z78);
        TextView Ejer04 = dialog.findViewById(R.id.text04);
        Ejer04.setText(R.string.z01);
        TextView Ejer05 = dialog.findViewById(R.id.text05);
        Ejer05.setText(R.string.z38);
        TextView Ejer06 = dialog.findViewById(R.id.text06);
        Ejer06.setText(R.string.z73);
        TextView Ejer07 = dialog.findViewById(R.id.text07);
        Ejer07.setText(R.string.z102);
        TextView Ejer08 = dialog.findViewById(R.id.text08);
        Ejer08.setText(R.string.z37);

        GifImageView gifImageView01 = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into memory by IOUtils.toByteArray before setBytes. If an asset
        // cannot be opened, the IOException is ignored: that row keeps its text but shows no
        // animation, and the other rows still load.
        try {
            gifImageView01.setBytes(IOUtils.toByteArray(context.getAssets().open("z11.gif")));
            gifImageView01.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView02 = dialog.findViewById(R.id.gif02);
        try {
            gifImageView02.setBytes(IOUtils.toByteArray(context.getAssets().open("z15.gif")));
            gifImageView02.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView03 = dialog.findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(context.getAssets().open("z78.gif")));
            gifImageView03.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView04 = dialog.findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(context.getAssets().open("z01.gif")));
            gifImageView04.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView05 = dialog.findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(context.getAssets().open("z38.gif")));
            gifImageView05.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView06 = dialog.findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(context.getAssets().open("z73.gif")));
            gifImageView06.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView07 = dialog.findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(context.getAssets().open("z102.gif")));
            gifImageView07.startAnimation();
        } catch (IOException e){
        }

        GifImageView gifImageView08 = dialog.findViewById(R.id.gif08);
        try {
            gifImageView08.setBytes(IOUtils.toByteArray(context.getAssets().open("z37.gif")));
            gifImageView08.startAnimation();
        } catch (IOException e){
        }

        // The seconds are literal strings, not derived from any timer, and every one of the eight
        // rows shows 20.
        TextView Secs01 = dialog.findViewById(R.id.secs01);
        Secs01.setText("20");
        TextView Secs02 = dialog.findViewById(R.id.secs02);
        Secs02.setText("20");
        TextView Secs03 = dialog.findViewById(R.id.secs03);
        Secs03.setText("20");
        TextView Secs04 = dialog.findViewById(R.id.secs04);
        Secs04.setText("20");
        TextView Secs05 = dialog.findViewById(R.id.secs05);
        Secs05.setText("20");
        TextView Secs06 = dialog.findViewById(R.id.secs06);
        Secs06.setText("20");
        TextView Secs07 = dialog.findViewById(R.id.secs07);
        Secs07.setText("20");
        TextView Secs08 = dialog.findViewById(R.id.secs08);
        Secs08.setText("20");

        // The layout has fifteen rows but only the first eight are filled above. Rows nine to
        // fifteen are set to GONE, which also removes the space they would take.
        LinearLayout Ej01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout Ej02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout Ej03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout Ej04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout Ej05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout Ej06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout Ej07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout Ej08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout Ej09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout Ej10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout Ej11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout Ej12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout Ej13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout Ej14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout Ej15 = dialog.findViewById(R.id.layoutEjer15);

        Ej09.setVisibility(View.GONE);
        Ej10.setVisibility(View.GONE);
        Ej11.setVisibility(View.GONE);
        Ej12.setVisibility(View.GONE);
        Ej13.setVisibility(View.GONE);
        Ej14.setVisibility(View.GONE);
        Ej15.setVisibility(View.GONE);

        // show() is called last, so the dialog appears only after every row has been populated.
        dialog.show();
    }
}
