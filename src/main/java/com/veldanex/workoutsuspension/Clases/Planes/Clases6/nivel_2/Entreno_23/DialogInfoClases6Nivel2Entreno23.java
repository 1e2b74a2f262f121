/*
 * Builds and immediately shows a dialog that lists the ten exercises of one workout. Each of the
 * ten rows gets a title from a string resource, a looping GIF read from the app's assets and a
 * fixed duration text of "35". The five extra rows the layout provides are hidden. Creating the
 * object is all a caller does: the constructor shows the dialog and the close button dismisses it,
 * so no reference needs to be kept.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23;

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
 * Holds no fields, and its only member is the constructor, so each `new` call opens a fresh
 * dialog.
 */
public class DialogInfoClases6Nivel2Entreno23 {

    /**
     * The context must be able to host a Dialog and must give access to the assets that hold the
     * GIF files, since both are taken from it.
     */
    public DialogInfoClases6Nivel2Entreno23(final Context context) {

        final Dialog dialog = new Dialog(context);
        // Both this call and the transparent background below are made before setContentView, so
        // the layout's own shape is drawn without the default title bar or window frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable set, the back key dismisses the dialog as well as the close button does.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below must exist in this layout; a missing id makes findViewById
        // return null and the next call on it throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        // The close button only dismisses the dialog; nothing else is released, because the
        // constructor keeps no state.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView title01 = dialog.findViewById(R.id.text01);
        TextView title02 = dialog.findViewById(R.id.text02);
        TextView title03 = dialog.findViewById(R.id.text03);
        TextView title04 = dialog.findViewById(R.id.text04);
        TextView title05 = dialog.findViewById(R.id.text05);
        TextView title06 = dialog.findViewById(R.id.text06);
        TextView title07 = dialog.findViewById(R.id.text07);
        TextView title08 = dialog.findViewById(R.id.text08);
        TextView title09 = dialog.findViewById(R.id.text09);
        TextView title10 = dialog.findViewById(R.id.text10);

        // Rows pair by position: the title resource set on row n has the same key as the GIF asset
        // loaded into gifn below (z11 with z11.gif, z99 with z99.gif), so a change to one list
        // must be matched in the other.
        title01.setText(R.string.z11);
        title02.setText(R.string.z15);
        title03.setText(R.string.z32);
        title04.setText(R.string.z38);
        title05.setText(R.string.z39);
        title06.setText(R.string.z43);
        title07.setText(R.string.z49);
        title08.setText(R.string.z74);
        title09.setText(R.string.z75);
        title10.setText(R.string.z99);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole GIF file is read into a byte array before it is handed to the view. If the
        // asset cannot be opened or read, the IOException is caught and that row is left without
        // an animation while the remaining rows still load.
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(tmp);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        // Same read, set and start sequence as the first row, with asset z15.gif.
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(tmp);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z32.gif"));
            gif03.setBytes(tmp);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif04.setBytes(tmp);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif05.setBytes(tmp);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        // Row six loads z43.gif; the dialog shows all ten rows at once, so the ten animations run
        // at the same time.
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif06.setBytes(tmp);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif07.setBytes(tmp);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif08.setBytes(tmp);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif09.setBytes(tmp);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            // Last loaded row; the asset name matches title10's resource key z99.
            byte[] tmp = IOUtils.toByteArray(context.getAssets().open("z99.gif"));
            gif10.setBytes(tmp);
            gif10.startAnimation();
        } catch (IOException e) {
        }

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

        // Every row shows the same literal "35" rather than a value taken from the timers, so
        // changing an exercise duration elsewhere does not update this text.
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

        // Only rows 1 to 10 are filled above, so rows 11 to 15 are removed from the layout flow
        // with GONE; INVISIBLE would leave empty space in their place.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() runs last, after every view is set, so the dialog opens fully populated.
        dialog.show();

    }



}
