/*
 * Builds and at once shows a dialog that lists the ten exercises of this workout. The constructor
 * does all the work, so a caller only writes new with a Context and keeps no reference. The dialog
 * closes through its close icon, or by back or an outside touch because it is cancelable. Each of
 * the ten rows gets a title from a string resource, a GIF read from an asset file with the same
 * name, and a fixed seconds label. The five spare rows that the shared layout provides are hidden.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20;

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
 * There are no fields and no methods apart from the constructor, so nothing outside the dialog
 * window keeps any state.
 */
public class DialogInfoClases6Nivel3Entreno20 {

    /**
     * Pause_15 passes itself here as the Context, so the dialog opens over that screen.
     */
    public DialogInfoClases6Nivel3Entreno20(Context context) {

        final Dialog dialog = new Dialog(context);
        // This has to run before setContentView, because Android rejects a window feature request
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background hides the default dialog frame, so only what the layout
        // draws shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Views are looked up on the dialog, not on an activity, because they belong to the layout
        // set just above.
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog. Nothing is reported back, so any pause flags the
                // caller set stay as they were.
                dialog.dismiss();
            }
        });

        //TEXTOS//

        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Row N always pairs text0N, gif0N and secs0N, and each row uses one name for both the
        // string and the asset. Row 1, for example, uses z91 for the title and z91.gif for the
        // animation, so changing an exercise means editing both places to match.
        text01.setText(R.string.z91);

        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z79);

        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z74);

        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z55);

        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z63);

        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);

        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z53);

        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z43);

        TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.z38);

        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        // Row 10 is the last row that gets filled. Its z15 matches the exercise Pause_15 shows.
        text10.setText(R.string.z15);

        //FIN TEXTOS//

        //GIFs//

        GifImageView gif01 = (GifImageView) dialog.findViewById (R.id.gif01);
        // A missing or unreadable asset throws IOException, which is swallowed. That row's GIF
        // stays empty and the rest of the dialog still appears.
        try {
            InputStream streamImage1 = context.getAssets().open("z91.gif");
            // The whole file is read into a byte array, because the view takes bytes rather than a
            // stream.
            byte[] bytes1 = IOUtils.toByteArray(streamImage1);
            gif01.setBytes(bytes1);
            // Playback starts while the dialog is still hidden. It becomes visible only when
            // show() runs at the end.
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) dialog.findViewById (R.id.gif02);
        try {
            InputStream streamImage2 = context.getAssets().open("z79.gif");
            byte[] bytes2 = IOUtils.toByteArray(streamImage2);
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = (GifImageView) dialog.findViewById (R.id.gif03);
        try {
            InputStream streamImage3 = context.getAssets().open("z74.gif");
            byte[] bytes3 = IOUtils.toByteArray(streamImage3);
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) dialog.findViewById (R.id.gif04);
        try {
            InputStream streamImage4 = context.getAssets().open("z55.gif");
            byte[] bytes4 = IOUtils.toByteArray(streamImage4);
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = (GifImageView) dialog.findViewById (R.id.gif05);
        try {
            InputStream streamImage5 = context.getAssets().open("z63.gif");
            byte[] bytes5 = IOUtils.toByteArray(streamImage5);
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) dialog.findViewById (R.id.gif06);
        try {
            InputStream streamImage6 = context.getAssets().open("z49.gif");
            byte[] bytes6 = IOUtils.toByteArray(streamImage6);
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = (GifImageView) dialog.findViewById (R.id.gif07);
        try {
            InputStream streamImage7 = context.getAssets().open("z53.gif");
            byte[] bytes7 = IOUtils.toByteArray(streamImage7);
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = (GifImageView) dialog.findViewById (R.id.gif08);
        try {
            InputStream streamImage8 = context.getAssets().open("z43.gif");
            byte[] bytes8 = IOUtils.toByteArray(streamImage8);
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = (GifImageView) dialog.findViewById (R.id.gif09);
        try {
            InputStream streamImage9 = context.getAssets().open("z38.gif");
            byte[] bytes9 = IOUtils.toByteArray(streamImage9);
            gif09.setBytes(bytes9);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = (GifImageView) dialog.findViewById (R.id.gif10);
        try {
            // Row 10 follows the same pattern. The asset name must match the string resource used
            // for text10.
            InputStream streamImage10 = context.getAssets().open("z15.gif");
            byte[] bytes10 = IOUtils.toByteArray(streamImage10);
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        //FIN GIFs//

        //SERIES Y REPETICIONES//

        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // The seconds are literal strings, not resources, so every row shows 35 in any locale.
        // Changing the time means editing all ten lines.
        secs01.setText("35");

        TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        //FIN SERIES Y REPETICIONES//

        //LAYOUT EJERCICIO//

        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);

        // The layout offers fifteen row containers and all of them are looked up. Only the first
        // ten received text, GIFs and seconds above.
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);

        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);

        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);

        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);

        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);

        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);

        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);

        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);

        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);

        // Rows 11 to 15 are fetched only so they can be hidden below.
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);

        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);

        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);

        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);

        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // GONE, unlike INVISIBLE, leaves no empty space, so the list ends after row 10. A workout
        // with more exercises would have to fill these rows and stop hiding them.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //FIN LAYOUT EJERCICIO//

        dialog.show();

    }
}
