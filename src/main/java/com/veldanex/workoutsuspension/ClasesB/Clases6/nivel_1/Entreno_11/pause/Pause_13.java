/*
 * Shows a 45-second countdown screen before the next exercise, with that exercise's animated GIF,
 * title and a bottom ad banner. The screen then opens the workout screen for that exercise. Two
 * flags, isPaused and isCanceled, are shared by every click handler and by the timer callbacks.
 * Setting either flag makes the running timer cancel itself on its next tick and skip its finish
 * actions. timeRemaining records the last ticked time so the resume button can start a fresh timer
 * from where the old one stopped. The "pito" and "voz" preferences, both defaulting to true,
 * decide whether a whistle and spoken text accompany transitions.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

	/**
	 * Text resources and asset names for the previous and upcoming exercise, filled in onCreate
	 * and read later by the voice and detail-screen handlers.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	/**
	 * Polled by every timer tick; setting it true halts the countdown at the next 100 ms tick
	 * without discarding timeRemaining.
	 */
	private boolean isPaused = false;
	private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
	/**
	 * Set alongside isPaused when leaving the screen, so that a timer still running cannot launch
	 * the next screen afterwards.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick while running; the resume handler uses it as the new
	 * timer's length.
	 */
	private long timeRemaining = 0;
	private int duration;
	private TextView textView;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		((android.widget.ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Info, close, share and pause all stop the GIF and set isPaused, so the countdown
				// freezes while the user is elsewhere.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno11(Pause_13.this);
			}
		});

		ejercicio0Name=getResources().getString(R.string.trx_02);
		ejercicioName=getResources().getString(R.string.trx_24);
		ejercicioDesc=getResources().getString(R.string.trx_24);//  aqui poner la descripcion o mecanica
		ejercicioGif = "trx_24.gif"; //  aqui poner mombre gif
		ejercicioVideo = "PpHk_idgmws"; //   aqui enlace video de youtube

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {

			// The GIF is read fully into memory from assets; if the asset cannot be opened, the
			// view simply shows no animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException e) {

		}

		ImageView ejer1 = (ImageView) findViewById(R.id.ejer13);
		ejer1.setImageResource(R.drawable.ic_ejercicios);
		ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

		// Final copies are needed because the anonymous click listener below captures them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		//ADVERTISEMENTS
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String durationString="45";
		// Countdown length in seconds, giving 45 * 1000 = 45000 ms for the timer below.
		duration = Integer.parseInt(durationString); //in seconds
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes the decreasing progress value drain from the opposite
		// side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// Initialised before the timer starts because onFinish and the button handlers queue
		// speech through it.
		ttsManager.init(this);

		long durationMs = duration * 1000;
		countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(durationMs, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Scales remaining time to a 0–100 value: with 45 seconds the divisor is 450,
					// so 45000 ms gives 100, 22500 ms gives 50 and 0 ms gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else {
					// A paused or cancelled timer stops itself here; resuming always builds a new
					// timer rather than restarting this one.
					cancel();
				}
			}

			@Override
			public void onFinish() {
			    // The timer can reach its end while paused between ticks, so this check keeps a
			    // paused or abandoned screen from advancing.
			    if (isPaused || isCanceled) return;

				if(sharedPref.getBoolean("pito",true)){
					SoundPool.playWhistle(getApplicationContext());
				}

				if(sharedPref.getBoolean("voz",true)){
					String mText = ejercicioName;
					ttsManager.initQueue(mText);
				}

				progressBar.setProgress(0);
				Intent intent= new Intent(Pause_13.this, MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// finishAffinity closes this screen and the screens beneath it with the same task
				// affinity, so Back from the workout screen does not return here.
				finishAffinity();
			}
		}.start();

		((android.widget.ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor; the timer is frozen immediately
				// and only the resume button restarts it.
				new DialogCerrarRutina(Pause_13.this);

				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		((android.widget.ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}

		});

		((android.widget.ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while running so that repeated taps cannot start a second timer
				// alongside the first.
				if (!isPaused) return;

				if(sharedPref.getBoolean("voz",true)){
					String mText= getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(mText);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last ticked value; for example, pausing at 30 s left restarts a
				// 30000 ms timer, while progress keeps using the full 45-second divisor.
				long durationMs = timeRemaining;
				// The old timer is cancelled explicitly in case it has not yet ticked since the
				// pause and stopped itself.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(durationMs, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz",true)) {
    						String mText = ejercicioName;
    						ttsManager.initQueue(mText);
						}
						progressBar.setProgress(0);
						Intent intent= new Intent(Pause_13.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity13.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		((android.widget.ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				if(sharedPref.getBoolean("voz",true)){
					String mText= getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(mText);
				}
			}
		});

		((android.widget.ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the running timer cancels at its next tick and its
				// onFinish does nothing, even though this screen is finishing anyway.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz",true)){
					String mText= ejercicio0Name;
					ttsManager.initQueue(mText);
				}
				// Steps back to the previous exercise's workout screen; plain finish leaves the
				// rest of the back stack untouched, unlike the automatic advance.
				Intent intent= new Intent(Pause_13.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		((android.widget.ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz",true)){
					String mText= ejercicioName;
					ttsManager.initQueue(mText);
				}
				// Skips the rest of the countdown and opens the same next screen that the timer's
				// end would open.
				Intent intent= new Intent(Pause_13.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF runs only while the screen is visible and is stopped again in onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly: it asks for confirmation and freezes the countdown in the
		// meantime.
		new DialogCerrarRutina(Pause_13.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Confirmation dialog built and shown entirely in its constructor; callers create it and keep
	 * no reference.
	 */
	private class DialogCerrarRutina{

		private DialogCerrarRutina(final Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by touching outside has the same effect as the close and continue
			// buttons: the dialog closes and the screen stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isCanceled is set before finishing so that no timer callback can still open
					// the workout screen after the user chose to exit.
					isCanceled=true;
					dialog.dismiss();
					finish();
					// Leaving returns to the training's overview screen rather than the previous
					// exercise.
					Intent intent= new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
					startActivity(intent);
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/* Advertisement*/
	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device so that device receives test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		// Both listener callbacks are empty, so load and close events have no effect here.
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
		// The null checks guard the lifecycle calls in case the banner view was not found in the
		// layout.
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
		// Cancelling here stops a still-running countdown from firing after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) mBottomBanner.destroy();
	}
}
