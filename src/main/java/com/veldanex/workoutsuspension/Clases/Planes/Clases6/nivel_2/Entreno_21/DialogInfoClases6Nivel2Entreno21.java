/*
 * Sets up a dialog with no title and a transparent background, then fills seven exercise rows.
 * Each row gets a name from a string resource, an animated GIF loaded from the app assets under
 * the same base name, and a fixed seconds value. Every view is looked up by id in the
 * cuadro_dialogo_clases_no_equip layout, so each id used here must exist in that layout; otherwise
 * findViewById returns null and the next call on it throws. The rows beyond the seventh are
 * removed from the layout before the dialog appears.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21;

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
 * Builds and shows the info dialog for this session as soon as it is constructed; callers only
 * need `new`, no reference is kept. Seven exercise rows are filled and rows 8 to 15 are hidden.
 */
public class DialogInfoClases6Nivel2Entreno21 {
    /**
     * Needs a Context that can host a window, such as an Activity; Pause_15 passes itself. Nothing
     * is returned or stored, so the Dialog is kept alive only by its window and by the close
     * listener that captures it.
     */
    public DialogInfoClases6Nivel2Entreno21(final Context context) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, because Android throws once the
        // window content has already been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the close icon, the back key also dismisses the dialog.
        dialog.setCancelable(true);
        // With a transparent window background, only the layout's own drawing is visible, without
        // the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
        mCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows 1 to 7 use z55, z63, z78, z84, z88, z15 and z39 in that order, and the GIF in each
        // row has the same base name as its string resource. Reordering the rows therefore means
        // changing the text block, the GIF block and the seconds block together.
        TextView textView01 = dialog.findViewById(R.id.text01);
        textView01.setText(R.string.z55);

        TextView textView02 = dialog.findViewById(R.id.text02);
        textView02.setText(R.string.z63);

        TextView textView03 = dialog.findViewById(R.id.text03);
        textView03.setText(R.string.z78);

        TextView textView04 = dialog.findViewById(R.id.text04);
        textView04.setText(R.string.z84);

        TextView textView05 = dialog.findViewById(R.id.text05);
        textView05.setText(R.string.z88);

        TextView textView06 = dialog.findViewById(R.id.text06);
        textView06.setText(R.string.z15);

        TextView textView07 = dialog.findViewById(R.id.text07);
        textView07.setText(R.string.z39);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // The whole asset is read into a byte array before setBytes. A missing or unreadable file
        // is swallowed, so that row keeps its text and seconds but shows no animation, and the
        // remaining rows still load.
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z84.gif"));
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        TextView secsEjer01 = dialog.findViewById(R.id.secs01);
        // The seconds are written as literal text, not computed from anything, and each of the
        // seven rows shows 35.
        secsEjer01.setText("35");

        TextView secsEjer02 = dialog.findViewById(R.id.secs02);
        secsEjer02.setText("35");

        TextView secsEjer03 = dialog.findViewById(R.id.secs03);
        secsEjer03.setText("35");

        TextView secsEjer04 = dialog.findViewById(R.id.secs04);
        secsEjer04.setText("35");

        TextView secsEjer05 = dialog.findViewById(R.id.secs05);
        secsEjer05.setText("35");

        TextView secsEjer06 = dialog.findViewById(R.id.secs06);
        secsEjer06.setText("35");

        TextView secsEjer07 = dialog.findViewById(R.id.secs07);
        secsEjer07.setText("35");

        // The layout holds fifteen rows; with seven exercises set above, the rows from 8 up are
        // hidden.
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

        // GONE, unlike INVISIBLE, takes the rows out of the layout, so the list closes up after
        // row 7. The hidden rows are exactly those past the seven that are filled.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Everything above only configures views; the dialog is not displayed until this call, so
        // it appears already filled.
        dialog.show();
    }
}
