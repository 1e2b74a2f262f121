/*
 * Builds and shows a cancelable, borderless dialog listing one session's ten exercises, all inside
 * the constructor. The constructor inflates a shared exercise-list layout and fills rows one to
 * ten, each with a name string, an animated GIF read from assets and a fixed seconds value. It
 * then hides the layout's spare rows and shows the dialog. The object keeps no state: the dialog
 * is reached afterwards only through the close-button listener that captures it, so callers such
 * as Pause_15 construct it purely for its side effect.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17;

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

public class DialogInfoClases6Nivel1Entreno17 {
    /**
     * Each call creates and shows a new dialog, so repeated taps on the caller's info button stack
     * separate dialogs.
     */
    public DialogInfoClases6Nivel1Entreno17(Context context) {

        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every lookup below assumes its id exists in this layout. A missing id returns null, and
        // the following setText or setBytes call then throws.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(true) also lets the back key close the dialog, so this button is
                // not the only way out.
                dialog.dismiss();
            }
        });

        TextView tex_01 = dialog.findViewById(R.id.text01);
        TextView tex_02 = dialog.findViewById(R.id.text02);
        TextView tex_03 = dialog.findViewById(R.id.text03);
        TextView tex_04 = dialog.findViewById(R.id.text04);
        TextView tex_05 = dialog.findViewById(R.id.text05);
        TextView tex_06 = dialog.findViewById(R.id.text06);
        TextView tex_07 = dialog.findViewById(R.id.text07);
        TextView tex_08 = dialog.findViewById(R.id.text08);
        TextView tex_09 = dialog.findViewById(R.id.text09);
        TextView tex_10 = dialog.findViewById(R.id.text10);

        // Row i's text and GIF must name the same exercise. For example, row 1 pairs z11 with
        // z11.gif, so change both together when editing a row.
        tex_01.setText(R.string.z11);
        tex_02.setText(R.string.z15);
        tex_03.setText(R.string.z23);
        tex_04.setText(R.string.z59);
        tex_05.setText(R.string.z38);
        tex_06.setText(R.string.z28);
        tex_07.setText(R.string.z102);
        tex_08.setText(R.string.z37);
        tex_09.setText(R.string.z89);
        tex_10.setText(R.string.z55);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // A missing or unreadable asset is swallowed here. That row keeps its text but shows no
        // animation, and the remaining rows and the dialog still load.
        try {
            // The whole GIF is read into a byte array in memory before decoding, once per row, so
            // ten files are loaded each time the dialog opens.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            // Animation starts before show() is called, so every GIF is already running when the
            // dialog appears.
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z59.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z89.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }


        TextView txt_01 = dialog.findViewById(R.id.secs01);
        TextView txt_02 = dialog.findViewById(R.id.secs02);
        TextView txt_03 = dialog.findViewById(R.id.secs03);
        TextView txt_04 = dialog.findViewById(R.id.secs04);
        TextView txt_05 = dialog.findViewById(R.id.secs05);
        TextView txt_06 = dialog.findViewById(R.id.secs06);
        TextView txt_07 = dialog.findViewById(R.id.secs07);
        TextView txt_08 = dialog.findViewById(R.id.secs08);
        TextView txt_09 = dialog.findViewById(R.id.secs09);
        TextView txt_10 = dialog.findViewById(R.id.secs10);

        // Every row shows the same literal "40", matching the 40-second duration Pause_15 parses
        // for its timer. A plain string is set here rather than a resource, so this value does not
        // change with language.
        txt_01.setText("40");
        txt_02.setText("40");
        txt_03.setText("40");
        txt_04.setText("40");
        txt_05.setText("40");
        txt_06.setText("40");
        txt_07.setText("40");
        txt_08.setText("40");
        txt_09.setText("40");
        txt_10.setText("40");

        // The layout has fifteen exercise rows while this plan uses ten; the unused rows are
        // hidden below.
        LinearLayout lay_01 = dialog.findViewById(R.id.layoutEjer01);
        LinearLayout lay_02 = dialog.findViewById(R.id.layoutEjer02);
        LinearLayout lay_03 = dialog.findViewById(R.id.layoutEjer03);
        LinearLayout lay_04 = dialog.findViewById(R.id.layoutEjer04);
        LinearLayout lay_05 = dialog.findViewById(R.id.layoutEjer05);
        LinearLayout lay_06 = dialog.findViewById(R.id.layoutEjer06);
        LinearLayout lay_07 = dialog.findViewById(R.id.layoutEjer07);
        LinearLayout lay_08 = dialog.findViewById(R.id.layoutEjer08);
        LinearLayout lay_09 = dialog.findViewById(R.id.layoutEjer09);
        LinearLayout lay_10 = dialog.findViewById(R.id.layoutEjer10);
        LinearLayout lay_11 = dialog.findViewById(R.id.layoutEjer11);
        LinearLayout lay_12 = dialog.findViewById(R.id.layoutEjer12);
        LinearLayout lay_13 = dialog.findViewById(R.id.layoutEjer13);
        LinearLayout lay_14 = dialog.findViewById(R.id.layoutEjer14);
        LinearLayout lay_15 = dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are hidden, leaving rows 1 to 10 visible.
        lay_15.setVisibility(View.GONE);
        // View.GONE removes these rows from layout measurement, unlike INVISIBLE, so the dialog
        // shrinks to fit the ten visible rows. The order of these five calls does not matter.
        lay_11.setVisibility(View.GONE);
        lay_12.setVisibility(View.GONE);
        lay_13.setVisibility(View.GONE);
        lay_14.setVisibility(View.GONE);


        // show() comes last so the dialog first appears fully populated. It returns at once, and
        // the constructor finishes while the dialog stays open.
        dialog.show();
    }
}
