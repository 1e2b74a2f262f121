/*
 * Builds and immediately shows a titleless, cancelable dialog listing ten exercises, each row
 * pairing a name string with an animated GIF read from the app's assets and a seconds label. All
 * the work happens in the constructor, and the object keeps no fields, so creating it is the whole
 * call; Pause_15 does exactly that from its info button. Each row's contents come from three
 * parallel sequences (text view ids, string resources, GIF asset names) that must stay in the same
 * order. The layout's surplus rows are hidden before the dialog appears.
 */
package com.veldanex.workoutsuspension.Clases.Clases6;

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

public class DialogInfoClases6NoEquip {
    /**
     * The context both inflates the layout and opens the asset files. Because show() runs at the
     * end, it must be able to display a window, which in practice means an activity rather than
     * the application context.
     */
    public DialogInfoClases6NoEquip(Context context){
        final Dialog dialog = new Dialog(context);
        // Removing the title bar has to come before setContentView, since Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key close the dialog as well as the close image below.
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Closing only dismisses and reports nothing back, so a caller that paused before opening
        // the dialog stays paused afterwards.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView text01 = dialog.findViewById(R.id.text01);
        TextView text02 = dialog.findViewById(R.id.text02);
        TextView text03 = dialog.findViewById(R.id.text03);
        TextView text04 = dialog.findViewById(R.id.text04);
        TextView text05 = dialog.findViewById(R.id.text05);
        TextView text06 = dialog.findViewById(R.id.text06);
        TextView text07 = dialog.findViewById(R.id.text07);
        TextView text08 = dialog.findViewById(R.id.text08);
        TextView text09 = dialog.findViewById(R.id.text09);
        TextView text10 = dialog.findViewById(R.id.text10);

        // String keys are assigned in the same order as the GIF asset names further down. For
        // example, the third row gets z08 here and z08.gif below, so editing one list without the
        // other mismatches names and animations.
        text01.setText(R.string.z02);
        text02.setText(R.string.z03);
        text03.setText(R.string.z08);
        text04.setText(R.string.z11);
        text05.setText(R.string.z15);
        text06.setText(R.string.z18);
        text07.setText(R.string.z22);
        text08.setText(R.string.z23);
        text09.setText(R.string.z28);
        text10.setText(R.string.z34);

        // Each block reads the whole asset into a byte array, hands it to the view and starts the
        // animation. An IOException from open or read is caught, so a missing file leaves only
        // that row without animation while the remaining rows still load.
        GifImageView gifImageView = dialog.findViewById(R.id.gif01);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The same variable is pointed at the next row's view before each load, so a block's view
        // id and asset name must be changed together.
        gifImageView = dialog.findViewById(R.id.gif02);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z03.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif03);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z08.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif04);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif05);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif06);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z18.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif07);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z22.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif08);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif09);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        gifImageView = dialog.findViewById(R.id.gif10);
        try {
            bytes = IOUtils.toByteArray(context.getAssets().open("z34.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the same value, matching the 40-second countdown that Pause_15 runs;
        // changing one does not change the other.
        String seconds = "40";
        ((TextView) dialog.findViewById(R.id.secs01)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs02)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs03)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs04)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs05)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs06)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs07)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs08)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs09)).setText(seconds);
        ((TextView) dialog.findViewById(R.id.secs10)).setText(seconds);

        // All fifteen row containers are looked up, though only the last five are used below.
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

        // The layout holds fifteen rows but only ten are filled here, so rows 11 to 15 are hidden;
        // showing another exercise means filling its views and dropping it from this list.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Showing comes last, so the dialog appears with every text, animation and hidden row
        // already in place.
        dialog.show();
    }
}
