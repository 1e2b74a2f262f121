/*
 * Builds and shows a cancelable, untitled dialog that lists ten exercises, each with a name, an
 * animated GIF and a seconds label, using a shared layout that has room for fifteen rows. All the
 * work happens in the constructor: it inflates the layout, fills rows one to ten, hides rows
 * eleven to fifteen and wires the close icon to dismiss the dialog. Each row pairs its text with
 * the asset of the same key, so textView01 shows trx_11 and gif01 plays trx_11.gif. Nothing is
 * returned or kept, so the dialog lives only through its window and listeners.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14;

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

public class DialogInfoClases6Nivel2Entreno14 {

    /**
     * Creating the object is the whole action: callers write new
     * DialogInfoClases6Nivel2Entreno14(context) and discard the reference. The context must be
     * able to host a window, such as an activity, because Dialog needs one to show.
     */
    public DialogInfoClases6Nivel2Entreno14(Context context) {

        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, or Android throws; removing the
        // title leaves the inflated layout as the whole visible dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        TextView textView01 = dialog.findViewById(R.id.text01);
        TextView textView02 = dialog.findViewById(R.id.text02);
        TextView textView03 = dialog.findViewById(R.id.text03);
        TextView textView04 = dialog.findViewById(R.id.text04);
        TextView textView05 = dialog.findViewById(R.id.text05);
        TextView textView06 = dialog.findViewById(R.id.text06);
        TextView textView07 = dialog.findViewById(R.id.text07);
        TextView textView08 = dialog.findViewById(R.id.text08);
        TextView textView09 = dialog.findViewById(R.id.text09);
        TextView textView10 = dialog.findViewById(R.id.text10);

        // The order here is not numeric: rows one and two show trx_11 and trx_15, then trx_02 and
        // trx_01, then trx_03 to trx_08. Keep each row matched with the GIF file of the same key
        // below.
        textView01.setText(R.string.trx_11);
        textView02.setText(R.string.trx_15);
        textView03.setText(R.string.trx_02);
        textView04.setText(R.string.trx_01);
        textView05.setText(R.string.trx_03);
        textView06.setText(R.string.trx_04);
        textView07.setText(R.string.trx_05);
        textView08.setText(R.string.trx_06);
        textView09.setText(R.string.trx_07);
        textView10.setText(R.string.trx_08);


        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // Each GIF is loaded in its own try block, so a missing or unreadable asset leaves only
        // that row's image empty while the other rows still load; the IOException is dropped with
        // no message.
        try {
            InputStream inputStream = context.getAssets().open("trx_11.gif");
            // The whole file is read into memory because GifImageView takes raw bytes.
            // startAnimation is called only after setBytes has given the view frames to play.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            InputStream inputStream = context.getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            InputStream inputStream = context.getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            InputStream inputStream = context.getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            InputStream inputStream = context.getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            InputStream inputStream = context.getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            InputStream inputStream = context.getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            InputStream inputStream = context.getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            InputStream inputStream = context.getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {}

        // The tenth row plays trx_08.gif, the same asset the pause screen shows as the exercise
        // that follows the rest.
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            InputStream inputStream = context.getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {}

        TextView secs01 = dialog.findViewById(R.id.secs01);
        TextView secs02 = dialog.findViewById(R.id.secs02);
        TextView secs03 = dialog.findViewById(R.id.secs03);
        TextView secs04 = dialog.findViewById(R.id.secs04);
        TextView secs05 = dialog.findViewById(R.id.secs05);
        TextView secs06 = dialog.findViewById(R.id.secs06);
        TextView secs07 = dialog.findViewById(R.id.secs07);
        TextView secs08 = dialog.findViewById(R.id.secs08);
        TextView secs09 = dialog.findViewById(R.id.secs09);
        TextView secs10 = dialog.findViewById(R.id.secs10);

        // Every row shows the same fixed seconds value, set as literal text rather than from a
        // resource, so changing one exercise's time means editing its line here.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");
        secs09.setText("35");
        secs10.setText("35");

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

        // The layout has fifteen exercise rows, but only ten are filled above. The other five are
        // set to GONE, which also frees their space; INVISIBLE would leave blank gaps.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Closing only dismisses the dialog and touches no state of the caller. A caller that
        // paused itself before opening this must resume on its own.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
