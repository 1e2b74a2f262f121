/*
 * Builds and at once shows a modal list of this workout's exercises, using a shared layout whose
 * row containers run from 01 to 15. Rows 01 to 08 each get a title from a string resource, an
 * animated GIF read from the asset with the same base name, and a fixed "20" in the seconds field.
 * Rows 09 to 15 are hidden. All the work happens in the constructor, so creating an instance is
 * the whole call. Nothing is returned or kept, and the dialog lives on only in the window system
 * until it is dismissed.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4;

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

public class DialogInfoClases6Nivel2Entreno4
{
    /**
     * The context has to be able to host a dialog window; the pause screen passes itself. If an id
     * is missing from the content view, findViewById returns null and the next call on that view
     * throws, so the ids here and the layout must stay in step.
     */
    public DialogInfoClases6Nivel2Entreno4(final Context context)
    {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call has to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cancelable dialog can also be closed with the back key, not only with the close icon.
        dialog.setCancelable(true);
        // The window's default background is replaced with a transparent one, so only what the
        // layout itself draws shows around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below searches this inflated layout, so it must be set before any of
        // them runs.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing only closes this dialog and resumes nothing in the screen that opened
                // it, so a paused countdown there stays paused.
                dialog.dismiss();
            }
        });

        TextView   /** EJECICIO 01 */
                   text01 = (TextView) dialog.findViewById(R.id.text01);
        // Titles are set by resource id, so the text follows the device locale. The rows appear in
        // the order 01 through 08 as set here.
        text01.setText(R.string.z63);

                   /** EJECICIO 02 */
                   TextView text02 = (TextView) dialog.findViewById(R.id.text02);
                   text02.setText(R.string.z33);

                   /** EJECICIO 03 */
                   TextView text03 = (TextView) dialog.findViewById(R.id.text03);
                   text03.setText(R.string.z38);

                   /** EJECICIO 04 */
                   TextView text04 = (TextView) dialog.findViewById(R.id.text04);
                   text04.setText(R.string.z39);

                   /** EJECICIO 05 */
                   TextView text05 = (TextView) dialog.findViewById(R.id.text05);
                   text05.setText(R.string.z43);

                   /** EJECICIO 06 */
                   TextView text06 = (TextView) dialog.findViewById(R.id.text06);
                   text06.setText(R.string.z49);

                   /** EJECICIO 07 */
                   TextView text07 = (TextView) dialog.findViewById(R.id.text07);
                   text07.setText(R.string.z52);

                   /** EJECICIO 08 */
                   TextView text08 = (TextView) dialog.findViewById(R.id.text08);
                   text08.setText(R.string.z55);

        GifImageView   /** EJECICIO 01 */
                   gif01 = (GifImageView) dialog.findViewById(R.id.gif01);
        try
        {
                          // Each GIF is read whole into memory as a byte array and handed to the
                          // view before its animation starts. The asset name matches the string
                          // resource used for the same row's title, so the two stay consistent
                          // only while both are changed together.
                          InputStream inputStream = context.getAssets().open("z63.gif");
                          // If opening or reading the asset throws IOException, the catch leaves
                          // this row without an animation and the remaining rows still load.
                          gif01.setBytes(IOUtils.toByteArray(inputStream));
                          gif01.startAnimation();
        }
        catch (IOException ignored){}

                   /** EJECICIO 02 */
        GifImageView gif02 = (GifImageView) dialog.findViewById(R.id.gif02);
        try{
                          InputStream inputStream = context.getAssets().open("z33.gif");
                          gif02.setBytes(IOUtils.toByteArray(inputStream));
                          gif02.startAnimation();
        }
        catch (IOException ignored){}

                   /** EJECICIO 03 */
                   GifImageView gif03 = (GifImageView) dialog.findViewById(R.id.gif03);
                   try{
                                     InputStream inputStream = context.getAssets().open("z38.gif");
                                     gif03.setBytes(IOUtils.toByteArray(inputStream));
                                     gif03.startAnimation();
                   }
                   catch (IOException ignored){}

                   /** EJECICIO 04 */
                   GifImageView gif04 = (GifImageView) dialog.findViewById(R.id.gif04);
                   try{
                                     InputStream inputStream = context.getAssets().open("z39.gif");
                                     gif04.setBytes(IOUtils.toByteArray(inputStream));
                                     gif04.startAnimation();
                   }
                   catch (IOException ignored){}

                   /** EJECICIO 05 */
                   GifImageView gif05 = (GifImageView) dialog.findViewById(R.id.gif05);
                   try{
                                     InputStream inputStream = context.getAssets().open("z43.gif");
                                     gif05.setBytes(IOUtils.toByteArray(inputStream));
                                     gif05.startAnimation();
                   }
                   catch (IOException ignored){}

                   /** EJECICIO 06 */
                   GifImageView gif06 = (GifImageView) dialog.findViewById(R.id.gif06);
                   try{
                                     InputStream inputStream = context.getAssets().open("z49.gif");
                                     gif06.setBytes(IOUtils.toByteArray(inputStream));
                                     gif06.startAnimation();
                   }
                   catch (IOException ignored){}

                   /** EJECICIO 07 */
                   GifImageView gif07 = (GifImageView) dialog.findViewById(R.id.gif07);
                   try{
                                     InputStream inputStream = context.getAssets().open("z52.gif");
                                     gif07.setBytes(IOUtils.toByteArray(inputStream));
                                     gif07.startAnimation();
                   }
                   catch (IOException ignored){}

                   /** EJECICIO 08 */
                   GifImageView gif08 = (GifImageView) dialog.findViewById(R.id.gif08);
                   try{
                                     InputStream inputStream = context.getAssets().open("z55.gif");
                                     gif08.setBytes(IOUtils.toByteArray(inputStream));
                                     gif08.startAnimation();
                   }
                   catch (IOException ignored){}

        TextView   /** EJECICIO 01 */
                   secs01 = (TextView) dialog.findViewById(R.id.secs01);
        // Every row shows the literal "20". It is display text only, and nothing in this class
        // times anything with it.
        secs01.setText("20");

                   /** EJECICIO 02 */
                   TextView secs02 = (TextView) dialog.findViewById(R.id.secs02);
                   secs02.setText("20");

                   /** EJECICIO 03 */
                   TextView secs03 = (TextView) dialog.findViewById(R.id.secs03);
                   secs03.setText("20");

                   /** EJECICIO 04 */
                   TextView secs04 = (TextView) dialog.findViewById(R.id.secs04);
                   secs04.setText("20");

                   /** EJECICIO 05 */
                   TextView secs05 = (TextView) dialog.findViewById(R.id.secs05);
                   secs05.setText("20");

                   /** EJECICIO 06 */
                   TextView secs06 = (TextView) dialog.findViewById(R.id.secs06);
                   secs06.setText("20");

                   /** EJECICIO 07 */
                   TextView secs07 = (TextView) dialog.findViewById(R.id.secs07);
                   secs07.setText("20");

                   /** EJECICIO 08 */
                   TextView secs08 = (TextView) dialog.findViewById(R.id.secs08);
                   secs08.setText("20");

        // Rows 09 to 15 get no content in this workout and are collapsed below; rows 01 to 08 keep
        // the visibility the layout gives them.
        LinearLayout  layoutEjer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09),
                      layoutEjer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10),
                      layoutEjer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11),
                      layoutEjer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12),
                      layoutEjer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13),
                      layoutEjer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14),
                      layoutEjer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15),

                      layoutEjer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01),
                      layoutEjer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02),
                      layoutEjer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03),
                      layoutEjer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04),
                      layoutEjer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05),
                      layoutEjer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06),
                      layoutEjer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07),
                      layoutEjer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);

        // GONE removes a row from layout, unlike INVISIBLE, so the list leaves no blank space
        // after the eighth exercise.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The dialog is shown only after every row is filled and the extra rows are hidden, so it
        // first appears in its final state.
        dialog.show();
    }
}
