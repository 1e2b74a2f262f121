/*
 * Builds and shows, all inside its constructor, a dialog that lists ten exercises of the workout,
 * each with a name, an animated GIF read from the app's assets and a fixed "35" seconds label. The
 * layout has fifteen rows, and the five unused ones are removed. The object keeps no state, so
 * creating it is its only effect. The dialog closes through its close button, or through the back
 * key or a touch outside, because it is cancelable.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9;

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

public class DialogInfoClases6Nivel1Entreno9 {

    /**
     * mContext must be able to host a dialog window; the pause screen shown here passes its own
     * activity.
     */
    public DialogInfoClases6Nivel1Entreno9(Context mContext){

        final Dialog dialog = new Dialog(mContext);
        // The title bar is dropped and the window background made transparent, so only the
        // layout's own drawing shows around the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; pausing or resuming the caller's countdown is
                // left to the caller.
                dialog.dismiss();
            }
        });


        // Rows are filled in the same order as the GIFs below: each row's name resource and GIF
        // file share the same trx number, e.g. row 1 is trx_11 with trx_11.gif and row 3 is trx_02
        // with trx_02.gif.
        TextView subtitulo1 = (TextView) dialog.findViewById(R.id.text01);
        subtitulo1.setText(R.string.trx_11);
        TextView subtitulo2 = (TextView) dialog.findViewById(R.id.text02);
        subtitulo2.setText(R.string.trx_15);
        TextView subtitulo3 = (TextView) dialog.findViewById(R.id.text03);
        subtitulo3.setText(R.string.trx_02);
        TextView subtitulo4 = (TextView) dialog.findViewById(R.id.text04);
        subtitulo4.setText(R.string.trx_01);
        TextView subtitulo5 = (TextView) dialog.findViewById(R.id.text05);
        subtitulo5.setText(R.string.trx_03);
        TextView subtitulo6 = (TextView) dialog.findViewById(R.id.text06);
        subtitulo6.setText(R.string.trx_04);
        TextView subtitulo7 = (TextView) dialog.findViewById(R.id.text07);
        subtitulo7.setText(R.string.trx_05);
        TextView subtitulo8 = (TextView) dialog.findViewById(R.id.text08);
        subtitulo8.setText(R.string.trx_06);
        TextView subtitulo9 = (TextView) dialog.findViewById(R.id.text09);
        subtitulo9.setText(R.string.trx_07);
        TextView subtitulo10 = (TextView) dialog.findViewById(R.id.text10);
        subtitulo10.setText(R.string.trx_08);


        // Each block reads a whole GIF asset into a byte array and starts it animating at once; an
        // IOException is ignored, so a missing file leaves that row's picture blank while the
        // other rows still load.
        GifImageView gif1 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_11.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif1.setBytes(datPic);
            gif1.startAnimation();
        } catch (IOException ex) {

        }
        // Same pattern as the first row, for the second exercise.
        GifImageView gif2 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_15.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif2.setBytes(datPic);
            gif2.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif3 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_02.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif3.setBytes(datPic);
            gif3.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif4 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_01.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif4.setBytes(datPic);
            gif4.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif5 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_03.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif5.setBytes(datPic);
            gif5.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif6 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_04.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif6.setBytes(datPic);
            gif6.startAnimation();
        } catch (IOException ex) {

        }
        // The seventh row shows trx_05, the same asset the Entreno_8 exercise screen plays.
        GifImageView gif7 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_05.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif7.setBytes(datPic);
            gif7.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif8 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_06.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif8.setBytes(datPic);
            gif8.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif9 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_07.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif9.setBytes(datPic);
            gif9.startAnimation();
        } catch (IOException ex) {

        }
        // The tenth row is the last one filled; it uses trx_08, the exercise the Entreno_9 pause
        // screen prepares for.
        GifImageView gif10= (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream stPic  = mContext.getAssets().open("trx_08.gif");
            byte[] datPic;
            datPic = IOUtils.toByteArray(stPic);
            gif10.setBytes(datPic);
            gif10.startAnimation();
        } catch (IOException ex) {

        }

        // These seconds labels are fixed text, set one by one, and are not read from any timer or
        // setting in this class.
        TextView sec1 = (TextView) dialog.findViewById(R.id.secs01);
        sec1.setText("35");
        TextView sec2 = (TextView) dialog.findViewById(R.id.secs02);
        sec2.setText("35");
        TextView sec3 = (TextView) dialog.findViewById(R.id.secs03);
        sec3.setText("35");
        TextView sec4 = (TextView) dialog.findViewById(R.id.secs04);
        sec4.setText("35");
        TextView sec5 = (TextView) dialog.findViewById(R.id.secs05);
        sec5.setText("35");
        TextView sec6 = (TextView) dialog.findViewById(R.id.secs06);
        sec6.setText("35");
        TextView sec7 = (TextView) dialog.findViewById(R.id.secs07);
        sec7.setText("35");
        TextView sec8 = (TextView) dialog.findViewById(R.id.secs08);
        sec8.setText("35");
        TextView sec9 = (TextView) dialog.findViewById(R.id.secs09);
        sec9.setText("35");
        TextView sec10 = (TextView) dialog.findViewById(R.id.secs10);
        sec10.setText("35");

        // All fifteen row containers are looked up, but only rows 11 to 15 are used, to hide them
        // below.
        LinearLayout l1 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout l2 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout l3 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout l4 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout l5 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout l6 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout l7 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout l8 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout l9 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout l10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout l11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout l12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout l13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout l14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout l15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are removed with GONE rather than INVISIBLE so they take no space in the
        // list, leaving only the ten filled rows.
        l15.setVisibility(View.GONE);
        l11.setVisibility(View.GONE);
        l12.setVisibility(View.GONE);
        l13.setVisibility(View.GONE);
        l14.setVisibility(View.GONE);

        // The dialog is shown only after every row has been filled and the spare rows hidden, so
        // it never appears half built.
        dialog.show();
    }




}
