/*
 * Builds and shows a cancellable pop-up that lists fifteen exercises, one row each, with a name, a
 * looping GIF and a fixed "50" label. Everything happens in the constructor in a strict order.
 * First the window is configured and the layout is inflated. Then the close button is wired, the
 * names and animations are filled row by row, and the labels are set. The dialog is shown last, so
 * it only appears once every asset read has finished or failed.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3;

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

import org.apache.commons.io.IOUtils;

/**
 * The class keeps no fields, so constructing it is the whole operation. After that, the Dialog
 * lives on only through the window it opened and the close listener that captures it.
 */
public class DialogInfoClases7Nivel3 {
    /**
     * The context must be able to host a dialog window and supply the asset manager. The
     * constructor blocks its calling thread while all fifteen GIF files are read into memory.
     */
    public DialogInfoClases7Nivel3(final Context context) {

        final Dialog dialog = new Dialog(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background leaves only what the inflated layout draws itself,
        // without the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);


        // The layout must contain this id, or the cast yields null and setting the listener throws
        // NullPointerException. The same holds for every findViewById lookup below.
        ImageView close01 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        close01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is the only action here, and nothing else is saved or reported. The
                // back key closes the dialog the same way because of setCancelable(true).
                dialog.dismiss();
            }
        });

        //Nombre
        TextView tv1 = (TextView) dialog.findViewById(R.id.text01);
        // Row order is the workout order, and each name resource is paired with the gif asset of
        // the same base name below, for example z02 and z02.gif. Changing one side without the
        // other makes a row's name and animation disagree.
        tv1.setText(R.string.z02);
        TextView tv2 = (TextView) dialog.findViewById(R.id.text02);
        tv2.setText(R.string.z15);
        TextView tv3 = (TextView) dialog.findViewById(R.id.text03);
        tv3.setText(R.string.z52);
        TextView tv4 = (TextView) dialog.findViewById(R.id.text04);
        tv4.setText(R.string.z44);
        TextView tv5 = (TextView) dialog.findViewById(R.id.text05);
        tv5.setText(R.string.z23);
        TextView tv6 = (TextView) dialog.findViewById(R.id.text06);
        tv6.setText(R.string.z38);
        TextView tv7 = (TextView) dialog.findViewById(R.id.text07);
        tv7.setText(R.string.z78);
        TextView tv8 = (TextView) dialog.findViewById(R.id.text08);
        tv8.setText(R.string.z93);
        TextView tv9 = (TextView) dialog.findViewById(R.id.text09);
        tv9.setText(R.string.z88);
        TextView tv10 = (TextView) dialog.findViewById(R.id.text10);
        tv10.setText(R.string.z63);
        TextView tv11 = (TextView) dialog.findViewById(R.id.text11);
        tv11.setText(R.string.z45);
        TextView tv12 = (TextView) dialog.findViewById(R.id.text12);
        tv12.setText(R.string.z55);
        TextView tv13 = (TextView) dialog.findViewById(R.id.text13);
        tv13.setText(R.string.z39);
        TextView tv14 = (TextView) dialog.findViewById(R.id.text14);
        tv14.setText(R.string.z75);
        TextView tv15 = (TextView) dialog.findViewById(R.id.text15);
        // This fifteenth row ends the names, and the text, gif and secs ids each run from 01 to
        // 15. Adding a row needs a matching view in the layout for all three.
        tv15.setText(R.string.z49);

        // Each block opens the asset, reads it whole into a byte array and hands the bytes to the
        // view. Animation starts only after the bytes are set. If the asset is missing or
        // unreadable, the IOException is swallowed, so this row shows no animation while the
        // remaining rows still load.
        GifImageView gifFromAssets01 = dialog.findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
            gifFromAssets01.setBytes(bytes01);
            gifFromAssets01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets02 = dialog.findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
            gifFromAssets02.setBytes(bytes02);
            gifFromAssets02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets03 = dialog.findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            gifFromAssets03.setBytes(bytes03);
            gifFromAssets03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets04 = dialog.findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
            gifFromAssets04.setBytes(bytes04);
            gifFromAssets04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets05 = dialog.findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
            gifFromAssets05.setBytes(bytes05);
            gifFromAssets05.startAnimation();
        } catch (IOException ex) {
        }

        // Rows six to fifteen repeat the same pattern. Each view id, asset name and byte variable
        // shares its row number with the name set above, for example gif06, z38.gif and text06.
        GifImageView gifFromAssets06 = dialog.findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            gifFromAssets06.setBytes(bytes06);
            gifFromAssets06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets07 = dialog.findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
            gifFromAssets07.setBytes(bytes07);
            gifFromAssets07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets08 = dialog.findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
            gifFromAssets08.setBytes(bytes08);
            gifFromAssets08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets09 = dialog.findViewById(R.id.gif09);
        try {
            byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
            gifFromAssets09.setBytes(bytes09);
            gifFromAssets09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets10 = dialog.findViewById(R.id.gif10);
        try {
            byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            gifFromAssets10.setBytes(bytes10);
            gifFromAssets10.startAnimation();
        } catch (IOException ex) {
        }
        // The row separation is purely visual, and row eleven loads exactly like the others.
        GifImageView gifFromAssets11 = dialog.findViewById(R.id.gif11);
        try {
            byte[] bytes11 = IOUtils.toByteArray(context.getAssets().open("z45.gif"));
            gifFromAssets11.setBytes(bytes11);
            gifFromAssets11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets12 = dialog.findViewById(R.id.gif12);
        try {
            byte[] bytes12 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            gifFromAssets12.setBytes(bytes12);
            gifFromAssets12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets13 = dialog.findViewById(R.id.gif13);
        try {
            byte[] bytes13 = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            gifFromAssets13.setBytes(bytes13);
            gifFromAssets13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifFromAssets14 = dialog.findViewById(R.id.gif14);
        try {
            byte[] bytes14 = IOUtils.toByteArray(context.getAssets().open("z75.gif"));
            gifFromAssets14.setBytes(bytes14);
            gifFromAssets14.startAnimation();
        } catch (IOException ex) {
        }

        // This is the last asset read. Any delay in these fifteen sequential reads postpones the
        // moment the dialog becomes visible.
        GifImageView gifFromAssets15 = dialog.findViewById(R.id.gif15);
        try {
            byte[] bytes15 = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            gifFromAssets15.setBytes(bytes15);
            gifFromAssets15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row gets the same literal text "50". Because it is a plain string rather than a
        // resource, changing one row's value means editing its own setText call here.
        TextView tvs01 = (TextView) dialog.findViewById(R.id.secs01);
        tvs01.setText("50");
        TextView tvs02 = (TextView) dialog.findViewById(R.id.secs02);
        tvs02.setText("50");
        TextView tvs03 = (TextView) dialog.findViewById(R.id.secs03);
        tvs03.setText("50");
        TextView tvs04 = (TextView) dialog.findViewById(R.id.secs04);
        tvs04.setText("50");
        TextView tvs05 = (TextView) dialog.findViewById(R.id.secs05);
        tvs05.setText("50");
        TextView tvs06 = (TextView) dialog.findViewById(R.id.secs06);
        tvs06.setText("50");
        TextView tvs07 = (TextView) dialog.findViewById(R.id.secs07);
        tvs07.setText("50");
        TextView tvs08 = (TextView) dialog.findViewById(R.id.secs08);
        tvs08.setText("50");
        TextView tvs09 = (TextView) dialog.findViewById(R.id.secs09);
        tvs09.setText("50");
        TextView tvs10 = (TextView) dialog.findViewById(R.id.secs10);
        tvs10.setText("50");
        TextView tvs11 = (TextView) dialog.findViewById(R.id.secs11);
        tvs11.setText("50");
        TextView tvs12 = (TextView) dialog.findViewById(R.id.secs12);
        tvs12.setText("50");
        TextView tvs13 = (TextView) dialog.findViewById(R.id.secs13);
        tvs13.setText("50");
        TextView tvs14 = (TextView) dialog.findViewById(R.id.secs14);
        tvs14.setText("50");
        TextView tvs15 = (TextView) dialog.findViewById(R.id.secs15);
        tvs15.setText("50");


        // Showing happens after all rows are populated, so the user never sees an empty or partly
        // filled list appear.
        dialog.show();
    }
}
