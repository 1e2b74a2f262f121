/*
 * Builds and shows, from its constructor alone, a title-less dialog that lists the exercises of
 * one workout on the cuadro_dialogo_clases_no_equip layout. Ten rows are filled in the same order.
 * Each row gets a string resource for its text, a GIF from the app assets whose file name matches
 * that resource name, and a fixed seconds label. The layout holds fifteen rows, so the last five
 * are hidden. Callers only construct the object. It keeps no fields, and the dialog stays up by
 * itself until it is dismissed.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9;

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

// Show Info Entreno

public class DialogInfoClases5Nivel1Entreno9 {

    /**
     * Pause_15 passes itself as the context, and the Dialog is built on it. Every lookup below
     * assumes the inflated layout has the id used; if an id is absent, findViewById returns null
     * and the following setter call throws.
     */
    public DialogInfoClases5Nivel1Entreno9(final Context context) {

        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because window features can
        // only be changed before content is added. The transparent background leaves only the
        // layout's own drawing visible around the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog too, not just the close icon
        // below.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Close dialog

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        // The listener captures the final dialog, so the close icon dismisses only this dialog. It
        // does not touch the caller's timer or pause state.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

/////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Description text

        TextView text1 = dialog.findViewById(R.id.text01);
        // Row n pairs text0n with gif0n and secs0n. Row 1 uses z11 here and z11.gif below. Keep
        // the string ids, the asset names and the row order in step when editing, because nothing
        // else links them.
        text1.setText((R.string.z11));

        TextView text2 = dialog.findViewById(R.id.text02);
        text2.setText((R.string.z15));

        TextView text3 = dialog.findViewById(R.id.text03);
        text3.setText((R.string.z78));

        TextView text4 = dialog.findViewById(R.id.text04);
        text4.setText((R.string.z01));

        TextView text5 = dialog.findViewById(R.id.text05);
        text5.setText((R.string.z38));

        TextView text6 = dialog.findViewById(R.id.text06);
        text6.setText((R.string.z73));

        TextView text7 = dialog.findViewById(R.id.text07);
        text7.setText((R.string.z102));

        TextView text8 = dialog.findViewById(R.id.text08);
        text8.setText((R.string.z37));

        TextView text9 = dialog.findViewById(R.id.text09);
        text9.setText((R.string.z32));

        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText((R.string.z64));

        /////////////////////////////////////////////////////////////////////////////////////////////////////

        // Show Gif

        GifImageView mImageView = dialog.findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array, handed to GifImageView and started. If opening
        // or reading the asset throws IOException, the empty catch lets the build go on, and that
        // row shows no animation.
        try {

            InputStream inputStream = context.getAssets().open("z11.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView.setBytes(bytes);
            mImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Row 2 follows the same steps with z15.gif. Each row has its own try, so one missing
        // asset does not stop the later rows from loading.
        GifImageView mImageView1 = dialog.findViewById(R.id.gif02);
        try {

            InputStream inputStream = context.getAssets().open("z15.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView1.setBytes(bytes);
            mImageView1.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView mImageView2 = dialog.findViewById(R.id.gif03);
        try {

            InputStream inputStream = context.getAssets().open("z78.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView2.setBytes(bytes);
            mImageView2.startAnimation();

        } catch (IOException ex) {
        }

        ////////////////////////////////////////////////////////////////////////////////

        GifImageView mImageView3 = dialog.findViewById(R.id.gif04);
        try {

            InputStream inputStream = context.getAssets().open("z01.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView3.setBytes(bytes);
            mImageView3.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView mImageView4 = dialog.findViewById(R.id.gif05);
        try {

            InputStream inputStream = context.getAssets().open("z38.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView4.setBytes(bytes);
            mImageView4.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView mImageView5 = dialog.findViewById(R.id.gif06);
        try {

            InputStream inputStream = context.getAssets().open("z73.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView5.setBytes(bytes);
            mImageView5.startAnimation();

        } catch (IOException ex) {
        }

        ////////////////////////////////////////////////////////////////////////////////////////////


        GifImageView mImageView6 = dialog.findViewById(R.id.gif07);
        try {

            // Row 7 reads z102.gif, which pairs with the z102 text set on text07 above.
            InputStream inputStream = context.getAssets().open("z102.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView6.setBytes(bytes);
            mImageView6.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView mImageView7 = dialog.findViewById(R.id.gif08);
        try {

            InputStream inputStream = context.getAssets().open("z37.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView7.setBytes(bytes);
            mImageView7.startAnimation();

        } catch (IOException ex) {
        }

        GifImageView mImageView8 = dialog.findViewById(R.id.gif09);
        try {

            InputStream inputStream = context.getAssets().open("z32.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView8.setBytes(bytes);
            mImageView8.startAnimation();

        } catch (IOException ex) {
        }



        GifImageView mImageView9 = dialog.findViewById(R.id.gif10);
        try {

            InputStream inputStream = context.getAssets().open("z64.gif");

            byte[] bytes = IOUtils.toByteArray(inputStream);
            mImageView9.setBytes(bytes);
            mImageView9.startAnimation();

        } catch (IOException ex) {
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////

        // Show Seconds

        final TextView text_secs01 = dialog.findViewById(R.id.secs01);
        // Every visible row shows the same fixed "35". It is a plain string set on a label, not
        // tied to any timer.
        text_secs01.setText("35");

        final TextView text_secs02 = dialog.findViewById(R.id.secs02);
        text_secs02.setText("35");

        final TextView text_secs03 = dialog.findViewById(R.id.secs03);
        text_secs03.setText("35");

        final TextView text_secs04 = dialog.findViewById(R.id.secs04);
        text_secs04.setText("35");

        final TextView text_secs05 = dialog.findViewById(R.id.secs05);
        text_secs05.setText("35");

        final TextView text_secs06 = dialog.findViewById(R.id.secs06);
        text_secs06.setText("35");

        final TextView text_secs07 = dialog.findViewById(R.id.secs07);
        text_secs07.setText("35");

        final TextView text_secs08 = dialog.findViewById(R.id.secs08);
        text_secs08.setText("35");

        final TextView text_secs09 = dialog.findViewById(R.id.secs09);
        text_secs09.setText("35");

        final TextView text_secs10 = dialog.findViewById(R.id.secs10);
        text_secs10.setText("35");

        /////////////////////////////////////////////////////////////////////////////////////////////////////

        // Hide Layout with  set gone

      final  LinearLayout layout1 = dialog.findViewById(R.id.layoutEjer01);
      // All fifteen row containers are looked up, although only the last five are changed below.
      final  LinearLayout layout2 =  dialog.findViewById(R.id.layoutEjer02);
      final  LinearLayout layout3 = dialog.findViewById(R.id.layoutEjer03);
       final LinearLayout layout4 =  dialog.findViewById(R.id.layoutEjer04);
        final LinearLayout layout5 =dialog.findViewById(R.id.layoutEjer05);
        final LinearLayout layout6 = dialog.findViewById(R.id.layoutEjer06);
        final LinearLayout layout7 =  dialog.findViewById(R.id.layoutEjer07);
        final LinearLayout layout8 =  dialog.findViewById(R.id.layoutEjer08);
        final LinearLayout layout9 =  dialog.findViewById(R.id.layoutEjer09);
        final LinearLayout layout10 =  dialog.findViewById(R.id.layoutEjer10);
        final LinearLayout layout11 =dialog.findViewById(R.id.layoutEjer11);
        final LinearLayout layout12 =dialog.findViewById(R.id.layoutEjer12);
        final LinearLayout layout13 =dialog.findViewById(R.id.layoutEjer13);
        final LinearLayout layout14 =dialog.findViewById(R.id.layoutEjer14);
        final LinearLayout layout15 =dialog.findViewById(R.id.layoutEjer15);



        // Rows 11 to 15 exist in the layout, but this list fills only ten. GONE hides them and
        // also removes their space, so the dialog ends after row 10.
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);


        // The dialog is shown only after every row is filled, so it appears complete when first
        // drawn.
        dialog.show();

    }

}
