/*
 * Runs the timed screen for the exercise named by R.string.trx_03. onCreate loads its GIF from
 * assets, wires the controls and starts a 40-second countdown that drives a seconds label and a
 * progress bar. Each interrupting control sets isPaused or isCanceled. The continue button
 * rebuilds the timer from timeRemaining, the value stored by the last running tick. Previous and
 * next replace the screen with Pause_5 and Pause_6, and a bottom banner ad follows the activity's
 * resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. A countdown runs, then the screen moves on to Pause_6. Pausing
 * never cancels the timer directly: it sets a flag, and the next tick cancels the timer.
 */
public class MainActivity5 extends AppCompatActivity {

	private TTSManager ttsManager = null;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Checked by onTick and onFinish; setting it is the only way the controls stop the countdown.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks a run abandoned by navigation or exit, so a late onFinish skips onCountdownFinish.
	 */
	private boolean isCanceled = false;
	/**
	 * Stores millisUntilFinished from each unpaused tick; the continue button starts its new timer
	 * from it. It is 0 before any tick runs.
	 */
	private long timeRemaining = 0;
	// banner inferior
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	// Gif animado
	private GifImageView gifImageView;

	private SharedPreferences sharedPref;
	/**
	 * Exercise length in seconds, parsed from "40" in onCreate. It sets both the start time and
	 * the progress divisor.
	 */
	private int duration;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioNext;
	String ejercicioVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Pauses the GIF and the countdown before building DialogInfoClases4Nivel2Entreno1.
		ImageView btinfo = (ImageView) findViewById(R.id.buttonInfoClases);
		btinfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel2Entreno1(MainActivity5.this);
			}
		});

// NOMBRE DEL EJERCICIO * GIF * VIDEO
		ejercicioName = getResources().getString(R.string.trx_03);
		// Description reuses the name resource. ejercicioNext is spoken when moving on or
		// finishing.
		ejercicioDesc = getResources().getString(R.string.trx_03);
		ejercicioGif = "trx_03.gif";
		ejercicioVideo = "71elshiqis0";
		ejercicioNext = getResources().getString(R.string.trx_04);

		//IMAGEN
		ImageView Image = findViewById(R.id.image);
		Image.setImageResource(R.drawable.clases_b_04);

		//Titulo
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		// Gif animado
		gifImageView = findViewById(R.id.gifImageView);
		// Loads the whole GIF asset into memory for the view. If the asset cannot be read, the
		// view is left without an image.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}
		// Final copies that the info listener captures for the detail intent.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		//herramienta
		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);
		// Pauses, then opens DetailActivityClases with the title, description, GIF file and video
		// id as extras.
		LinearLayout clickInfo= (LinearLayout)findViewById(R.id.info);
		clickInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Yields 40 seconds, so the first timer below starts at 40 000 ms.
		String d = "40";
		duration = Integer.parseInt(d);
// Banner inferior
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		// Aqui empezará la cuenta regresiva
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps while the timer runs are ignored, so two timers never count at once.
				if (!isPaused) return;
				// Reanudar el contador y el GIF animado
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// This local shadows the field, so the tick code must use
				// MainActivity5.this.duration for the length in seconds.
				long duration = timeRemaining;
				// Cancels the previous timer object before the replacement is assigned.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Crear y comenzar el nuevo objeto CountDownTimer
				countDownTimer = new CountDownTimer(duration, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With the field at 40, progress is millis / 400. For example, a
							// restart from 12 000 ms shows 30, and the label shows 12.
							int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// A paused or canceled run ends without opening the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				//voz

				if (sharedPref.getBoolean("voz", true)) {
					String s = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(s);
				}
			}
		});


		// Aqui empezara la pausa
		ImageView detener = findViewById(R.id.pausa);
		// Does not cancel the timer; the flag makes the next tick cancel it while timeRemaining
		// keeps the last value.
		detener.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Detener el Gif animado
				gifImageView.stopAnimation();
//voz
				if (sharedPref.getBoolean("voz", true)) {
					String s = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(s);
				}
				isPaused = true;

			}
		});

		//Clases anterior
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// isCanceled stops the running timer, so its onFinish cannot open Pause_6 after
				// this screen has closed.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String v1 = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					ttsManager.initQueue(v1 + name);
				}
				// Returns to Pause_5 without a transition and ends this screen.
				Intent intent = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		//clase siguiente
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Same reason as the previous button: without the flag, the old timer could still
				// fire onFinish and open Pause_6 a second time.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String v1 = getResources().getString(R.string.pausa);
					String name = ejercicioNext;
					ttsManager.initQueue(v1 + name);
				}
				// Skips ahead to Pause_6, the same screen a completed countdown opens.
				Intent intent = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});
		//cerrar
		ImageView btcerrar = (ImageView) findViewById(R.id.buttonClose);
		// Opens the exit dialog and pauses, the same as the back key.
		btcerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		//compartir
		ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
		// Pauses, then shares the store link as plain text through the system chooser.
		compartir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				//* Share with friends
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				// Add data to the intent, the receiving app will decide
				// what to do with it.
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		// Inicializar el ProgressBar y el TextView
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar is drawn mirrored while progress counts down.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// Local total in milliseconds: 1000 × 40 = 40 000.
		long duration = 1000 * this.duration;
		countDownTimer = new CountDownTimer(duration, 100) {
			//CountDownTimer
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// The divisor is 40 × 10 = 400. Progress runs from 100 at the start to 0 below
					// 400 ms, while the label drops one whole second at a time.
					int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Only a run that ends unpaused and uncanceled reaches onCountdownFinish.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		};
		countDownTimer.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Iniciar el Gif animado
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detener el Gif animado
		gifImageView.stopAnimation();
	}

//cerrar rutina
	@Override
	public void onBackPressed() {
		// Overrides back without calling super. The screen stays open, paused, with the exit
		// dialog shown.
		new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Cuando termine el contador
	private void onCountdownFinish() {
		// Clears the bar, plays the whistle and voice cues enabled in the preferences (both on by
		// default) and moves to Pause_6.
		progressBar.setProgress(0);
		//pito
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		//voz
		if (sharedPref.getBoolean("voz", true)) {
			// The cue joins the pausa string with the next exercise's name.
			String v1 = getResources().getString(R.string.pausa);
			String name = ejercicioNext;
			ttsManager.initQueue(v1 + name);
		}
		//ir a la siguiente pantalla
		Intent intent = new Intent(MainActivity5.this, Pause_6.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}

//banner inferior

	private void setUpBottomBanner() {
		// Requests the banner with DEVICE_ID registered as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// Cancels the countdown when the activity is destroyed, so it does not keep running after
		// the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	//cerrar dialogo rutina
	private class DialogCerrarRutina {
		/**
		 * The constructor builds and shows the dialog at once. A cancelable dialog dismissed by
		 * back or an outside tap leaves the exercise paused until continue is tapped.
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag stops the timer so it cannot open Pause_6 after the task is
					// cleared.
					isCanceled = true;
					// Dismisses the dialog, finishes every activity in this task, then starts
					// Clase4Nivel2Entreno1 from the application context.
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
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
