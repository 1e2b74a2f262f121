/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets, counts down 35 seconds
 * with a text readout and a progress bar, and then opens the next pause screen. The isPaused and
 * isCanceled flags are shared by every button handler and by both timer instances, and each tick
 * checks them and cancels its own timer when either is set. timeRemaining keeps the last ticked
 * value so the resume button can start a fresh timer from that point. Spoken cues go through
 * TTSManager and the whistle through SoundPool, each switched by a preference that defaults to
 * true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	/**
	 * Assigned near the end of onCreate, after the listeners that use it are attached; it is used
	 * only from click handlers and the finish path.
	 */
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	String ejercicioGif;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicioNext;
	private SharedPreferences sharedPref;
	/**
	 * Length of the exercise in seconds; it sets the starting timer length and the divisor used to
	 * scale progress.
	 */
	private int duration;
	/**
	 * Set by the pause, info, detail, share, exit, back and arrow handlers, and cleared only by
	 * the resume button.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by the arrow buttons and by the exit dialog's leave button, and cleared on resume;
	 * either flag makes a running timer cancel itself on its next tick.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished from a live tick, so it trails the true remaining time by at most
	 * one 100 ms interval; resume uses it as the new timer length.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		// Opening the info dialog pauses the countdown and the animation; nothing here resumes
		// them, so the user must press resume afterwards.
		buttonInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno6(MainActivity12.this);
			}
		});

		// Datos ejercicio
		ejercicioName = getResources().getString(R.string.trx_04);
		ejercicioDesc = getResources().getString(R.string.trx_04);
		ejercicioGif = "trx_04.gif";
		ejercicioVideo = "YydaGr2-88o";
		ejercicioNext = getResources().getString(R.string.trx_20);

		// Set de entrenamiento

		ImageView imageview = (ImageView) findViewById(R.id.image);
		imageview.setImageResource(R.drawable.clases_b_06);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);


		// Carga imagen de ejercicio
		gifImageView = findViewById(R.id.gifImageView);
		// Reads the whole GIF into memory before handing it to the view; on IOException the view
		// stays empty and the rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Captures the exercise data in final locals for the detail-screen listener below, which
		// sends them as Intent extras.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		// Carga imagen de material complementario
		imageview = (ImageView) findViewById(R.id.ejer12);
		imageview.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Holds 35 seconds, so the timer starts at 35000 ms and progress divides by 35 * 10 = 350.
		duration = Integer.parseInt("35");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		//Set up banner ad
		setUpBottomBanner();

		// Set buttons click listeners
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early while the timer is running, so repeated taps never start a second
				// timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resuming cancels the old timer and starts a fresh one from the last saved
				// remaining time.
				long timerDuration = timeRemaining; // Use the remaining time from pause
				// Cancels the previous timer first so that two timers never tick and update the
				// views at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timerDuration, 100) { // 100 ms interval for smoother updates
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Integer division truncates, so 34999 ms shows 34 and the display
							// reads 0 during the last second.
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Calculate progress based on remaining time and total duration
							int progress = (int) (millisUntilFinished / (duration * 10)); // Scale to 0-100
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished; // Update the remaining time
						} else {
							// Stops this timer on the first tick after a pause or cancel, which
							// leaves timeRemaining at its last value; a later resume builds a new
							// timer.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// A paused or canceled timer must not move to the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textToSpeak);
				}
			}
		});

		ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
		buttonStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; the timer notices it on its next tick and cancels
				// itself.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textToSpeak);
				}
				isPaused = true;
			}
		});

		// Previous action button
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop the timer
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(textToSpeak);
				}
				// Go back to the previous pause
				Intent intent = new Intent(MainActivity12.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView actionNext2 = (ImageView) findViewById(R.id.right);
		actionNext2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop the timer
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(textToSpeak);
				}

				// Proceed to the next exercise
				Intent intent = new Intent(MainActivity12.this,  com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView exit = (ImageView) findViewById(R.id.buttonClose);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit dialog builds and shows itself in its constructor, and the countdown is
				// paused while it is open.
				new DialogCerrarRutina(MainActivity12.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Crea un Intent para compartir
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");

				Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
				startActivity(shareIntent);
			}
		});


		// Set progress bar rotation
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain toward its other end as progress falls from
		// 100 to 0.
		progressBar.setRotation(180f);

		// TextView for countdown
		textView = findViewById(R.id.timer);

		// TTS manager
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Start the countdown
		long millisInTotal = duration * 1000; // Convert to milliseconds
		countDownTimer = new CountDownTimer(millisInTotal, 100) { // 100 ms interval for smoother updates
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Calculate progress based on remaining time and total duration
					int progress = (int) (millisUntilFinished / (duration * 10)); // Scale to 0-100
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished; // Update the remaining time
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Same guard as the resume timer, so only an uninterrupted countdown reaches the
				// next screen.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(MainActivity12.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Empties the bar, plays the whistle if "pito" is on, announces the next exercise if "voz" is
	 * on, then opens Pause_13 and closes this screen.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(textToSpeak);
		}

		Intent intent = new Intent(this, Pause_13.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}


	/**
	 * Loads the bottom banner once from onCreate, with the test device id added to the request;
	 * both listener callbacks are empty.
	 */
	private void setUpBottomBanner() {
		//Request banner
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		//Attach listener
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	/*

	 * Other needed banner overrides

	 */

	@Override
	public void onResume() {
		super.onResume();
		// The null checks guard the banner calls in this and the other lifecycle methods.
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
		// Cancels the countdown so that no tick or finish callback runs against the destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	// Dialog Cerrar Actividad
	private class DialogCerrarRutina {
		/**
		 * All work happens in the constructor, so callers use new only for its effect of showing
		 * the dialog.
		 */
		private DialogCerrarRutina(Context ctx) {

			final Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Dismissing by tapping outside or pressing back does not resume; the timer stays
			// paused until the resume button is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrarD = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalirD = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuarD = (Button) dialog.findViewById(R.id.buttonContinuar);


			buttonCerrarD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalirD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown as canceled, closes this activity and those below it in
					// the task with finishAffinity, then starts Clase6Nivel1Entreno6.
					isCanceled = true;

					dialog.dismiss();
					finishAffinity();
					// Start a new activity
					Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
					startActivity(intent);
				}
			});

			buttonContinuarD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the close icon and continue only dismiss the dialog; the countdown
					// resumes only when the resume button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
