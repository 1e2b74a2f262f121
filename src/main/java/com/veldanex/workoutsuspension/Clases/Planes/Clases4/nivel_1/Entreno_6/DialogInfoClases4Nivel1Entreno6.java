/*
 * Builds and shows a cancelable info dialog as a side effect of construction. The dialog lists
 * fifteen exercises, each as a row with a name from string resources, a looping animation read
 * from the matching GIF in the app assets, and a fixed seconds value of 40. The constructor fills
 * every row before calling show. The only state kept is the Dialog captured by the close button's
 * listener, so callers just write new DialogInfoClases4Nivel1Entreno6(context) and drop the
 * result. Pause_10 opens it from its info button after pausing its own countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClases4Nivel1Entreno6 {

    /**
     * The context has to be one that can host a dialog, such as an Activity, and its getAssets is
     * where every GIF below is read from.
     */
    public DialogInfoClases4Nivel1Entreno6(Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because window features
        // can't change once content has been added; dropping the title leaves the whole dialog
        // area to the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the back key close the dialog as well as the close image.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every id looked up below (buttonCerrar, text01 to text15, gif01 to gif15, secs01 to
        // secs15) must exist in this layout; findViewById would return null otherwise and the next
        // call on it would throw.
        dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

        // The listener dismisses through the final dialog reference it captured; nothing else
        // keeps hold of the dialog.
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows follow one fixed order that the GIF and seconds blocks repeat, so text N, gif N and
        // secs N describe the same exercise; row 9 is z32 and row 10 is z64, the two names
        // Pause_10 uses for its previous and next exercise.
        TextView text1 = (TextView) dialog.findViewById(R.id.text01);
        text1.setText(R.string.z11);
        TextView text2 = (TextView) dialog.findViewById(R.id.text02);
        text2.setText(R.string.z15);
        TextView text3 = (TextView) dialog.findViewById(R.id.text03);
        text3.setText(R.string.z78);
        TextView text4 = (TextView) dialog.findViewById(R.id.text04);
        text4.setText(R.string.z01);
        TextView text5 = (TextView) dialog.findViewById(R.id.text05);
        text5.setText(R.string.z38);
        TextView text6 = (TextView) dialog.findViewById(R.id.text06);
        text6.setText(R.string.z73);
        TextView text7 = (TextView) dialog.findViewById(R.id.text07);
        text7.setText(R.string.z102);
        TextView text8 = (TextView) dialog.findViewById(R.id.text08);
        text8.setText(R.string.z37);
        TextView text9 = (TextView) dialog.findViewById(R.id.text09);
        text9.setText(R.string.z32);
        TextView text10 = (TextView) dialog.findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView) dialog.findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView) dialog.findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView) dialog.findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView) dialog.findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView) dialog.findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // Each GIF block has its own try, so an asset that is missing or can't be read leaves only
        // that view without an animation while the remaining rows still load.
        GifImageView gif1 = dialog.findViewById(R.id.gif01);
        try{
            // The asset name matches the string key of the same row, for example R.string.z78 with
            // "z78.gif"; renaming one without the other leaves that row without an animation.
            InputStream llgif = context.getAssets().open("z11.gif");
            // The whole asset is read into memory as one byte array, handed to the view, and only
            // then is the animation started.
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif1.setBytes(bytes);
            gif1.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif2 = dialog.findViewById(R.id.gif02);
        try{
            InputStream llgif = context.getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif2.setBytes(bytes);
            gif2.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif3 = dialog.findViewById(R.id.gif03);
        try{
            InputStream llgif = context.getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif3.setBytes(bytes);
            gif3.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif4 = dialog.findViewById(R.id.gif04);
        try{
            InputStream llgif = context.getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif4.setBytes(bytes);
            gif4.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif5 = dialog.findViewById(R.id.gif05);
        try{
            InputStream llgif = context.getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif5.setBytes(bytes);
            gif5.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif6 = dialog.findViewById(R.id.gif06);
        try{
            InputStream llgif = context.getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif6.setBytes(bytes);
            gif6.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif7 = dialog.findViewById(R.id.gif07);
        try{
            // z102 is the only three-digit key in the list, yet its asset name follows the same
            // key plus ".gif" rule as the others.
            InputStream llgif = context.getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif7.setBytes(bytes);
            gif7.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif8 = dialog.findViewById(R.id.gif08);
        try{
            InputStream llgif = context.getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif8.setBytes(bytes);
            gif8.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif9 = dialog.findViewById(R.id.gif09);
        try{
            InputStream llgif = context.getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif9.setBytes(bytes);
            gif9.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif10 = dialog.findViewById(R.id.gif10);
        try{
            InputStream llgif = context.getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif11 = dialog.findViewById(R.id.gif11);
        try{
            InputStream llgif = context.getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif12 = dialog.findViewById(R.id.gif12);
        try{
            InputStream llgif = context.getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif13 = dialog.findViewById(R.id.gif13);
        try{
            InputStream llgif = context.getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif14 = dialog.findViewById(R.id.gif14);
        try{
            InputStream llgif = context.getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        }
        catch (IOException ex){

        }
        GifImageView gif15 = dialog.findViewById(R.id.gif15);
        try{
            // gif15 with z75 closes the list; another row would need new ids in the layout as well
            // as its own text, gif and secs blocks here.
            InputStream llgif = context.getAssets().open("z75.gif");
            byte[] bytes = IOUtils.toByteArray(llgif);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        }
        catch (IOException ex){

        }

        // Every row shows the literal "40", the same number of seconds Pause_10 parses as its
        // countdown length; here it is display text only and is never read back.
        TextView secs1 = (TextView) dialog.findViewById(R.id.secs01);
        secs1.setText("40");
        TextView secs2 = (TextView) dialog.findViewById(R.id.secs02);
        secs2.setText("40");
        TextView secs3 = (TextView) dialog.findViewById(R.id.secs03);
        secs3.setText("40");
        TextView secs4 = (TextView) dialog.findViewById(R.id.secs04);
        secs4.setText("40");
        TextView secs5 = (TextView) dialog.findViewById(R.id.secs05);
        secs5.setText("40");
        TextView secs6 = (TextView) dialog.findViewById(R.id.secs06);
        secs6.setText("40");
        TextView secs7 = (TextView) dialog.findViewById(R.id.secs07);
        secs7.setText("40");
        TextView secs8 = (TextView) dialog.findViewById(R.id.secs08);
        secs8.setText("40");
        TextView secs9 = (TextView) dialog.findViewById(R.id.secs09);
        secs9.setText("40");
        TextView secs10 = (TextView) dialog.findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) dialog.findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) dialog.findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) dialog.findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) dialog.findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) dialog.findViewById(R.id.secs15);
        secs15.setText("40");

        // show comes last so the dialog first appears with all texts and animations set, and a
        // failed GIF doesn't stop it because its IOException is caught above.
        dialog.show();
    }
}
