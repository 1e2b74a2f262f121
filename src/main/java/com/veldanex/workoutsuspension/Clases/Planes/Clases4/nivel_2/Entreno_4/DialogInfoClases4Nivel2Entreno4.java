/*
 * Builds and shows, as soon as it is constructed, a dialog listing the eight exercises of this
 * workout. Each row gets a text string, an animated GIF loaded from the asset with the same name
 * as that string (z63, z33 and so on), and a fixed "20" in its seconds field. The layout holds
 * fifteen rows, so rows 09 to 15 are hidden. Pause_15 opens it from its info button by
 * constructing it, and keeps no reference to the result.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4;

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

public class DialogInfoClases4Nivel2Entreno4 {

    /**
     * All the work happens in this constructor, and the object keeps nothing itself. The Dialog
     * stays alive through its own window until it is dismissed. Pause_15 passes its activity as
     * the context.
     */
    public DialogInfoClases4Nivel2Entreno4(Context context){

        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // Besides this close icon, setCancelable(true) also lets the back key dismiss the dialog.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ((TextView)dialog.findViewById(R.id.text01)).setText(R.string.z63);
        ((TextView)dialog.findViewById(R.id.text02)).setText(R.string.z33);
        ((TextView)dialog.findViewById(R.id.text03)).setText(R.string.z38);
        ((TextView)dialog.findViewById(R.id.text04)).setText(R.string.z39);
        ((TextView)dialog.findViewById(R.id.text05)).setText(R.string.z43);
        ((TextView)dialog.findViewById(R.id.text06)).setText(R.string.z49);
        ((TextView)dialog.findViewById(R.id.text07)).setText(R.string.z52);
        ((TextView)dialog.findViewById(R.id.text08)).setText(R.string.z55);



        // Each of the eight GIF blocks follows the same steps: read the whole asset into a byte
        // array, hand it to the view, then start the animation. Every block has its own try, so an
        // IOException leaves only that row without animation, and the other rows still load.
        final GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try{
            final byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        // The asset name must match the string set on text02 so that the picture and the label in
        // a row agree; the same pairing holds for every row.
        final GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try{
            final byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        final GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try{
            final byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        final GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try{
            final byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        final GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try{
            final byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        final GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try{
            final byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        final GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try{
            final byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        }
        catch (IOException ex){
            //Error
        }

        // Row 8 uses z55, the same exercise that Pause_15 names as the one coming next.
        final GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try{
            final byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        }
        catch (IOException ex){
            //Error
        }


        ((TextView)dialog.findViewById(R.id.secs01)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs02)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs03)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs04)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs05)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs06)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs07)).setText("20");
        ((TextView)dialog.findViewById(R.id.secs08)).setText("20");

        // ocultar ejercicios sin usar (09 a 15)
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        // Rows 01 to 08 are looked up but left at the visibility the layout gives them; only 09 to
        // 15 are changed below.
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
        // GONE, unlike INVISIBLE, also removes the row's space, so the list ends after row 8 with
        // no gap.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Show comes last, so the dialog appears already filled in.
        dialog.show();

    }


}
