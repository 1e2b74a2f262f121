/*
 * Builds and shows a popup listing ten exercises, doing all its work in the constructor: a caller
 * creates an instance only for that effect, and the object keeps no state. The layout supplies
 * fifteen rows. For the first ten, the code sets a name from a string resource, an animation read
 * from the asset file of the same name, and a fixed seconds label. It then hides the other five
 * rows. The close button is the only interaction, and it dismisses the popup.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases6Nivel3Entreno14 {
    /**
     * The context must be able to host a window and must expose the app's assets, since both the
     * popup and every asset read go through it. The popup is already showing when the constructor
     * returns.
     */
    public DialogInfoClases6Nivel3Entreno14(final Context context){

        final Dialog dialog = new Dialog(context);
        // This has to run before setContentView, because Android refuses window features once
        // content has been set.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // With a transparent window background, only what the layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every findViewById below searches this layout, so the layout has to be set first. An id
        // missing from it yields null, and the following setText or cast then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);

        // The popup keeps no reference to the screen that opened it. Closing it does not resume
        // anything that the opener paused.
        btnCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        {
            // Row texts pair by position with the animations below. Row one is trx_11 with
            // trx_11.gif, row two trx_15, row three trx_02, row four trx_01, and rows five to ten
            // run trx_03 to trx_08. Reordering one list means reordering the other.
            TextView text = dialog.findViewById(R.id.text01);
            text.setText(R.string.trx_11);
        }

        {
            TextView text = dialog.findViewById(R.id.text02);
            text.setText(R.string.trx_15);
        }

        {
            TextView text = dialog.findViewById(R.id.text03);
            text.setText(R.string.trx_02);
        }

        {
            TextView text = dialog.findViewById(R.id.text04);
            text.setText(R.string.trx_01);
        }

        {
            TextView text = dialog.findViewById(R.id.text05);
            text.setText(R.string.trx_03);
        }

        {
            TextView text = dialog.findViewById(R.id.text06);
            text.setText(R.string.trx_04);
        }

        {
            TextView text = dialog.findViewById(R.id.text07);
            text.setText(R.string.trx_05);
        }

        {
            TextView text = dialog.findViewById(R.id.text08);
            text.setText(R.string.trx_06);
        }

        {
            TextView text = dialog.findViewById(R.id.text09);
            text.setText(R.string.trx_07);
        }

        {
            TextView text = dialog.findViewById(R.id.text10);
            text.setText(R.string.trx_08);
        }

        // Each animation is read whole into a byte array before it is handed to its view and
        // started. A failed open or read is caught for that row only: its view stays without an
        // image, and the remaining rows still load.
        GifImageView gifView01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            InputStream is01 = context.getAssets().open("trx_11.gif");
            byte[] bytes01 = IOUtils.toByteArray(is01);
            gifView01.setBytes(bytes01);
            gifView01.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            InputStream is02 = context.getAssets().open("trx_15.gif");
            byte[] bytes02 = IOUtils.toByteArray(is02);
            gifView02.setBytes(bytes02);
            gifView02.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            InputStream is03 = context.getAssets().open("trx_02.gif");
            byte[] bytes03 = IOUtils.toByteArray(is03);
            gifView03.setBytes(bytes03);
            gifView03.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            InputStream is04 = context.getAssets().open("trx_01.gif");
            byte[] bytes04 = IOUtils.toByteArray(is04);
            gifView04.setBytes(bytes04);
            gifView04.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            InputStream is05 = context.getAssets().open("trx_03.gif");
            byte[] bytes05 = IOUtils.toByteArray(is05);
            gifView05.setBytes(bytes05);
            gifView05.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            InputStream is06 = context.getAssets().open("trx_04.gif");
            byte[] bytes06 = IOUtils.toByteArray(is06);
            gifView06.setBytes(bytes06);
            gifView06.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            InputStream is07 = context.getAssets().open("trx_05.gif");
            byte[] bytes07 = IOUtils.toByteArray(is07);
            gifView07.setBytes(bytes07);
            gifView07.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            InputStream is08 = context.getAssets().open("trx_06.gif");
            byte[] bytes08 = IOUtils.toByteArray(is08);
            gifView08.setBytes(bytes08);
            gifView08.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            InputStream is09 = context.getAssets().open("trx_07.gif");
            byte[] bytes09 = IOUtils.toByteArray(is09);
            gifView09.setBytes(bytes09);
            gifView09.startAnimation();
        }
        catch (IOException e) {
        }

        GifImageView gifView10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            InputStream is10 = context.getAssets().open("trx_08.gif");
            byte[] bytes10 = IOUtils.toByteArray(is10);
            gifView10.setBytes(bytes10);
            gifView10.startAnimation();
        }
        catch (IOException e) {
        }

        {
            // All ten rows show the same literal 40. It is plain text and is not computed from any
            // timer.
            TextView text = dialog.findViewById(R.id.secs01);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs02);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs03);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs04);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs05);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs06);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs07);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs08);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs09);
            text.setText("40");
        }

        {
            TextView text = dialog.findViewById(R.id.secs10);
            text.setText("40");
        }

        // All fifteen row containers are looked up, but only the last five are used afterwards.
        LinearLayout layout01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are hidden, so only the ten filled rows show; changing the row count
        // means changing both this list and the filled rows above.
        layout15.setVisibility(View.GONE);
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);

        // The popup is shown last, so it first appears with every row filled and the extra rows
        // already hidden.
        dialog.show();
    }
}
