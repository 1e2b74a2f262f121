/*
 * Runs one timed exercise screen. It loads an exercise's name and GIF, animates the GIF from
 * assets, and counts down 50 seconds on a rotated progress bar and a seconds label. The flags
 * isPaused and isCanceled gate every timer tick: pausing makes the running timer cancel itself on
 * its next tick, and the resume button builds a new timer from the saved timeRemaining. When the
 * countdown ends, or the user skips back or forward, the screen can whistle and speak through
 * TTSManager, then opens Pause_6 or Pause_7 and finishes. A private dialog offers to leave the
 * routine and return to Clase5Nivel3Entreno2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Length in seconds. It sizes the first timer and is also the progress divisor: remaining
	 * millis divided by duration*10 maps 50000 ms to 100 and 25000 ms to 50.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Set by pause, info, share, close and back-press. Once it is true, the next tick cancels the
	 * timer rather than suspending it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving through the back or forward buttons or the exit dialog, so a late onFinish
	 * cannot also navigate.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished written by a running tick, accurate to the 100 ms tick interval.
	 * Resume starts its new timer from this value.
	 */
	private long timeRemaining = 0;

	private AdView mBottomBanner;
	/**
	 * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	/**
	 * Used for the title, the detail-screen extras and the spoken announcements. ejercicioNext is
	 * spoken only when moving forward.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing before the dialog opens lets the timer stop itself on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClases5Nivel3Entreno2(MainActivity6.this);
			}
		});

		ejercicioName = getResources().getString(R.string.trx_04); 		//Nombre
		ejercicioDesc = getResources().getString(R.string.trx_04);		//Descripción
		ejercicioGif = "trx_04.gif";	//Gif
		ejercicioVideo = "YydaGr2-88o";	//Video
		ejercicioNext = getResources().getString(R.string.trx_05);		//Siguiente ejerciccio

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_05);

		TextView title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// If the asset cannot be read, the IOException is swallowed and the screen carries on
		// without an animation.
		byte[] bytes = null;
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies so the anonymous listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView imageTool1 = (ImageView) findViewById(R.id.ejer6);
		imageTool1.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
				i.putExtra("titulo", titulo);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

		// Only the ejer6 slot shows a tool icon; these other slots are hidden.
		ImageView imageTool11 = (ImageView) findViewById(R.id.ejer11);
		imageTool11.setVisibility(View.GONE);

		ImageView imageTool12 = (ImageView) findViewById(R.id.ejer12);
		imageTool12.setVisibility(View.GONE);

		ImageView imageTool13 = (ImageView) findViewById(R.id.ejer13);
		imageTool13.setVisibility(View.GONE);

		ImageView imageTool14 = (ImageView) findViewById(R.id.ejer14);
		imageTool14.setVisibility(View.GONE);

		ImageView imageTool15 = (ImageView) findViewById(R.id.ejer15);
		imageTool15.setVisibility(View.GONE);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		int ctDuration = 50; //Tiempo
		// The string round-trip yields the same value, so duration is 50.
		duration = Integer.parseInt("" + ctDuration);

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless paused, so resume cannot start a second timer over a
				// running one.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long timeLeftInMillis = timeRemaining; // Use the saved remaining time

				// Any earlier timer is cancelled before the field is replaced, leaving only one
				// timer updating the views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Convert milliseconds to seconds
							long secondsUntilFinished = millisUntilFinished / 1000;
							textView.setText(String.valueOf(secondsUntilFinished));

							// The divisor uses the full duration, not the resumed length, so
							// resuming at 20000 ms shows 40 and the bar continues where it
							// stopped.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							// Update the remaining time
							timeRemaining = millisUntilFinished;
						} else {
							// A paused tick cancels the timer outright; resuming therefore always
							// needs a new CountDownTimer.
							cancel(); // If paused or canceled, cancel the timer
						}
					}

					@Override
					public void onFinish() {
						// Prevents navigation if the timer reaches its end after a pause or exit
						// was requested.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference defaults to true, so speech is on unless turned off.
				if (sharedPref.getBoolean("voz", true)) {
					final String name = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(name);
				}
			}
		});

		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer keeps running until its next tick, at most about 100 ms later, sees
				// isPaused and cancels. timeRemaining keeps that last tick's value.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					final String name = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(name);
				}
				isPaused = true;
			}
		});

		ImageView buttonAtras = (ImageView) findViewById(R.id.left);
		buttonAtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before navigating, so the still-running timer cancels itself
				// and cannot also open Pause_7.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String pausa = getResources().getString(R.string.pausa);
					final String name = ejercicioName;
					String text = pausa + name;
					ttsManager.initQueue(text);
				}

				// Going back announces the current exercise and opens Pause_6 with no transition,
				// then removes this screen.
				Intent i = new Intent(MainActivity6.this, Pause_6.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
		buttonAdelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String pausa = getResources().getString(R.string.pausa);
					final String name = ejercicioNext;
					String text = pausa + name;
					ttsManager.initQueue(text);
				}

				// Going forward matches the end-of-countdown path but without the whistle.
				Intent i = new Intent(MainActivity6.this, Pause_7.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit dialog and pauses; the countdown resumes only through the resume
				// button.
				new DialogCerrarRutina(MainActivity6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Shares a plain-text store link through the system chooser after pausing.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// The 180-degree rotation flips the bar, so the filled part shrinks toward the opposite
		// side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Created before the first timer starts, so the countdown end can queue speech.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 50 * 1000 gives 50000 ms.
		long timeLeftInMillis = duration * 1000; // Convert to milliseconds

		// First countdown with the same tick logic as the resume timer, ticking every 100 ms.
		countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Convert milliseconds to seconds
					long secondsUntilFinished = millisUntilFinished / 1000;
					textView.setText(String.valueOf(secondsUntilFinished));

					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				} else {
					cancel(); // If paused or canceled, cancel the timer
				}
			}

			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	/**
	 * Restarts the GIF when the screen becomes visible again, for example after
	 * DetailActivityClases. isPaused stays true, so the countdown still waits for the resume
	 * button.
	 */
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
	}

	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(MainActivity6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Zeroes the bar and whistles if "pito" is on (default true). It then speaks the next exercise
	 * if "voz" is on, opens Pause_7 with no animation, and finishes so this screen leaves the back
	 * stack.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)){
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			final String pausa = getResources().getString(R.string.pausa);
			final String name = ejercicioNext;
			String text = pausa + name;
			ttsManager.initQueue(text);
		}

		Intent i = new Intent(MainActivity6.this, Pause_7.class);
		startActivity(i);
		overridePendingTransition(0,0);
		finish();
	}

	/**
	 * Requests a banner with the test device registered. The listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * Forwards the lifecycle to the banner so it resumes refreshing.
	 */
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	/**
	 * Pauses the banner while the activity is not in the foreground.
	 */
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null) mBottomBanner.pause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps ticks from touching views after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) mBottomBanner.destroy();
	}

	/**
	 * Building an instance is enough: the constructor wires the buttons and shows the dialog.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside tap dismisses the dialog but leaves isPaused true, so the user
			// must press resume.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Exiting marks the countdown cancelled and closes this task's activities with
					// finishAffinity, then opens Clase5Nivel3Entreno2.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
				}
			});

			// Only dismisses; the timer stays stopped until the resume button is pressed.
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
