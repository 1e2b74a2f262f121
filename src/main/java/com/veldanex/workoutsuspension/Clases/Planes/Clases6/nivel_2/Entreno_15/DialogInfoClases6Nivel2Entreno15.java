/*
 * Builds and shows a dialog that lists fifteen exercise rows, each made of a text label, an
 * animated GIF and a seconds label. Everything happens in the constructor, so creating an instance
 * shows the dialog and the caller keeps no reference. Pause_10 does this when its info button is
 * pressed. Each row's string resource and GIF asset share the same base name (z63 with z63.gif),
 * and that pairing has to be kept by hand when rows change. Some exercises appear twice: rows 1
 * and 9 both use z01, and rows 5 and 13 both use z28.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Has no fields, so nothing outlives the constructor except the shown dialog and the listeners it
 * holds.
 */
public class DialogInfoClases6Nivel2Entreno15 {

    /**
     * The context hosts the dialog window, and its assets supply the GIFs. Pause_10 passes itself,
     * an activity.
     */
    public DialogInfoClases6Nivel2Entreno15(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawn shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every findViewById below depends on this layout defining the ids. A missing id returns
        // null, and the first setText or setBytes on it then throws a NullPointerException.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);

        // The numeric suffix ties each GIF view to the text and secs views with the same number,
        // forming one visual row.
        GifImageView gifImageView01 =  dialog.findViewById(R.id.gif01);
        GifImageView gifImageView02 =  dialog.findViewById(R.id.gif02);
        GifImageView gifImageView03 =  dialog.findViewById(R.id.gif03);
        GifImageView gifImageView04 =  dialog.findViewById(R.id.gif04);
        GifImageView gifImageView05 =  dialog.findViewById(R.id.gif05);
        GifImageView gifImageView06 =  dialog.findViewById(R.id.gif06);
        GifImageView gifImageView07 =  dialog.findViewById(R.id.gif07);
        GifImageView gifImageView08 =  dialog.findViewById(R.id.gif08);
        GifImageView gifImageView09 =  dialog.findViewById(R.id.gif09);
        GifImageView gifImageView10 =  dialog.findViewById(R.id.gif10);
        GifImageView gifImageView11 =  dialog.findViewById(R.id.gif11);
        GifImageView gifImageView12 =  dialog.findViewById(R.id.gif12);
        GifImageView gifImageView13 =  dialog.findViewById(R.id.gif13);
        GifImageView gifImageView14 =  dialog.findViewById(R.id.gif14);
        GifImageView gifImageView15 =  dialog.findViewById(R.id.gif15);

        // These labels are only written once, at the end, after all GIFs have been attempted.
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
        TextView secs11 = dialog.findViewById(R.id.secs11);
        TextView secs12 = dialog.findViewById(R.id.secs12);
        TextView secs13 = dialog.findViewById(R.id.secs13);
        TextView secs14 = dialog.findViewById(R.id.secs14);
        TextView secs15 = dialog.findViewById(R.id.secs15);

        // The close icon only dismisses the dialog. Because the dialog is cancelable, the back key
        // also closes it the same way.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Row texts come from string resources. For each row the resource chosen here must match
        // the asset opened in the matching try block below.
        TextView getText01 = dialog.findViewById(R.id.text01);
        getText01.setText(R.string.z01);
        TextView getText02 = dialog.findViewById(R.id.text02);
        getText02.setText(R.string.z02);
        TextView getText03 = dialog.findViewById(R.id.text03);
        getText03.setText(R.string.z63);
        TextView getText04 = dialog.findViewById(R.id.text04);
        getText04.setText(R.string.z07);
        TextView getText05 = dialog.findViewById(R.id.text05);
        getText05.setText(R.string.z28);
        TextView getText06 = dialog.findViewById(R.id.text06);
        getText06.setText(R.string.z11);
        TextView getText07 = dialog.findViewById(R.id.text07);
        getText07.setText(R.string.z15);
        TextView getText08 = dialog.findViewById(R.id.text08);
        getText08.setText(R.string.z78);
        TextView getText09 = dialog.findViewById(R.id.text09);
        // Row 9 repeats row 1's exercise, so it reuses z01 for both text and GIF.
        getText09.setText(R.string.z01);
        TextView getText10 = dialog.findViewById(R.id.text10);
        getText10.setText(R.string.z38);
        TextView getText11 = dialog.findViewById(R.id.text11);
        getText11.setText(R.string.z22);
        TextView getText12 = dialog.findViewById(R.id.text12);
        getText12.setText(R.string.z73);
        TextView getText13 = dialog.findViewById(R.id.text13);
        // Row 13 repeats row 5's z28 exercise.
        getText13.setText(R.string.z28);
        TextView getText14 = dialog.findViewById(R.id.text14);
        getText14.setText(R.string.z32);
        TextView getText15 = dialog.findViewById(R.id.text15);
        getText15.setText(R.string.z102);

        // Each block reads the whole asset into memory, then hands the bytes to the view and
        // starts it. Each row has its own try, so a missing or unreadable asset only leaves that
        // row without animation while later rows still load.
        try {
            InputStream inputStream01 = context.getAssets().open("z01.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        // Same pattern as row 1, with z02.gif going into the second GIF view.
        try {
            InputStream inputStream02 = context.getAssets().open("z02.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream03 = context.getAssets().open("z63.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream04 = context.getAssets().open("z07.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream05 = context.getAssets().open("z28.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream06 = context.getAssets().open("z11.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream07 = context.getAssets().open("z15.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream08 = context.getAssets().open("z78.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            // Row 9 loads z01.gif again into its own view, so the same bytes are decoded twice,
            // once per view.
            InputStream inputStream09 = context.getAssets().open("z01.gif");
            byte[] bytes09 = IOUtils.toByteArray(inputStream09);
            gifImageView09.setBytes(bytes09);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream10 = context.getAssets().open("z38.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gifImageView10.setBytes(bytes10);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream11 = context.getAssets().open("z22.gif");
            byte[] bytes11 = IOUtils.toByteArray(inputStream11);
            gifImageView11.setBytes(bytes11);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream12 = context.getAssets().open("z73.gif");
            byte[] bytes12 = IOUtils.toByteArray(inputStream12);
            gifImageView12.setBytes(bytes12);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            // Row 13 reuses z28.gif, matching its z28 text.
            InputStream inputStream13 = context.getAssets().open("z28.gif");
            byte[] bytes13 = IOUtils.toByteArray(inputStream13);
            gifImageView13.setBytes(bytes13);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            InputStream inputStream14 = context.getAssets().open("z32.gif");
            byte[] bytes14 = IOUtils.toByteArray(inputStream14);
            gifImageView14.setBytes(bytes14);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }

        try {
            // Row 15 is the only three-digit name here. The asset and string both use z102, so the
            // pairing still holds.
            InputStream inputStream15 = context.getAssets().open("z102.gif");
            byte[] bytes15 = IOUtils.toByteArray(inputStream15);
            gifImageView15.setBytes(bytes15);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal "40". To give one row a different value, only its own
        // line needs changing.
        secs01.setText("40");
        secs02.setText("40");
        secs03.setText("40");
        secs04.setText("40");
        secs05.setText("40");
        secs06.setText("40");
        secs07.setText("40");
        secs08.setText("40");
        secs09.setText("40");
        secs10.setText("40");
        secs11.setText("40");
        secs12.setText("40");
        secs13.setText("40");
        secs14.setText("40");
        secs15.setText("40");

        // The dialog is shown only after every view has been filled, so it never appears with
        // blank rows. A failed GIF just stays empty.
        dialog.show();
    }
}
