/*
 * Builds and shows a dialog listing one workout's exercises, each row getting a name string, a
 * looping GIF read from the app's assets and a fixed "20" seconds label. The constructor does all
 * the work. It inflates the shared no-equipment layout, fills rows one to eight, hides rows nine
 * to fifteen, and shows the dialog before returning. Callers only construct it with a context and
 * keep no reference, because the close button dismisses the dialog through the captured final
 * local.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4;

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

public class DialogInfoClases6Nivel3Entreno4 {

    public DialogInfoClases6Nivel3Entreno4(Context context) {

        // Final so the close listener below can dismiss it; cancelable lets back or a tap outside
        // the dialog close it as well.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background drops the default dialog frame, so only the layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // Each lookup assumes cuadro_dialogo_clases_no_equip defines the id; a missing id returns
        // null, and the later setText or setOnClickListener call would then throw a
        // NullPointerException.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        TextView t01 = (TextView)dialog.findViewById(R.id.text01);
        TextView t02 = (TextView)dialog.findViewById(R.id.text02);
        TextView t03 = (TextView)dialog.findViewById(R.id.text03);
        TextView t04 = (TextView)dialog.findViewById(R.id.text04);
        TextView t05 = (TextView)dialog.findViewById(R.id.text05);
        TextView t06 = (TextView)dialog.findViewById(R.id.text06);
        TextView t07 = (TextView)dialog.findViewById(R.id.text07);
        TextView t08 = (TextView)dialog.findViewById(R.id.text08);

        GifImageView g01 = (GifImageView)dialog.findViewById(R.id.gif01);
        GifImageView g02 = (GifImageView)dialog.findViewById(R.id.gif02);
        GifImageView g03 = (GifImageView)dialog.findViewById(R.id.gif03);
        GifImageView g04 = (GifImageView)dialog.findViewById(R.id.gif04);
        GifImageView g05 = (GifImageView)dialog.findViewById(R.id.gif05);
        GifImageView g06 = (GifImageView)dialog.findViewById(R.id.gif06);
        GifImageView g07 = (GifImageView)dialog.findViewById(R.id.gif07);
        GifImageView g08 = (GifImageView)dialog.findViewById(R.id.gif08);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // text0N, gif0N and secs0N with the same index form one row, so the string resource here
        // and the asset name in the matching try block below must name the same exercise (z63
        // pairs with z63.gif, z33 with z33.gif, and so on).
        t01.setText(R.string.z63);
        t02.setText(R.string.z33);
        t03.setText(R.string.z38);
        t04.setText(R.string.z39);
        t05.setText(R.string.z43);
        t06.setText(R.string.z49);
        t07.setText(R.string.z52);
        t08.setText(R.string.z55);


        // Each GIF loads in its own try, so a missing or unreadable asset leaves only that row's
        // image empty while the other rows still animate. The whole file is read into a byte array
        // with IOUtils before the view gets it.
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
            g01.setBytes(bytes);
            g01.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z33.gif"));
            g02.setBytes(bytes);
            g02.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
            g03.setBytes(bytes);
            g03.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z39.gif"));
            g04.setBytes(bytes);
            g04.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z43.gif"));
            g05.setBytes(bytes);
            g05.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z49.gif"));
            g06.setBytes(bytes);
            g06.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
            g07.setBytes(bytes);
            g07.startAnimation();
        } catch (IOException ignored) {  }
        try {
            byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
            g08.setBytes(bytes);
            g08.startAnimation();
        } catch (IOException ignored) {  }

        // Every row gets the same 20-second label. label is reassigned on each line, so changing
        // one row's value means editing only that line.
        String label;
        TextView secs01 = (TextView)dialog.findViewById(R.id.secs01);
        TextView secs02 = (TextView)dialog.findViewById(R.id.secs02);
        TextView secs03 = (TextView)dialog.findViewById(R.id.secs03);
        TextView secs04 = (TextView)dialog.findViewById(R.id.secs04);
        TextView secs05 = (TextView)dialog.findViewById(R.id.secs05);
        TextView secs06 = (TextView)dialog.findViewById(R.id.secs06);
        TextView secs07 = (TextView)dialog.findViewById(R.id.secs07);
        TextView secs08 = (TextView)dialog.findViewById(R.id.secs08);
        label = "20"; secs01.setText(label);
        label = "20"; secs02.setText(label);
        label = "20"; secs03.setText(label);
        label = "20"; secs04.setText(label);
        label = "20"; secs05.setText(label);
        label = "20"; secs06.setText(label);
        label = "20"; secs07.setText(label);
        label = "20"; secs08.setText(label);

        // The shared layout holds fifteen rows; rows 1 to 8 keep whatever visibility the layout
        // gives them.
        LinearLayout layoutEjer1 = (LinearLayout)dialog.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer2 = (LinearLayout)dialog.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer3 = (LinearLayout)dialog.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer4 = (LinearLayout)dialog.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer5 = (LinearLayout)dialog.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer6 = (LinearLayout)dialog.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer7 = (LinearLayout)dialog.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer8 = (LinearLayout)dialog.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer9 = (LinearLayout)dialog.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)dialog.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)dialog.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)dialog.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)dialog.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)dialog.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)dialog.findViewById(R.id.layoutEjer15);
        // only the first eight exercise rows are used by this workout
        layoutEjer9.setVisibility(View.GONE); layoutEjer10.setVisibility(View.GONE); layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE); layoutEjer13.setVisibility(View.GONE); layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Called last so the dialog appears already filled. The constructor returns right after,
        // and the dialog stays on screen in its own window until it is dismissed.
        dialog.show();
    }
}
