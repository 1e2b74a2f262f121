/*
 * Builds and shows a cancelable pop-up that lists ten exercises. Each row gets a string-resource
 * name, a looping GIF read from the app's assets and a fixed duration text. All the work happens
 * in the constructor: it inflates the layout and wires the close icon. It then fills rows one to
 * ten with titles, animations and seconds in matching order, and hides the layout's five spare
 * rows before calling show(). No reference to the dialog is kept, so the caller only constructs
 * the object and the dialog stays up until the user closes it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7;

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

public class DialogInfoClases6Nivel1Entreno7 {

    /**
     * The constructor returns right after show(). The context has to be able to host a window,
     * such as the calling Activity (Pause_15 passes itself), because a Dialog is attached to an
     * activity window.
     */
    public DialogInfoClases6Nivel1Entreno7(final Context context){

        final Dialog dialog = new Dialog(context);

        // The title feature has to be requested before setContentView below, because Android
        // rejects window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Being cancelable lets the back key and the close icon both dismiss it.
        dialog.setCancelable(true);
        // The transparent window background replaces the default dialog background, so only the
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every lookup below assumes this layout contains text01–text10, gif01–gif10,
        // secs01–secs10, layoutEjer01–layoutEjer15 and buttonCerrar. An id that is absent would
        // throw a NullPointerException at its setText, setBytes or setVisibility call.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

        // Closing only dismisses the dialog and leaves the opener as it was. For example, Pause_15
        // stays paused until its own continue button is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rows are paired by index, so textNN, gifNN and secsNN describe the same exercise. The
        // string resource and the asset share a base name: text01 shows trx_11 and gif01 plays
        // trx_11.gif. Reordering one list without the others would mislabel the animations.
        final TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        final TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        final TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.trx_07);
        final TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.trx_03);
        final TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.trx_18);
        final TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.trx_13);
        final TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.trx_12);
        final TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.trx_21);
        final TextView text09 = (TextView) dialog.findViewById(R.id.text09);
        text09.setText(R.string.trx_14);
        final TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.trx_22);

        final GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        // The whole GIF is read into memory before setBytes. If the asset cannot be opened or
        // read, the IOException is swallowed; that row shows no animation and the remaining rows
        // still load.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_07.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_18.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_13.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_12.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_21.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif09 = (GifImageView) dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_14.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }
        final GifImageView gif10 = (GifImageView) dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_22.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row gets the same literal text "35". It is not computed, and it is unrelated to
        // the 40-second rest countdown in Pause_15.
        final TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
        secs01.setText("35");
        final TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = (TextView) dialog.findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("35");

        // The layout holds fifteen exercise rows; only the first ten are left visible by the
        // calls below.
        LinearLayout layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

        // Rows 11 to 15 are hidden, so only the ten filled rows show.
        layoutEjer15.setVisibility(View.GONE);
        // The hide calls are independent of each other, so their order does not matter.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);

    // show() comes last so the dialog appears already filled. The constructor then returns while
    // the dialog stays open by itself.
    dialog.show();
    }

}
