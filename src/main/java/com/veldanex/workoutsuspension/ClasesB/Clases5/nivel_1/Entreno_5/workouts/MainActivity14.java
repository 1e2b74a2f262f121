/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, then counts down 40 seconds with a text readout and a progress bar. When time runs out it
 * plays the whistle and a spoken cue, each if enabled in default preferences, and replaces itself
 * with Pause_15. Every button and both timers share the flags isPaused and isCanceled: a tick that
 * sees either flag cancels its timer, and onFinish ignores the end while either is set. Pausing
 * keeps the last ticked remaining time in timeRemaining, which the continue button uses to build a
 * fresh timer, while the back and next buttons leave for Pause_14 or Pause_15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

	/**
	 * Created near the end of onCreate, after the click listeners are attached; the handlers only
	 * use it on clicks, which arrive after onCreate returns.
	 */
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Set by every button that interrupts or leaves the exercise, and read on each tick and in
	 * onFinish to stop the countdown.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks the countdown as abandoned; it is checked alongside isPaused, so a leaving screen's
	 * timer neither ticks on nor reaches onCountdownFinish.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last active tick, written by onTick and read by continue; it
	 * stays 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	/**
	 * Exercise length in seconds, also the base of the progress divisor, so each progress step
	 * equals duration*10 ms.
	 */
	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	private InterstitialAd mInterstitialAd; // interstitial ad
	private AdView mBottomBanner; // bottom banner
	/**
	 * Passed to both the banner and the interstitial AdRequest.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		// Opening the info dialog pauses: the next tick sees isPaused and cancels the timer,
		// keeping timeRemaining for continue.
		ImageView InfoClases = findViewById(R.id.buttonInfoClases);
		InfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno5(MainActivity14.this);
			}
		});

		// Name and description read the same string resource; ejercicioNext is used only in the
		// spoken cue when moving forward.
		ejercicioName = getResources().getString(R.string.trx_13);

		ejercicioDesc = getResources().getString(R.string.trx_13);

		// Asset file name of the GIF and the video id; both are also forwarded to
		// DetailActivityClases.
		ejercicioGif = "trx_13.gif";

		ejercicioVideo = "q9oUsnOHtME";

		ejercicioNext = getResources().getString(R.string.trx_14);

		ImageView ejercicio = findViewById(R.id.image);
		ejercicio.setImageResource(R.drawable.clases_b_05);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// The whole GIF asset is read into memory and handed to the view; if opening or reading
		// fails, the IOException is swallowed and the screen runs without animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous info listener can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;


		ImageView ejer14 = findViewById(R.id.ejer14);
		ejer14.setImageResource(R.drawable.ic_tool_8);


		// Opens the detail screen with title, description, GIF and video extras; pausing first
		// means the countdown cancels at its next tick and can be resumed with continue.
		LinearLayout info = findViewById(R.id.info);
		(info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				final Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});




		// Holds the boolean keys "voz" and "pito", each read with a default of true, so missing
		// keys count as enabled.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Tiempo entre pantallas

		final String texto = "40";
		// 40 seconds: the first timer runs 40000 ms and progress is millis/400, so 40000 gives 100
		// and 20000 gives 50.
		duration = Integer.parseInt(texto);

		//Banners de Admob en Rutina

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		setUpBottomBanner();

	// Botones

		//Continuar

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Continue does nothing unless paused, so it cannot stack a second timer on a
				// running one.
				if (!isPaused) return;

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// This local shadows the field; the new timer starts from the value saved by the
				// last active tick, e.g. 23400 ms shows 23 and progress 58.
				long timeRemaining = MainActivity14.this.timeRemaining;
				// The earlier timer is canceled so only one instance drives the text and the bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {

							// Seconds are truncated by integer division, so 39950 ms displays 39.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							// Written through the outer instance because a local of the same name
							// shadows the field inside this handler.
							MainActivity14.this.timeRemaining = millisUntilFinished;
						} else {
							// A paused or leaving screen stops its timer on the first tick that
							// sees the flag, keeping the last saved timeRemaining.
							cancel();
						}
					}
					// When the timer runs out, the screen always moves forward to Pause_15, the
					// same target as the next button.
					public void onFinish() {
						// A pause or leave that lands after the final tick would otherwise still
						// navigate, so the end is dropped while either flag is set.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

			/* --------------------------------------------------------------------------------------
			Reproducir texto------------------------------------------------------------------------*/
				boolean reproducirVoz = sharedPref.getBoolean("voz", true);
				if (reproducirVoz) {

					String ejercicioName = getResources().getString(R.string.trx_13);
					ttsManager.initQueue(ejercicioName);
				}
			}
		});

		//Pausa

		ImageView pausa = findViewById(R.id.pausa);
		// Speaks the exercise name before setting isPaused; the timer keeps running until its next
		// tick, up to 100 ms later, reads the flag.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

			/* --------------------------------------------------------------------------------------
			Reproducir texto------------------------------------------------------------------------*/
				boolean reproducirVoz = sharedPref.getBoolean("voz", true);
				if (reproducirVoz) {

					String ejercicioName = getResources().getString(R.string.trx_13);
					ttsManager.initQueue(ejercicioName);
				}
				isPaused = true;
			}
		});

		//Volver

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set before starting Pause_14, so the old timer cancels instead of
				// finishing into Pause_15.
				isPaused = true;
				isCanceled = true;

			/* --------------------------------------------------------------------------------------
			Reproducir texto------------------------------------------------------------------------*/
				boolean reproducirVoz = sharedPref.getBoolean("voz", true);
				if (reproducirVoz) {
					String ejercicioName = getResources().getString(R.string.trx_13);
					// Spoken text is the trx_13 string directly followed by the exercise name,
					// with no separator.
					ttsManager.initQueue(ejercicioName+MainActivity14.this.ejercicioName);
				}

			/* --------------------------------------------------------------------------------------
			startActivity-------------------------------------------------------------------------*/
				final Intent intent = new Intent(MainActivity14.this, Pause_14.class);
				startActivity(intent);
				// Zero animation ids make the switch instant, and finish() removes this screen so
				// back does not return to it.
				overridePendingTransition(0, 0);
				finish();

			}
		});

		//Siguiente

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flags are set before leaving, so the old timer cancels and does not start a
				// second Pause_15 when it would have finished.
				isPaused = true;
				isCanceled = true;

			/* --------------------------------------------------------------------------------------
			Reproducir texto------------------------------------------------------------------------*/
				boolean reproducirVoz = sharedPref.getBoolean("voz", true);
				if (reproducirVoz) {
					String ejercicioName = getResources().getString(R.string.trx_13);
					// Here the trx_13 string is followed directly by the next exercise's name.
					ttsManager.initQueue(ejercicioName+MainActivity14.this.ejercicioNext);
				}

			/* --------------------------------------------------------------------------------------
			startActivity-------------------------------------------------------------------------*/
				final Intent intent = new Intent(MainActivity14.this, Pause_15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		//Cerrar

		ImageView cerrar = findViewById(R.id.buttonClose);
		// Opening the exit dialog pauses; dismissing it leaves the screen paused until continue is
		// pressed.
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(MainActivity14.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//Compartir rapida

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Plain-text share of the store link through the system chooser; the exercise is
				// paused first.
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		// Text To Speech
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// duration * 1000 is computed in int; 40 gives 40000 ms, with a tick every 100 ms.
		long timeRemaining = duration * 1000;
		// Same tick and finish logic as the timer built by continue, which replaces this one after
		// a pause.
		countDownTimer = new CountDownTimer(timeRemaining, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {

					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					MainActivity14.this.timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();

		// The interstitial is loaded now and again each time it is closed, so an ad can be ready
		// for the exit dialog.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible; the timer and isPaused are left as
		// they are.
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	/**
	 * Back does not leave directly: it opens the exit dialog and pauses, like the close button.
	 */
	public void onBackPressed() {
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only from onFinish while neither flag is set: empties the bar, plays the whistle and
	 * speaks the next cue per preferences, then replaces this screen with Pause_15 without
	 * animation.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		boolean reproducirPito = sharedPref.getBoolean("pito", true);
		if (reproducirPito) {SoundPool.playWhistle(getApplicationContext());;}

		boolean reproducirVoz = sharedPref.getBoolean("voz", true);
		if (reproducirVoz) {
			String ejercicioName = getResources().getString(R.string.trx_13);
			ttsManager.initQueue(ejercicioName+MainActivity14.this.ejercicioNext);}


		final Intent intent = new Intent(MainActivity14.this, Pause_15.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/* Bottom Banner Ad */

	private void setUpBottomBanner() {

		// Banner request carrying DEVICE_ID; both listener callbacks are empty, so loading or
		// closing the banner changes nothing on this screen.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
		// along with the screen.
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

	// Dialogo Cerrar Rutina

	private class DialogCerrarRutina {

		/**
		 * Builds and shows a cancelable, untitled dialog on a transparent background; the close
		 * icon and the continue button only dismiss it.
		 */
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView close = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);


			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// finishAffinity closes this screen and those below it in the task before
					// Clase5Nivel1Entreno5 is started and the interstitial is shown.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));

					mInterstitialAd.show();

					// Stops the old timer at its next tick and blocks its onFinish, so it cannot
					// open Pause_15 after the user left.
					isCanceled = true;
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Canceled so no tick or finish callback touches views or starts Pause_15 after
		// destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial() {

		// Each load builds a new request with DEVICE_ID, both on creation and after every close.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
