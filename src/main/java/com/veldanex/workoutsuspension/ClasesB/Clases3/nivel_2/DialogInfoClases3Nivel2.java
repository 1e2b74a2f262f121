/*
 * Builds and shows a title-less, dismissible dialog that lists the eight exercises of this
 * routine. Each row pairs a string resource with an animated GIF read from assets and a fixed
 * seconds label. All the work happens in the constructor, in this order: inflate the layout, wire
 * the close icon, fill rows one to eight, hide rows nine to fifteen, then show. Callers only
 * construct it and may drop the reference, as Pause_15 does.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2;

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
 * The class has no fields and no other methods, so every construction opens a separate dialog;
 * tapping the info icon twice shows two dialogs.
 */
public class DialogInfoClases3Nivel2 {
	
	   public DialogInfoClases3Nivel2(final Context context) {
		// Showing a Dialog needs a context that can host a window, such as the Activity that
		// Pause_15 passes in.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The content view must be set before any findViewById call, because every view below
		// comes from this layout; otherwise the lookups return null and the setText calls throw.
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		ImageView buttonCerrar;
		buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		
		// The close icon only dismisses. setCancelable(true) also lets the back key close the
		// dialog.
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		// Rows follow text01 to text08, and each row's text matches the GIF asset loaded below
		// under the same name; for example, row one pairs trx_11 with trx_11.gif.
		TextView txt = (TextView) dialog.findViewById(R.id.text01);
		txt.setText(R.string.trx_11);
		TextView txt2 = (TextView) dialog.findViewById(R.id.text02);
		txt2.setText(R.string.trx_15);
		TextView txt3 = (TextView) dialog.findViewById(R.id.text03);
		txt3.setText(R.string.trx_02);
		TextView txt4 = (TextView) dialog.findViewById(R.id.text04);
		txt4.setText(R.string.trx_01);
		TextView txt5 = (TextView) dialog.findViewById(R.id.text05);
		txt5.setText(R.string.trx_03);
		TextView txt6 = (TextView) dialog.findViewById(R.id.text06);
		txt6.setText(R.string.trx_04);
		TextView txt7 = (TextView) dialog.findViewById(R.id.text07);
		txt7.setText(R.string.trx_05);
		TextView txt8 = (TextView) dialog.findViewById(R.id.text08);
		txt8.setText(R.string.trx_06);

		final GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif01);
		final GifImageView gifImageView2 = (GifImageView) dialog.findViewById(R.id.gif02);
		final GifImageView gifImageView3 = (GifImageView) dialog.findViewById(R.id.gif03);
		final GifImageView gifImageView4 = (GifImageView) dialog.findViewById(R.id.gif04);
		final GifImageView gifImageView5 = (GifImageView) dialog.findViewById(R.id.gif05);
		final GifImageView gifImageView6 = (GifImageView) dialog.findViewById(R.id.gif06);
		final GifImageView gifImageView7 = (GifImageView) dialog.findViewById(R.id.gif07);
		final GifImageView gifImageView8 = (GifImageView) dialog.findViewById(R.id.gif08);

		// Each GIF has its own try block, so a missing or unreadable asset leaves only that view
		// blank while the rest still load. Each file is read fully into memory with IOUtils before
		// the view gets the bytes.
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_11.gif"));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_15.gif"));
			gifImageView2.setBytes(bytes);
			gifImageView2.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_02.gif"));
			gifImageView3.setBytes(bytes);
			gifImageView3.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_01.gif"));
			gifImageView4.setBytes(bytes);
			gifImageView4.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_03.gif"));
			gifImageView5.setBytes(bytes);
			gifImageView5.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_04.gif"));
			gifImageView6.setBytes(bytes);
			gifImageView6.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_05.gif"));
			gifImageView7.setBytes(bytes);
			gifImageView7.startAnimation();
		} catch (IOException e) {
		}
		try {
			final byte[] bytes = IOUtils.toByteArray(context.getAssets().open("trx_06.gif"));
			gifImageView8.setBytes(bytes);
			gifImageView8.startAnimation();
		} catch (IOException e) {
		}

		// Every row shows the literal 35 as its seconds label. It is plain text, not linked to the
		// 25-second countdown in Pause_15.
		final TextView sec1 = (TextView) dialog.findViewById(R.id.secs01);
		sec1.setText("35");
		final TextView sec2 = (TextView) dialog.findViewById(R.id.secs02);
		sec2.setText("35");
		final TextView sec3 = (TextView) dialog.findViewById(R.id.secs03);
		sec3.setText("35");
		final TextView sec4 = (TextView) dialog.findViewById(R.id.secs04);
		sec4.setText("35");
		final TextView sec5 = (TextView) dialog.findViewById(R.id.secs05);
		sec5.setText("35");
		final TextView sec6 = (TextView) dialog.findViewById(R.id.secs06);
		sec6.setText("35");
		final TextView sec7 = (TextView) dialog.findViewById(R.id.secs07);
		sec7.setText("35");
		final TextView sec8 = (TextView) dialog.findViewById(R.id.secs08);
		sec8.setText("35");
		
		// The shared layout holds fifteen exercise rows and this routine uses eight. ly8 to ly14
		// (rows nine to fifteen) are set GONE, which also removes their space; ly0 to ly7 are
		// looked up but left as laid out.
		LinearLayout ly0 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
		LinearLayout ly1 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
		LinearLayout ly2 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
		LinearLayout ly3 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
		LinearLayout ly4 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
		LinearLayout ly5 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
		LinearLayout ly6 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
		LinearLayout ly7 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
		LinearLayout ly8 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
		LinearLayout ly9 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
		LinearLayout ly10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
		LinearLayout ly11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
		LinearLayout ly12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
		LinearLayout ly13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
		LinearLayout ly14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);
		ly8.setVisibility(View.GONE);
		ly9.setVisibility(View.GONE);
		ly10.setVisibility(View.GONE);
		ly11.setVisibility(View.GONE);
		ly12.setVisibility(View.GONE);
		ly13.setVisibility(View.GONE);
		ly14.setVisibility(View.GONE);

		// show runs last, so the dialog appears with every row already filled in.
		dialog.show();
	}
}
