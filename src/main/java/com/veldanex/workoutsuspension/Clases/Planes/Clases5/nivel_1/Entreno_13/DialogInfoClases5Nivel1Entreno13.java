/*
 * Builds and shows a modal info dialog that previews the ten exercises of this workout. Each row
 * pairs a string resource title with a looping GIF loaded from the assets folder under the same
 * key, plus a fixed 40-second duration. All work happens inside the constructor, so creating an
 * instance is the whole API: callers keep no reference, and the dialog lives until it is
 * dismissed. The shared layout has fifteen exercise rows, and the last five are hidden so that
 * only the ten filled rows appear.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13;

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
 * Holds no fields; its only work is the side effect of its constructor.
 */
public class DialogInfoClases5Nivel1Entreno13 {

	public DialogInfoClases5Nivel1Entreno13(final Context context) {

		// The order of the next steps matters. The no-title feature has to be requested before
		// setContentView adds content, and every findViewById below returns null until the content
		// view is set.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelable, so Back or a touch outside the dialog also dismisses it, in addition to the
		// close icon.
		dialog.setCancelable(true);
		// A transparent window background lets the layout's own shape and margins show instead of
		// the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.cuadro_dialogo_clases_no_equip);

		ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Text slot N and GIF slot N must name the same exercise. For example, slot 7 shows string
		// z102 and plays z102.gif, so reordering one list without the other mismatches the rows.
		TextView text01 = dialog.findViewById(R.id.text01);
		text01.setText(R.string.z11);

		TextView text02 = dialog.findViewById(R.id.text02);
		text02.setText(R.string.z15);

		TextView text03 = dialog.findViewById(R.id.text03);
		text03.setText(R.string.z23);

		TextView text04 = dialog.findViewById(R.id.text04);
		text04.setText(R.string.z59);

		TextView text05 = dialog.findViewById(R.id.text05);
		text05.setText(R.string.z38);

		TextView text06 = dialog.findViewById(R.id.text06);
		text06.setText(R.string.z28);

		TextView text07 = dialog.findViewById(R.id.text07);
		text07.setText(R.string.z102);

		TextView text08 = dialog.findViewById(R.id.text08);
		text08.setText(R.string.z37);

		TextView text09 = dialog.findViewById(R.id.text09);
		text09.setText(R.string.z89);

		TextView text10 = dialog.findViewById(R.id.text10);
		text10.setText(R.string.z55);

		// Each GIF is read fully into memory and handed to the view as bytes. If an asset is
		// missing, the IOException is swallowed and that row shows no animation while the other
		// rows still play.
		GifImageView gif01 = dialog.findViewById(R.id.gif01);
		try {
			byte[] bytes01 = IOUtils.toByteArray(context.getAssets().open("z11.gif"));
			gif01.setBytes(bytes01);
			gif01.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif02 = dialog.findViewById(R.id.gif02);
		try {
			byte[] bytes02 = IOUtils.toByteArray(context.getAssets().open("z15.gif"));
			gif02.setBytes(bytes02);
			gif02.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif03 = dialog.findViewById(R.id.gif03);
		try {
			byte[] bytes03 = IOUtils.toByteArray(context.getAssets().open("z23.gif"));
			gif03.setBytes(bytes03);
			gif03.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif04 = dialog.findViewById(R.id.gif04);
		try {
			byte[] bytes04 = IOUtils.toByteArray(context.getAssets().open("z59.gif"));
			gif04.setBytes(bytes04);
			gif04.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif05 = dialog.findViewById(R.id.gif05);
		try {
			byte[] bytes05 = IOUtils.toByteArray(context.getAssets().open("z38.gif"));
			gif05.setBytes(bytes05);
			gif05.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif06 = dialog.findViewById(R.id.gif06);
		try {
			byte[] bytes06 = IOUtils.toByteArray(context.getAssets().open("z28.gif"));
			gif06.setBytes(bytes06);
			gif06.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif07 = dialog.findViewById(R.id.gif07);
		try {
			byte[] bytes07 = IOUtils.toByteArray(context.getAssets().open("z102.gif"));
			gif07.setBytes(bytes07);
			gif07.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif08 = dialog.findViewById(R.id.gif08);
		try {
			byte[] bytes08 = IOUtils.toByteArray(context.getAssets().open("z37.gif"));
			gif08.setBytes(bytes08);
			gif08.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif09 = dialog.findViewById(R.id.gif09);
		try {
			byte[] bytes09 = IOUtils.toByteArray(context.getAssets().open("z89.gif"));
			gif09.setBytes(bytes09);
			gif09.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif10 = dialog.findViewById(R.id.gif10);
		try {
			byte[] bytes10 = IOUtils.toByteArray(context.getAssets().open("z55.gif"));
			gif10.setBytes(bytes10);
			gif10.startAnimation();
		} catch (IOException ignore) {
		}

		// Durations are literal strings rather than computed values; each matches the 40 seconds
		// that Pause_15 counts down.
		TextView secs01 = dialog.findViewById(R.id.secs01);
		secs01.setText("40");

		TextView secs02 = dialog.findViewById(R.id.secs02);
		secs02.setText("40");

		TextView secs03 = dialog.findViewById(R.id.secs03);
		secs03.setText("40");

		TextView secs04 = dialog.findViewById(R.id.secs04);
		secs04.setText("40");

		TextView secs05 = dialog.findViewById(R.id.secs05);
		secs05.setText("40");

		TextView secs06 = dialog.findViewById(R.id.secs06);
		secs06.setText("40");

		TextView secs07 = dialog.findViewById(R.id.secs07);
		secs07.setText("40");

		TextView secs08 = dialog.findViewById(R.id.secs08);
		secs08.setText("40");

		TextView secs09 = dialog.findViewById(R.id.secs09);
		secs09.setText("40");

		TextView secs10 = dialog.findViewById(R.id.secs10);
		secs10.setText("40");

		// Rows 1 to 10 are looked up but left as the layout declares them; only rows 11 to 15 are
		// changed.
		LinearLayout ejer01 =  dialog.findViewById(R.id.layoutEjer01);
		LinearLayout ejer02 =  dialog.findViewById(R.id.layoutEjer02);
		LinearLayout ejer03 =  dialog.findViewById(R.id.layoutEjer03);
		LinearLayout ejer04 =  dialog.findViewById(R.id.layoutEjer04);
		LinearLayout ejer05 =  dialog.findViewById(R.id.layoutEjer05);
		LinearLayout ejer06 =  dialog.findViewById(R.id.layoutEjer06);
		LinearLayout ejer07 =  dialog.findViewById(R.id.layoutEjer07);
		LinearLayout ejer08 =  dialog.findViewById(R.id.layoutEjer08);
		LinearLayout ejer09 =  dialog.findViewById(R.id.layoutEjer09);
		LinearLayout ejer10 =  dialog.findViewById(R.id.layoutEjer10);
		LinearLayout ejer11 =  dialog.findViewById(R.id.layoutEjer11);
		LinearLayout ejer12 =  dialog.findViewById(R.id.layoutEjer12);
		LinearLayout ejer13 =  dialog.findViewById(R.id.layoutEjer13);
		LinearLayout ejer14 =  dialog.findViewById(R.id.layoutEjer14);
		LinearLayout ejer15 =  dialog.findViewById(R.id.layoutEjer15);

		ejer11.setVisibility(View.GONE);
		ejer12.setVisibility(View.GONE);
		ejer13.setVisibility(View.GONE);
		ejer14.setVisibility(View.GONE);
		ejer15.setVisibility(View.GONE);
		
		// Shown last, so the dialog appears already populated and with its animations running.
		dialog.show();

	}

}
