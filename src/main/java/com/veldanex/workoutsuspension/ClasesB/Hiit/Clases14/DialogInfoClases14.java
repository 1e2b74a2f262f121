/*
 * Builds and shows a dialog listing the ten exercises of one workout. All the work happens in the
 * constructor, which creates a title-less, cancelable dialog from a shared layout. It fills each
 * of the first ten rows with a name string, an animated GIF read from the app's assets, and a
 * fixed "35" in the row's secs field, then hides the unused rows. No state outlives the
 * constructor, and the close image dismisses the dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Callers only construct an instance. The dialog is already on screen when the constructor
 * returns, and no field keeps a reference to it.
 */
public class DialogInfoClases14 {

	/**
	 * contxt serves both as the dialog's context and as the source of the AssetManager, so every
	 * GIF below is read from this context's assets.
	 */
	public DialogInfoClases14(Context contxt) {
		final Dialog dialog = new Dialog(contxt);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own shapes are drawn
		// around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The findViewById calls below return views only because the content view is set here
		// first. Each cast assumes the layout declares that id with that view type.
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		// Besides this image, setCancelable(true) also lets the back key dismiss the dialog.
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

		buttonCerrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Row N pairs textN, gifN and secsN. Each name resource matches the GIF asset of the same
		// name, for example trx_25 with "trx_25.gif", so reordering an exercise means changing its
		// string, its asset and its row together.
		TextView mNametext01 = (TextView) dialog.findViewById(R.id.text01);
		mNametext01.setText(R.string.trx_25);
		TextView mNametext02 = (TextView) dialog.findViewById(R.id.text02);
		mNametext02.setText(R.string.trx_26);
		TextView mNametext03 = (TextView) dialog.findViewById(R.id.text03);
		mNametext03.setText(R.string.trx_21);
		TextView mNametext04 = (TextView) dialog.findViewById(R.id.text04);
		mNametext04.setText(R.string.trx_07);
		TextView mNametext05 = (TextView) dialog.findViewById(R.id.text05);
		mNametext05.setText(R.string.trx_17);
		TextView mNametext06 = (TextView) dialog.findViewById(R.id.text06);
		mNametext06.setText(R.string.trx_12);
		TextView mNametext07 = (TextView) dialog.findViewById(R.id.text07);
		mNametext07.setText(R.string.trx_06);
		TextView mNametext08 = (TextView) dialog.findViewById(R.id.text08);
		mNametext08.setText(R.string.trx_13);
		TextView mNametext09 = (TextView) dialog.findViewById(R.id.text09);
		mNametext09.setText(R.string.trx_03);
		TextView mNametext10 = (TextView) dialog.findViewById(R.id.text10);
		mNametext10.setText(R.string.trx_15);

		// One AssetManager is opened once and used for all ten GIF reads.
		AssetManager assetManager = contxt.getAssets();
		GifImageView gifImageView01 = (GifImageView) dialog.findViewById(R.id.gif01);
		// IOUtils.toByteArray reads the whole asset into memory before GifImageView decodes it. If
		// the asset is missing or unreadable, the empty catch leaves that row without an image,
		// and the remaining rows still load.
		try {
			byte[] bytes01 = IOUtils.toByteArray(assetManager.open("trx_25.gif"));
			gifImageView01.setBytes(bytes01);
			// Playback starts as soon as the bytes are set, so the GIF is already animating when
			// the dialog appears.
			gifImageView01.startAnimation();
		} catch (IOException ex) {
		}
		// Same pattern as row one: a failure here affects only this row.
		GifImageView gifImageView02 = (GifImageView) dialog.findViewById(R.id.gif02);
		try {
			byte[] bytes02 = IOUtils.toByteArray(assetManager.open("trx_26.gif"));
			gifImageView02.setBytes(bytes02);
			gifImageView02.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView03 = (GifImageView) dialog.findViewById(R.id.gif03);
		try {
			byte[] bytes03 = IOUtils.toByteArray(assetManager.open("trx_21.gif"));
			gifImageView03.setBytes(bytes03);
			gifImageView03.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView04 = (GifImageView) dialog.findViewById(R.id.gif04);
		try {
			byte[] bytes04 = IOUtils.toByteArray(assetManager.open("trx_07.gif"));
			gifImageView04.setBytes(bytes04);
			gifImageView04.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView05 = (GifImageView) dialog.findViewById(R.id.gif05);
		try {
			byte[] bytes05 = IOUtils.toByteArray(assetManager.open("trx_17.gif"));
			gifImageView05.setBytes(bytes05);
			gifImageView05.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView06 = (GifImageView) dialog.findViewById(R.id.gif06);
		try {
			byte[] bytes06 = IOUtils.toByteArray(assetManager.open("trx_12.gif"));
			gifImageView06.setBytes(bytes06);
			gifImageView06.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView07 = (GifImageView) dialog.findViewById(R.id.gif07);
		try {
			byte[] bytes07 = IOUtils.toByteArray(assetManager.open("trx_06.gif"));
			gifImageView07.setBytes(bytes07);
			gifImageView07.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView08 = (GifImageView) dialog.findViewById(R.id.gif08);
		try {
			byte[] bytes08 = IOUtils.toByteArray(assetManager.open("trx_13.gif"));
			gifImageView08.setBytes(bytes08);
			gifImageView08.startAnimation();
		} catch (IOException ex) {
		}
		GifImageView gifImageView09 = (GifImageView) dialog.findViewById(R.id.gif09);
		try {
			byte[] bytes09 = IOUtils.toByteArray(assetManager.open("trx_03.gif"));
			gifImageView09.setBytes(bytes09);
			gifImageView09.startAnimation();
		} catch (IOException ex) {
		}
		// The tenth row is the last one filled; the hidden rows below never receive a GIF.
		GifImageView gifImageView10 = (GifImageView) dialog.findViewById(R.id.gif10);
		try {
			byte[] bytes10 = IOUtils.toByteArray(assetManager.open("trx_15.gif"));
			gifImageView10.setBytes(bytes10);
			gifImageView10.startAnimation();
		} catch (IOException ex) {
		}

		// Every filled row shows the same literal "35" rather than a per-exercise value, so
		// changing one row's number means editing its own setText call.
		TextView mSecstext01 = (TextView) dialog.findViewById(R.id.secs01);
		mSecstext01.setText("35");
		TextView mSecstext02 = (TextView) dialog.findViewById(R.id.secs02);
		mSecstext02.setText("35");
		TextView mSecstext03 = (TextView) dialog.findViewById(R.id.secs03);
		mSecstext03.setText("35");
		TextView mSecstext04 = (TextView) dialog.findViewById(R.id.secs04);
		mSecstext04.setText("35");
		TextView mSecstext05 = (TextView) dialog.findViewById(R.id.secs05);
		mSecstext05.setText("35");
		TextView mSecstext06 = (TextView) dialog.findViewById(R.id.secs06);
		mSecstext06.setText("35");
		TextView mSecstext07 = (TextView) dialog.findViewById(R.id.secs07);
		mSecstext07.setText("35");
		TextView mSecstext08 = (TextView) dialog.findViewById(R.id.secs08);
		mSecstext08.setText("35");
		TextView mSecstext09 = (TextView) dialog.findViewById(R.id.secs09);
		mSecstext09.setText("35");
		TextView mSecstext10 = (TextView) dialog.findViewById(R.id.secs10);
		mSecstext10.setText("35");

		// The shared layout has fifteen exercise rows; this class uses ten, so rows eleven to
		// fifteen are hidden.
		LinearLayout ejer01 = (LinearLayout) dialog.findViewById(R.id.layoutEjer01);
		LinearLayout ejer02 = (LinearLayout) dialog.findViewById(R.id.layoutEjer02);
		LinearLayout ejer03 = (LinearLayout) dialog.findViewById(R.id.layoutEjer03);
		LinearLayout ejer04 = (LinearLayout) dialog.findViewById(R.id.layoutEjer04);
		LinearLayout ejer05 = (LinearLayout) dialog.findViewById(R.id.layoutEjer05);
		LinearLayout ejer06 = (LinearLayout) dialog.findViewById(R.id.layoutEjer06);
		LinearLayout ejer07 = (LinearLayout) dialog.findViewById(R.id.layoutEjer07);
		LinearLayout ejer08 = (LinearLayout) dialog.findViewById(R.id.layoutEjer08);
		LinearLayout ejer09 = (LinearLayout) dialog.findViewById(R.id.layoutEjer09);
		LinearLayout ejer10 = (LinearLayout) dialog.findViewById(R.id.layoutEjer10);
		LinearLayout ejer11 = (LinearLayout) dialog.findViewById(R.id.layoutEjer11);
		LinearLayout ejer12 = (LinearLayout) dialog.findViewById(R.id.layoutEjer12);
		LinearLayout ejer13 = (LinearLayout) dialog.findViewById(R.id.layoutEjer13);
		LinearLayout ejer14 = (LinearLayout) dialog.findViewById(R.id.layoutEjer14);
		LinearLayout ejer15 = (LinearLayout) dialog.findViewById(R.id.layoutEjer15);

		// Rows eleven to fifteen are hidden, so adding or removing an exercise means revisiting
		// both the filled rows and this list.
		ejer15.setVisibility(View.GONE);
		// GONE, unlike INVISIBLE, also removes the row's space, so the dialog shrinks to the ten
		// filled rows.
		ejer11.setVisibility(View.GONE);
		ejer12.setVisibility(View.GONE);
		ejer13.setVisibility(View.GONE);
		ejer14.setVisibility(View.GONE);

		// The dialog is shown only after every view is filled, so it never appears half-populated.
		dialog.show();
	}
}
