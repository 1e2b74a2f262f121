/*
 * One timed exercise screen in a workout sequence: it plays the exercise GIF from assets and runs
 * a 35-second countdown that drives a text timer and a progress bar. Two flags, isPaused and
 * isCanceled, are shared by the countdown callbacks and every button. Most controls stop the
 * countdown by setting isPaused, and only the resume button starts a new countdown, from
 * timeRemaining. When the countdown ends, or the user presses left or right, the screen opens one
 * of two pause screens, optionally whistles or speaks through TTSManager, and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioNext;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;

	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private int duration;
	/**
	 * When true, the next timer tick cancels the running countdown, and onFinish skips navigation.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen so that late ticks or onFinish calls from the old timer neither
	 * update views nor navigate.
	 */
	private boolean isCanceled = false;
	/**
	 * Last tick's remaining milliseconds, which the resume button uses as the new countdown
	 * length; it is at most one 100 ms tick out of date when a pause lands between ticks.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SuspiciousIndentation")
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// isPaused only stops the countdown; closing the dialog does not resume it, so the
				// user must press the resume button.
				new DialogInfoClases6Nivel1Entreno2(MainActivity6.this);
			}
		});


		ejercicioName = getResources().getString(R.string.trx_04);
		ejercicioDesc = getResources().getString(R.string.trx_04);
		ejercicioGif = "trx_04.gif";
		ejercicioVideo = "YydaGr2-88o";
		ejercicioNext = getResources().getString(R.string.trx_05);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Reads the whole asset into memory for GifImageView; if the read fails, the GIF view
		// stays empty and setup continues.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Locals copy the strings at this point so the info listener below sends these exact
		// values as extras to the detail screen.
		String finalTitulo = ejercicioName;
		String finalDesc = ejercicioDesc;
		String finalGif = ejercicioGif;
		String finalVideo = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
				intent.putExtra("titulo", finalTitulo);
				intent.putExtra("desc", finalDesc);
				intent.putExtra("gif", finalGif);
				intent.putExtra("video", finalVideo);
				startActivity(intent);
			}
		});

		((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds; the tick callbacks also use it as the divisor for the
		// progress percentage.
		duration = Integer.parseInt("35");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();


		((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the countdown is running, so tapping resume cannot start a second
				// timer alongside the first.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remainingTime = timeRemaining;
				if (countDownTimer != null) {
					// Cancels any older timer so only one timer writes to the views and
					// timeRemaining.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Percentage of the full duration still left, for example 17500 ms
							// left of 35 s gives 1750000 / 35000 = 50, while the text shows 17.
							int progress = (int) ((millisUntilFinished * 100) / (duration * 1000));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// A paused tick cancels this timer, and timeRemaining keeps the value
							// from the previous tick for the next resume.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// Guards the case where the countdown reaches zero just after a pause or
						// cancel, so the screen does not move on.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeech = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textToSpeech);
				}
			}
		});


		((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SuspiciousIndentation")
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeech = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textToSpeech);
				}
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SuspiciousIndentation")
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the running timer cancels on its next tick
				// instead of firing onFinish.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeech = getResources().getString(R.string.pausa);
					// The left button announces the current exercise name and goes to Pause_6,
					// while the right button and the countdown end announce ejercicioNext and go
					// to Pause_7.
					String finalEjercicioNext = ejercicioName;
					ttsManager.initQueue(textToSpeech + finalEjercicioNext);
				}
				Intent intent = new Intent(MainActivity6.this, Pause_6.class);
				startActivity(intent);
				// Zero animation ids make the switch to the pause screen instant. finish() then
				// removes this screen, so Back from the pause screen does not return here.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeech = getResources().getString(R.string.pausa);
					String finalEjercicioNext = ejercicioNext;
					ttsManager.initQueue(textToSpeech + finalEjercicioNext);
				}
				Intent intent = new Intent(MainActivity6.this, Pause_7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Flipping the bar makes it drain from the opposite side as progress falls from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Created after the listeners are registered, but before any of them can run, because
		// clicks are only delivered once onCreate has returned.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long duration_ms = duration * 1000;
		// Ticks every 100 ms, so the second counter and the bar update smoothly; the callback body
		// matches the one used by the resume button.
		countDownTimer = new CountDownTimer(duration_ms, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) ((millisUntilFinished * 100) / (duration * 1000));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the activity becomes visible, without looking at isPaused; the
		// countdown is not affected.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly: it pauses the countdown and asks for confirmation through
		// DialogCerrarRutina.
		new DialogCerrarRutina(MainActivity6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Clears the bar, because the last tick can arrive before zero and leave a small value
		// showing.
		progressBar.setProgress(0);
		// The "pito" and "voz" preferences both default to true, so the whistle and the speech
		// play unless they are turned off.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(this.getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String textToSpeech = getResources().getString(R.string.pausa);
			String finalEjercicioNext = ejercicioNext;
			ttsManager.initQueue(textToSpeech + finalEjercicioNext);
		}
		Intent intent = new Intent(MainActivity6.this, Pause_7.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device for the bottom banner. The listener's
		// callbacks are empty, so load and close events change nothing on screen.
		AdRequest adRequestBottomBanner = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequestBottomBanner);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			// Passes the activity's resume and pause on to the AdView so it can resume and pause
			// its own work with the screen.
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
		if (countDownTimer != null) {
			// Stops pending ticks so they don't write to views after the activity is destroyed.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds and shows a confirmation dialog as soon as it is constructed, so callers only create
	 * it with new. Close and continue only dismiss it, which leaves the countdown paused until the
	 * resume button is pressed.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// The transparent background lets the layout's own shape show instead of the default
			// dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops the old timer from navigating, then clears the task's activities and
					// opens Clase6Nivel1Entreno2 as the screen to return to.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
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
}
