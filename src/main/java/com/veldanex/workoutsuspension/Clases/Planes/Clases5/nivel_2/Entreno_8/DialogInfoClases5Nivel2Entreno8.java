/*
 * Builds and shows a pop-up listing this session's eight exercises, each with a name, an animated
 * GIF and a time in seconds, inside a dialog layout that has fifteen rows. All the work happens in
 * the constructor. It inflates the layout, wires the close icon, fills rows one to eight, hides
 * rows nine to fifteen and calls show(), so creating the object is all a caller does. Pause_15
 * creates it when its info icon is tapped, after pausing its own countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8;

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

//PopUp informativo

public class DialogInfoClases5Nivel2Entreno8 {

    public DialogInfoClases5Nivel2Entreno8(Context context) {
        //----------- cuadro de dialogo info -----------------------
        final Dialog dialog = new Dialog(context);
        // The title feature must be removed before setContentView, because Android rejects window
        // feature requests once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is cancelable, the back key also dismisses it, not only the close
        // icon.
        dialog.setCancelable(true);
        // A transparent window background means only the layout's own drawing shows, without the
        // platform's default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The icon only dismisses the dialog and changes nothing on the screen that opened it, so
        // a countdown paused there stays paused.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //texto informativo
        ((TextView) dialog.findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView) dialog.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) dialog.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) dialog.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) dialog.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) dialog.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) dialog.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) dialog.findViewById(R.id.text08)).setText(R.string.z37);

        //gif
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // If the asset cannot be opened or read, the IOException is swallowed and only this row is
        // left without an animation; the other rows and show() still run.
        try {
            // Each GIF asset has the same name as the string resource in its row (row one uses z11
            // for both), so changing an exercise means changing both the text line above and this
            // file name.
            InputStream inputStream = context.getAssets().open("z11.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            // setBytes hands the raw GIF bytes to the view, and startAnimation then starts playing
            // them.
            gif01.setBytes(szGif);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("z15.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif02.setBytes(szGif);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("z78.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif03.setBytes(szGif);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("z01.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif04.setBytes(szGif);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("z38.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif05.setBytes(szGif);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("z73.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif06.setBytes(szGif);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        // Rows seven and eight, z102 and z37, are the exercises that Pause_15 treats as the
        // previous one and the upcoming one.
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("z102.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif07.setBytes(szGif);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("z37.gif");
            byte[] szGif = IOUtils.toByteArray(inputStream);
            gif08.setBytes(szGif);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        //segundos de cada ejercicio
        ((TextView) dialog.findViewById(R.id.secs01)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs02)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs03)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs04)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs05)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs06)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs07)).setText("30");
        ((TextView) dialog.findViewById(R.id.secs08)).setText("30");

        // All fifteen row containers are looked up so the unused ones can be hidden; rows one to
        // eight stay visible.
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

        // GONE, unlike INVISIBLE, takes rows nine to fifteen out of the layout, so the list
        // shrinks to eight entries with no blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last, so the dialog appears already filled in; it is not stored in a field
        // and stays open until it is dismissed.
        dialog.show();
    }
}
