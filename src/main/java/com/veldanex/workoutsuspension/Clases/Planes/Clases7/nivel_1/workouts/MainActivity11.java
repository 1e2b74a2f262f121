/*
 * Runs a timed exercise screen. It loads one exercise's name, description and GIF, then counts 35
 * seconds down on a text view and a reversed progress bar, with optional voice prompts and a
 * whistle. The isPaused and isCanceled flags are shared by the button handlers and both timer
 * callbacks: either one makes the next tick cancel the timer and stops onFinish from navigating.
 * The left arrow announces this exercise again and opens Pause_11. The right arrow and the end of
 * the countdown announce the next exercise and open Pause_12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class MainActivity11 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Raised by info, detail, pause, share, close, back and both arrows; the timer checks it on
	 * every tick, and only the resume button lowers it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	/**
	 * Remaining milliseconds at the last unpaused tick; it becomes the length of the timer that
	 * the resume button creates.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The info dialog pauses the exercise; dismissing it leaves the countdown stopped
				// until the resume button.
				new DialogInfoClases7Nivel1(MainActivity11.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo = "Gd_n6VHpwJQ";
		ejercicioNext = getResources().getString(R.string.z55);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the screen runs without an
		// animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies so the info-row listener can send these values as extras to the detail
		// screen.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// init SharedPrefs
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// set the duration
		duration = Integer.parseInt("35");

		// set up the bottom banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A resume while the timer runs is ignored, so two timers never count down at
				// once.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The old timer may still be scheduled if it has not ticked since the pause, so it
				// is cancelled before the replacement is made.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer starts from timeRemaining. For example, after a pause at 20400 ms
				// the display continues at 20 seconds with the bar at 20400 / 350 = 58.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							// duration * 10 is 350 ms per bar unit, so 35000 ms maps to 100 and
							// anything under 350 ms maps to 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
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
				// talk
				if (sharedPref.getBoolean("voz", true)) {
					String text = MainActivity11.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				//talk
				if (sharedPref.getBoolean("voz", true)) {
					String text = MainActivity11.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});

		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow leaves for Pause_11 and speaks this exercise's own name rather
				// than the next one. Both flags stop the old timer from also finishing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioName;
					ttsManager.initQueue(text + text2);
				}
				Intent intent = new Intent(MainActivity11.this, Pause_11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags keep the still-scheduled timer from reaching onCountdownFinish and
				// opening Pause_12 a second time.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioNext;
					ttsManager.initQueue(text + text2);
				}
				Intent intent = new Intent(MainActivity11.this, Pause_12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ask before leaving the routine
				MainActivity11.this.new DialogCerrarRutina(MainActivity11.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Pauses the exercise and shares a fixed store-page link as plain text through the
				// system chooser.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The rotated bar shrinks toward the opposite end as the progress drops.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// init TTS
		ttsManager = new TTSManager();
		// This must be ready before the countdown can end, because onCountdownFinish speaks
		// through ttsManager.
		ttsManager.init(this);

		// set up the progress bar
		final long millisInFuture = duration * 1000;
		final long countDownInterval = 100; // ten ticks per second
		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText("" + millisUntilFinished / 1000);
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A pause or cancel that arrives after the last tick still stops navigation here.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every return to the foreground and restarts only the GIF; the countdown
		// stays stopped while isPaused is true.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back is intercepted: it pauses the exercise and shows the confirmation dialog instead of
		// leaving.
		MainActivity11.this.new DialogCerrarRutina(MainActivity11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The dialog builds and shows itself in the constructor. Its X and continue buttons only
	 * dismiss it, so the exercise stays paused until resume is pressed.
	 */
	@SuppressWarnings("deprecation")
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialogo = new Dialog(context);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setCancelable(true);
			dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView exitDialog = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
			Button buttonRegresarRutina = (Button) dialogo.findViewById(R.id.buttonSalir);
			Button buttonContinuarRutina = (Button) dialogo.findViewById(R.id.buttonContinuar);
			exitDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogo.dismiss();
				}
			});
			buttonRegresarRutina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before leaving so a timer that is still scheduled does not open Pause_12
					// after the screen closes.
					isCanceled = true;
					dialogo.dismiss();
					// This closes this screen and the ones below it with the same affinity, then
					// starts the plan screen.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
				}
			});
			buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogo.dismiss();
				}
			});
			dialogo.show();
		}
	}

	/**
	 * Runs when the countdown ends: resets the bar, plays the whistle and speaks the next exercise
	 * when those settings are on, then opens Pause_12 and closes this screen.
	 */
	private void onCountdownFinish() {
		// re-set the progress bar
		progressBar.setProgress(0);
		// play the whistle
		if (sharedPref.getBoolean("pito", true)) {
			// pito is read with a default of true, so the whistle plays until the setting is
			// switched off.
			SoundPool.playWhistle(getApplicationContext());
		}
		// talk
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.pausa);
			String text2 = ejercicioNext;
			// The spoken text is the pausa string followed directly by the next exercise name,
			// with no separator added here.
			ttsManager.initQueue(text + text2);
		}
		// start the next exercise
		Intent intent = new Intent(MainActivity11.this, Pause_12.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Passed to addTestDevice when the banner request is built.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private AdView mBottomBanner;

	// set up the bottom banner
	private void setUpBottomBanner() {
		// Builds a request marking DEVICE_ID as a test device and loads the banner; the listener
		// callbacks do nothing.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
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

	/**
	 * Forwards the resume and pause lifecycle calls to the banner, so its ad follows the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner!= null){
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner!= null){
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a scheduled timer from calling onCountdownFinish after the screen
		// is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner!= null){
			mBottomBanner.destroy();
		}
	}
}
