/*
 * Builds and shows a dialog that lists the eight exercises of this no-equipment routine. Each row
 * gets a title from string resources, an animated GIF read from the app's assets, and a seconds
 * label. All of the work happens in the constructor, and no state is kept afterwards. The dialog
 * shares its layout with longer routines, so the unused rows at the bottom are hidden.
 */
package com.veldanex.workoutsuspension.Clases.Clases5;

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
 * Callers such as the pause screen create an instance only so the constructor runs and the dialog
 * appears; they keep no reference to it.
 */
public class DialogInfoClases5NoEquip {

    public DialogInfoClases5NoEquip(Context context) {

        // Declared final because the close listener below captures it in order to dismiss it.
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set. Moving this
        // below setContentView would throw at runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show through instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this layout, so it must be set first, or each lookup
        // returns null and the following setText fails.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // Because the dialog is cancelable, back and outside taps also dismiss it. This image
        // gives an explicit close control as well.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //ejercicios


        TextView text01 = (TextView) dialog.findViewById(R.id.text01);
        // Each row's title resource and GIF asset share the same key. For example, row 1 uses z61
        // and z61.gif, and row 8 uses z92 and z92.gif. Rows must change in pairs to stay matched.
        text01.setText(R.string.z61);
        TextView text02 = (TextView) dialog.findViewById(R.id.text02);
        text02.setText(R.string.z63);
        TextView text03 = (TextView) dialog.findViewById(R.id.text03);
        text03.setText(R.string.z64);
        TextView text04 = (TextView) dialog.findViewById(R.id.text04);
        text04.setText(R.string.z73);
        TextView text05 = (TextView) dialog.findViewById(R.id.text05);
        text05.setText(R.string.z75);
        TextView text06 = (TextView) dialog.findViewById(R.id.text06);
        text06.setText(R.string.z79);
        TextView text07 = (TextView) dialog.findViewById(R.id.text07);
        text07.setText(R.string.z83);
        TextView text08 = (TextView) dialog.findViewById(R.id.text08);
        text08.setText(R.string.z92);

        // The whole GIF is read into a byte array before it is handed to the view. If the asset is
        // missing or unreadable, the IOException is swallowed. That row then shows no animation,
        // and the dialog still opens.
        GifImageView gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z61.gif"));
            gif01.setBytes(bytes);
            // The animation starts here, so the rows are already moving when the dialog appears.
            gif01.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z64.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z73.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z79.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z83.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored){}
        GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z92.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored){}

        // Each row gets the same literal "35". The value is not taken from any timer, so changing
        // a routine's durations elsewhere leaves these labels unchanged.
        TextView secs01 = (TextView) dialog.findViewById(R.id.secs01);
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

        // The layout holds fifteen exercise rows; only the first eight stay visible here.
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

        // Rows 9 to 15 are hidden, so only the eight filled rows 1 to 8 of the shared layout show.
        layoutEjer15.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);



        // Show is called last, after every row is filled and the extra rows are hidden, so the
        // dialog never appears half populated.
        dialog.show();
    }

}
