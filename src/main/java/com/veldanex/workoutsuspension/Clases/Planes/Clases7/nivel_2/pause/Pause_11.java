/*
 * Runs a 60-second rest countdown before the next exercise of a workout, with an animated preview
 * of that exercise read from the app's assets. One CountDownTimer at a time drives the on-screen
 * seconds and progress bar. The fields isPaused, isCanceled and timeRemaining are shared between
 * that timer and the click handlers: pausing stops the timer at its next tick, continuing starts a
 * fresh timer from timeRemaining, and skip or exit stop it for good. When a timer finishes
 * unpaused, it can whistle and speak the exercise name, then opens MainActivity11 and finishes
 * this activity and those below it with the same affinity. A banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

	/**
	 * Holds the user settings. The keys "pito" and "voz" gate the whistle and the spoken cues, and
	 * both default to on when absent.
	 */
	private SharedPreferences sharedPref;

	/**
	 * ejercicio0Name is spoken when the left arrow goes back to MainActivity10. ejercicioName
	 * names the upcoming exercise and is spoken on the way to MainActivity11.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private GifImageView gifImageView;

	/* Anuncio */
	private AdView mBottomBanner;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	/**
	 * Countdown length in seconds. Both the timers and the progress formula read it, so it must be
	 * set before the first timer is built.
	 */
	private int duration;

	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;

	/**
	 * isPaused makes the current timer cancel itself at its next tick and blocks its finish. The
	 * continue button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by left, right and exit, so no later tick or finish navigates a second time.
	 */
	private boolean isCanceled = false;

	/**
	 * Milliseconds left as of the last tick that ran unpaused. The continue button starts its
	 * replacement timer from this value.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Opening the info dialog only pauses. The countdown resumes only through the continue
		// button.
		ImageView InfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
		InfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases7Nivel2(Pause_11.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z63);
		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo = "Gd_n6VHpwJQ";

		// These final copies let the anonymous info listener pass the same values to
		// DetailActivityClases.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		TextView Titulo = findViewById(R.id.titulo);
		Titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// The whole GIF asset is read into memory and handed to the view as bytes. If the asset
		// cannot be opened, the view gets no bytes and onCreate carries on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		ImageView Ejer = findViewById(R.id.ejer11);
		Ejer.setImageResource(R.drawable.ic_ejercicios);
		int colorid = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
		// SRC_IN keeps the icon's shape and replaces its colour with red.
		Ejer.setColorFilter(colorid, PorterDuff.Mode.SRC_IN);

		ImageView Img = findViewById(R.id.image);
		Img.setImageResource(R.drawable.clases_07);

		LinearLayout Info = findViewById(R.id.info);
		Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		/* Anuncio */
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// This must come after the findViewById above, because setUpBottomBanner uses
		// mBottomBanner.
		setUpBottomBanner();

		final TextView text = findViewById(R.id.textPausa);
		text.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Gives 60 seconds, so the first timer runs for 60 * 1000 = 60000 ms.
		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar draws from the opposite side while its value falls
		// toward 0.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		//// Conteo

		final long timeMillis = (duration * 1000);

		// Ticks every 100 ms. A tick that sees isPaused or isCanceled cancels the timer instead of
		// updating the screen, which is how pause, skip and exit stop it.
		countDownTimer = new CountDownTimer(timeMillis, 100) {
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {

					// Whole seconds by integer division: 4999 ms left shows 4.
					textView.setText("" + millisUntilFinished / 1000);

					// ms / (60 * 10) = ms / 600, a percentage: 60000 ms gives 100, 30000 gives 50,
					// and 599 gives 0.
					int progress = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(progress);

					// Saved only while the timer is running, so after a pause it holds the time
					// left at the last live tick.
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
			    // Stops a paused or skipped countdown from navigating, so MainActivity11 is opened
			    // only from a running countdown.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String thingToSpeak = ejercicioName;
					ttsManager.initQueue(thingToSpeak);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_11.this, MainActivity11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();

			}
		}.start();

		ImageView Close = findViewById(R.id.buttonClose);
		Close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Shows the exit dialog and pauses. Closing the dialog any way other than exit
				// leaves the countdown paused.
				new DialogCerrarRutina(Pause_11.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView Share = findViewById(R.id.buttonShare);
		Share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Pauses before handing a plain-text ACTION_SEND to the system chooser.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String thingToSpeak = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(thingToSpeak);
				}

				gifImageView.startAnimation();
				// Both flags are cleared so that the new timer's ticks and finish take effect.
				isPaused = false;
				isCanceled = false;

				// isPaused has just been cleared, so an old timer that had not ticked since the
				// pause would carry on. Cancelling it here stops that.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {

							textView.setText("" + millisUntilFinished / 1000);

							// This still divides by the full duration, so after a resume at 30000
							// ms the bar continues from 50 instead of restarting at 100.
							int progress = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
					    if (isPaused || isCanceled) return;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String thingToSpeak = ejercicioName;
    						ttsManager.initQueue(thingToSpeak);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_11.this, MainActivity11.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();

					}
				}.start();

			}

		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The running timer cancels itself on its next tick, and timeRemaining keeps the
				// last ticked value for the continue button.
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String thingToSpeak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(thingToSpeak);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sets isCanceled as well as isPaused, so the running timer stops and its finish
				// cannot open MainActivity11 after this jump back.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String thingToSpeak = ejercicio0Name;
					ttsManager.initQueue(thingToSpeak);
				}
				Intent intent = new Intent(Pause_11.this, MainActivity10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Only this activity finishes here, unlike the timer's finishAffinity path.
				finish();

			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Skips the rest at once. The flags keep the timer from opening MainActivity11 a
				// second time.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String thingToSpeak = ejercicioName;
					ttsManager.initQueue(thingToSpeak);
				}
				Intent intent = new Intent(Pause_11.this, MainActivity11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the animation each time the screen becomes visible. onStop stops it again.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly. It opens the exit dialog and pauses the countdown.
		new DialogCerrarRutina(Pause_11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the dialog inside its constructor. Every call site discards the instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			// Feature 1 is Window.FEATURE_NO_TITLE. Colour 0 has zero alpha, so the window
			// background is transparent and only the layout's own shape shows.
			dialog.requestWindowFeature(1);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			// Close and continue only dismiss. The countdown stays paused until the screen's
			// continue button is pressed.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before finishing, so a pending tick or finish cannot open MainActivity11
					// after leaving for Clase7ActivityNivel_2.
					isCanceled = true;
					dialog.dismiss();
					finish();
					Intent home = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
					startActivity(home);
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Loads a banner request that marks DEVICE_ID as a test device. Both listener callbacks are
	 * empty.
	 */
	private void setUpBottomBanner() {
		// Create an ad request. Check your logcat output for the hashed device ID
		// to get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Start loading the ad in the background.
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops any tick or finish from running against a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
