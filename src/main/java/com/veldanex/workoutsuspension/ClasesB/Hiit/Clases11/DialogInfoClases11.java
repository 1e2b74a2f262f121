/*
 * Builds and shows, from its constructor alone, a cancelable pop-up that lists the ten exercises
 * of this class. Each row gets a title from string resources, an animated GIF read from the app's
 * assets and a fixed seconds label of 40. Rows 11 to 15 of the shared layout are hidden. Callers
 * only write new DialogInfoClases11(context), as Pause_15 does; the instance keeps no state, and
 * the dialog lives on through its own listener. An asset that cannot be read leaves that row's GIF
 * empty and does not stop the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11;

import android.app.Dialog;
import android.content.Context;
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
 * Has no fields; all the work is in the constructor, and its only lasting effect is the dialog it
 * shows.
 */
public class DialogInfoClases11 {

    /**
     * context must be able to show a window, such as the Activity Pause_15 passes in, and it also
     * supplies the assets the GIFs are read from.
     */
    public DialogInfoClases11(final Context context)
    {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added, so moving this line later would throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout has at least fifteen exercise rows, layoutEjer01 to layoutEjer15; this
        // constructor fills ten of them.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);
        // The close icon only dismisses the dialog; because setCancelable(true) is set, the back
        // key also closes it.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Titles follow the class order, not numeric order: trx_11, trx_15, trx_02, trx_01, then
        // trx_03 to trx_08. Each GIF block below opens the asset with the same name in the same
        // row, so reordering one list means reordering the other.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // Each GIF is read whole into a byte array with IOUtils.toByteArray and handed to the
        // view, whose animation is started here, before show().
        GifImageView giffoto01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // An IOException, for example from a missing asset, is swallowed. That row then shows no
        // animation and the remaining rows still load; the same holds for the nine blocks below.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            giffoto01.setBytes(bytes);
            giffoto01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            giffoto02.setBytes(bytes);
            giffoto02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
            giffoto03.setBytes(bytes);
            giffoto03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
            giffoto04.setBytes(bytes);
            giffoto04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            giffoto05.setBytes(bytes);
            giffoto05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
            giffoto06.setBytes(bytes);
            giffoto06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
            giffoto07.setBytes(bytes);
            giffoto07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
            giffoto08.setBytes(bytes);
            giffoto08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            giffoto09.setBytes(bytes);
            giffoto09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giffoto10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_08.gif"));
            giffoto10.setBytes(bytes);
            giffoto10.startAnimation();
        } catch (IOException ignored) {
        }


        // Every row shows 40, the same number of seconds that Pause_15 counts down. The label is
        // text only and drives no timer.
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView)dialog.findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView)dialog.findViewById(R.id.secs10);
        secs10.setText("40");

        // All fifteen row containers are looked up; only rows 11 to 15 are changed below.
        LinearLayout layoutEjer01 = (LinearLayout)dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)dialog.findViewById(R.id.layoutEjer15);

        // GONE, rather than INVISIBLE, takes the five spare rows out of the layout, so the list
        // ends after row 10 with no blank space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes last so the dialog appears already filled. The constructor returns right
        // away, and the dialog stays open until it is dismissed.
        dialog.show();
    }}
