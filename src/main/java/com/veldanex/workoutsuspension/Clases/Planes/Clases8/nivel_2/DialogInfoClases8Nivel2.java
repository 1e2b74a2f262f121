/*
 * Builds and shows a one-off dialog listing the routine's exercises. Each of ten rows gets a name
 * string, an animated GIF loaded from assets under the same base name, and a fixed "40" seconds
 * label. The layout's five spare rows (11 to 15) are hidden. All work happens in the constructor,
 * so callers just call new and keep no reference. The close icon dismisses the dialog, and because
 * it is cancelable, back or an outside touch dismisses it too.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2;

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

public class DialogInfoClases8Nivel2 {

	/**
	 * The context must be able to host a dialog (Pause_15 passes itself), and it also supplies the
	 * asset manager for the GIFs. The window feature has to be requested before setContentView.
	 * Every findViewById must run after setContentView, because before that the dialog has no
	 * views to find.
	 */
	public DialogInfoClases8Nivel2(Context context) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// A transparent window background lets only the layout's own drawn content show, instead
		// of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);

		buttonCerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

			}
		});

		// Rows are paired by index: text0N, gif0N and secs0N describe the same exercise, so
		// changing one exercise means changing its string, its asset name below and its seconds
		// together. For example, row 10 shows R.string.z63 with z63.gif, and row 9 shows
		// R.string.z88 with z88.gif. These are the upcoming and previous exercises named in
		// Pause_15.
		TextView text01= dialog.findViewById(R.id.text01);
		text01.setText(R.string.z02);
		TextView text02= dialog.findViewById(R.id.text02);
		text02.setText(R.string.z15);
		TextView text03= dialog.findViewById(R.id.text03);
		text03.setText(R.string.z52);
		TextView text04= dialog.findViewById(R.id.text04);
		text04.setText(R.string.z44);
		TextView text05= dialog.findViewById(R.id.text05);
		text05.setText(R.string.z23);
		TextView text06= dialog.findViewById(R.id.text06);
		text06.setText(R.string.z38);
		TextView text07= dialog.findViewById(R.id.text07);
		text07.setText(R.string.z78);
		TextView text08= dialog.findViewById(R.id.text08);
		text08.setText(R.string.z93);
		TextView text09= dialog.findViewById(R.id.text09);
		text09.setText(R.string.z88);
		TextView text10= dialog.findViewById(R.id.text10);
		text10.setText(R.string.z63);

		// Each GIF is read fully into memory with IOUtils and handed to the view as bytes. If an
		// asset cannot be opened, the IOException is swallowed, that row's GIF stays blank and the
		// rest of the dialog still builds.
		GifImageView gif01= dialog.findViewById(R.id.gif01);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z02.gif"));
			gif01.setBytes(bytes);
			gif01.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif02= dialog.findViewById(R.id.gif02);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
			gif02.setBytes(bytes);
			gif02.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif03= dialog.findViewById(R.id.gif03);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z52.gif"));
			gif03.setBytes(bytes);
			gif03.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif04= dialog.findViewById(R.id.gif04);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z44.gif"));
			gif04.setBytes(bytes);
			gif04.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif05= dialog.findViewById(R.id.gif05);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
			gif05.setBytes(bytes);
			gif05.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif06= dialog.findViewById(R.id.gif06);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
			gif06.setBytes(bytes);
			gif06.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif07= dialog.findViewById(R.id.gif07);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z78.gif"));
			gif07.setBytes(bytes);
			gif07.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif08= dialog.findViewById(R.id.gif08);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z93.gif"));
			gif08.setBytes(bytes);
			gif08.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif09= dialog.findViewById(R.id.gif09);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z88.gif"));
			gif09.setBytes(bytes);
			gif09.startAnimation();
		} catch (IOException e) {
		}
		GifImageView gif10= dialog.findViewById(R.id.gif10);
		try {
			byte[] bytes = IOUtils.toByteArray(context.getAssets().open("z63.gif"));
			gif10.setBytes(bytes);
			gif10.startAnimation();
		} catch (IOException e) {
		}

		// Durations are literal text and are not read from any timer, so all ten rows show 40 and
		// each must be edited by hand.
		TextView secs01= dialog.findViewById(R.id.secs01);
		secs01.setText("40");
		TextView secs02= dialog.findViewById(R.id.secs02);
		secs02.setText("40");
		TextView secs03= dialog.findViewById(R.id.secs03);
		secs03.setText("40");
		TextView secs04= dialog.findViewById(R.id.secs04);
		secs04.setText("40");
		TextView secs05= dialog.findViewById(R.id.secs05);
		secs05.setText("40");
		TextView secs06= dialog.findViewById(R.id.secs06);
		secs06.setText("40");
		TextView secs07= dialog.findViewById(R.id.secs07);
		secs07.setText("40");
		TextView secs08= dialog.findViewById(R.id.secs08);
		secs08.setText("40");
		TextView secs09= dialog.findViewById(R.id.secs09);
		secs09.setText("40");
		TextView secs10= dialog.findViewById(R.id.secs10);
		secs10.setText("40");

		// The shared layout offers fifteen rows and this routine uses ten. Rows 11 to 15 are set
		// GONE, which also removes their space rather than leaving blank gaps.
		LinearLayout layoutEjer01= dialog.findViewById(R.id.layoutEjer01);
		LinearLayout layoutEjer02= dialog.findViewById(R.id.layoutEjer02);
		LinearLayout layoutEjer03= dialog.findViewById(R.id.layoutEjer03);
		LinearLayout layoutEjer04= dialog.findViewById(R.id.layoutEjer04);
		LinearLayout layoutEjer05= dialog.findViewById(R.id.layoutEjer05);
		LinearLayout layoutEjer06= dialog.findViewById(R.id.layoutEjer06);
		LinearLayout layoutEjer07= dialog.findViewById(R.id.layoutEjer07);
		LinearLayout layoutEjer08= dialog.findViewById(R.id.layoutEjer08);
		LinearLayout layoutEjer09= dialog.findViewById(R.id.layoutEjer09);
		LinearLayout layoutEjer10= dialog.findViewById(R.id.layoutEjer10);
		LinearLayout layoutEjer11= dialog.findViewById(R.id.layoutEjer11);
		LinearLayout layoutEjer12= dialog.findViewById(R.id.layoutEjer12);
		LinearLayout layoutEjer13= dialog.findViewById(R.id.layoutEjer13);
		LinearLayout layoutEjer14= dialog.findViewById(R.id.layoutEjer14);
		LinearLayout layoutEjer15= dialog.findViewById(R.id.layoutEjer15);

		layoutEjer11.setVisibility(View.GONE);
		layoutEjer12.setVisibility(View.GONE);
		layoutEjer13.setVisibility(View.GONE);
		layoutEjer14.setVisibility(View.GONE);
		layoutEjer15.setVisibility(View.GONE);

		// The dialog is shown only after every row is filled and the spare rows are hidden.
		dialog.show();
	}

}
