/*
 * Builds and shows a modal info dialog listing eight exercise rows, each with the same name
 * string, the same animated GIF asset and a fixed "20" seconds label, then hides the layout's
 * remaining seven rows. All the work happens in the constructor: it inflates the layout, wires the
 * close icon, fills the rows and finally calls show. Callers therefore just write new
 * DialogInfoClases19NoEquip(context) and keep no reference. The dialog is cancelable, so a back
 * press or an outside tap also dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Clases19;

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
 * Has no fields and no methods besides the constructor, and the Dialog is captured only by the
 * close listener, so nothing can update the dialog once it has been built.
 */
public class DialogInfoClases19NoEquip {

    public DialogInfoClases19NoEquip(Context context) {

        final Dialog dialog = new Dialog(context);
        // Title removal has to come before setContentView, because Android refuses window feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the inflated layout's own shape and margins show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The close icon only dismisses the dialog and reports nothing back to the caller, so any
        // pause the caller set stays in effect.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // All eight name labels get the same string resource, so every visible row shows the same
        // exercise name.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z15);

        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z15);

        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z15);

        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z15);

        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z15);

        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z15);

        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z15);


        // Each GIF is read fully into a byte array because GifImageView takes raw bytes.
        // Try-with-resources closes the asset stream. An IOException leaves that one view blank,
        // and the rows after it still load.
        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        try (InputStream is01 = context.getAssets().open("z15.gif")) {
            byte[] bytes01 = IOUtils.toByteArray(is01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try (InputStream is02 = context.getAssets().open("z15.gif")) {
            byte[] bytes02 = IOUtils.toByteArray(is02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try (InputStream is03 = context.getAssets().open("z15.gif")) {
            byte[] bytes03 = IOUtils.toByteArray(is03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try (InputStream is04 = context.getAssets().open("z15.gif")) {
            byte[] bytes04 = IOUtils.toByteArray(is04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try (InputStream is05 = context.getAssets().open("z15.gif")) {
            byte[] bytes05 = IOUtils.toByteArray(is05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try (InputStream is06 = context.getAssets().open("z15.gif")) {
            byte[] bytes06 = IOUtils.toByteArray(is06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try (InputStream is07 = context.getAssets().open("z15.gif")) {
            byte[] bytes07 = IOUtils.toByteArray(is07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        // The same asset is opened and read eight separate times, once per view, so each view
        // receives its own byte array and runs its own animation.
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try (InputStream is08 = context.getAssets().open("z15.gif")) {
            byte[] bytes08 = IOUtils.toByteArray(is08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ex) {
        }


        // Duration labels are literal text rather than resources, and every row shows "20".
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("20");

        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("20");

        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("20");


        // The layout defines fifteen exercise rows. Rows 9 to 15 are looked up only to be set to
        // GONE, which also removes the space they would take, leaving exactly the eight rows
        // filled above.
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
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // Shown last so that every view is populated before the dialog appears.
        dialog.show();
    }
}
