/*
 * Builds and shows a modal dialog that lists the exercises of this workout. Everything happens in
 * the constructor. It inflates a layout with fifteen exercise rows and fills the first eight, each
 * with a name string, an animated GIF read from the app's assets and a fixed duration label. It
 * then hides rows nine to fifteen and shows the dialog. No state is kept after the constructor
 * returns, and the dialog stays up until the close icon or the back key dismisses it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4;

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

public class DialogInfoClases5Nivel2Entreno4 {

    /**
     * All work runs in the constructor, so creating an instance is what opens the dialog, and
     * callers need not keep the reference. The context must be able to host a dialog window, and
     * it also supplies the asset manager used for the GIFs.
     */
    public DialogInfoClases5Nivel2Entreno4(Context context){
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        // With no title and a transparent window background, only the layout's own shape is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key dismiss the dialog as well as the close icon.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The close icon only dismisses the dialog and changes nothing in the caller, so any pause
        // the caller set stays in effect.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // All fifteen rows are looked up, but only rows 09 to 15 are changed below; rows 01 to 08
        // keep the layout's own visibility.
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

        // Row n's label gets the string whose resource name matches the GIF asset loaded into gif
        // n below, which keeps each text paired with its animation. Reordering one list without
        // the other mismatches them.
        TextView text01 = dialog.findViewById(R.id.text01);
        text01.setText(R.string.z63);
        TextView text02 = dialog.findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = dialog.findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = dialog.findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = dialog.findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = dialog.findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = dialog.findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = dialog.findViewById(R.id.text08);
        text08.setText(R.string.z55);

        // Each GIF is read whole into memory and handed to the view as bytes. A missing or
        // unreadable asset throws IOException, which is swallowed, so that row just shows no
        // animation while the rest of the dialog still opens.
        GifImageView gif01=dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif02=dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif03=dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif04=dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif05=dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif06=dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif07= dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored){}

        GifImageView gif08= dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes= IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored){}

        // Every listed exercise gets the same label "20", written as literal text rather than
        // taken from a resource.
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

        // GONE rather than INVISIBLE removes rows 09 to 15 from the layout, so they take no space
        // and the dialog shrinks to the eight filled rows.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // show() comes after every view is filled, so the dialog never appears half populated.
        dialog.show();

    }
}
