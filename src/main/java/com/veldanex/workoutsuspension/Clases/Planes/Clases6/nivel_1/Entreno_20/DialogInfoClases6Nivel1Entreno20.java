/*
 * Builds and shows an info dialog for one workout, listing ten exercise rows that each pair a name
 * string, an animated GIF read from the app assets and a seconds label. The constructor does all
 * the work: it inflates the shared layout, fills every view, hides the unused rows and calls show,
 * so callers only write new DialogInfoClases6Nivel1Entreno20(context) and keep no reference. For
 * each row the name string and the GIF asset use the same key; row 1, for example, gets the z91
 * string and z91.gif.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20;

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
 * Has no fields or methods; each construction builds a new dialog that lives on only through the
 * window it shows.
 */
public class DialogInfoClases6Nivel1Entreno20 {

    public DialogInfoClases6Nivel1Entreno20(final Context context) {

        // The dialog is declared final because the close listener below refers to it in order to
        // dismiss it.
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or the platform rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the shapes in the layout show without the default
        // dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This layout is shared with other workouts and holds fifteen exercise rows, so this class
        // fills only the first ten and hides the rest.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Closing only dismisses the dialog; the caller's paused state is left as it was, so a
        // screen that paused itself before opening this dialog stays paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Text views text01 to text10 map one-to-one, in order, to the ten exercises of this
        // workout.
        TextView Text01 = dialog.findViewById(R.id.text01);
        TextView Text02 = dialog.findViewById(R.id.text02);
        TextView Text03 = dialog.findViewById(R.id.text03);
        TextView Text04 = dialog.findViewById(R.id.text04);
        TextView Text05 = dialog.findViewById(R.id.text05);
        TextView Text06 = dialog.findViewById(R.id.text06);
        TextView Text07 = dialog.findViewById(R.id.text07);
        TextView Text08 = dialog.findViewById(R.id.text08);
        TextView Text09 = dialog.findViewById(R.id.text09);
        TextView Text10 = dialog.findViewById(R.id.text10);

        // The order of these string ids sets the order of the exercises on screen, and it must
        // match the GIF assets loaded below row for row.
        Text01.setText(R.string.z91);
        Text02.setText(R.string.z79);
        Text03.setText(R.string.z74);
        Text04.setText(R.string.z55);
        Text05.setText(R.string.z63);
        Text06.setText(R.string.z49);
        Text07.setText(R.string.z53);
        Text08.setText(R.string.z43);
        Text09.setText(R.string.z38);
        Text10.setText(R.string.z15);

        GifImageView gif01 = dialog.findViewById(R.id.gif01);
        // If an asset is missing or unreadable, the IOException is swallowed and that row's GIF
        // view stays empty, while the other rows still load.
        try {
            // IOUtils.toByteArray reads the whole asset stream into memory before the view decodes
            // it.
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z91.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z74.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z53.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }
        // Every exercise in this workout shows the same fixed label "35", set as literal text
        // rather than taken from a resource.
        TextView secs01 = dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = dialog.findViewById(R.id.secs10);
        secs10.setText("35");
        // All fifteen row containers are looked up, but only rows 11 to 15 are changed below.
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
        // Rows 11 through 15 of the shared layout are hidden. The dialog is shown only after every
        // view has been filled.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        dialog.show();

    }


}
