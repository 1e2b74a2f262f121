/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * loaded from assets, counts down a fixed duration while updating a number and a progress bar, and
 * speaks prompts through a text-to-speech helper when the "voz" preference allows. Two flags
 * shared by all handlers, isPaused and isCanceled, control the timer: each tick checks them and
 * cancels the timer when either is set, and the continue button builds a new timer from the saved
 * timeRemaining. When the countdown ends, or the user taps next or previous, the screen announces
 * the following step and replaces itself with a pause screen. A close dialog and the back key
 * pause the timer and offer leaving for Clase5Nivel1Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
	
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext ;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	/**
	 * Set by every handler that stops the exercise; timer ticks read it and cancel themselves, and
	 * only the continue button clears it.
	 */
	private boolean isPaused  = false;
	private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen (previous, next, exit) so a timer that is still running neither
	 * updates views nor calls onCountdownFinish; continue clears it again.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused, used as the start value when continue
	 * builds a new timer.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);
		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				final DialogInfoClases5Nivel1Entreno11 dialog = new DialogInfoClases5Nivel1Entreno11(MainActivity4.this);
			}
		});
		ejercicioName = this.getResources().getString(R.string.trx_18);
		// The description reuses the title string, so the detail screen receives the same text for
		// both.
		ejercicioDesc = this.getResources().getString(R.string.trx_18);
		ejercicioGif = "trx_18.gif";
		ejercicioVideo = "wh105gSfmVI";
		ejercicioNext = this.getResources().getString(R.string.trx_13);
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ImageView imagen = (ImageView) findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_b_05);
		TextView titul = (TextView) findViewById(R.id.titulo);
		titul.setText(ejercicioName);

        // get gif and apply
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		byte[] bytes = null;
		// A failed asset read leaves the GIF view empty; the exception is swallowed and the rest
		// of the screen still builds.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		ImageView tool4 = (ImageView) findViewById(R.id.ejer4);
		tool4.setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The final copies of the exercise fields captured above are passed as extras to
				// the detail screen.
				Intent intent_general = new Intent(MainActivity4.this,
						DetailActivityClases.class);
				intent_general.putExtra("titulo", titulo);
				intent_general.putExtra("desc", desc);
				intent_general.putExtra("gif", gif);
				intent_general.putExtra("video", video);
				startActivity(intent_general);
			}
		});
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Exercise length in seconds; the timer starts from duration * 1000 and the progress
		// formula divides by duration * 10.
		duration = Integer.parseInt("35");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		ImageView buttonInicio = (ImageView) findViewById(R.id.continuar);
		buttonInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts after a pause, so repeated taps while running cannot start a second
				// timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long startTime = timeRemaining;

				// The old timer may still be alive until its next tick cancels it, so it is
				// cancelled here before being replaced.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(startTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Dividing by duration * 10 scales remaining time to a value from 100
							// down to 0: with 35 seconds, 35000 / 350 = 100 at the start and 17500
							// / 350 = 50 halfway.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						// A timer that reaches its end after a pause or cancel must not move on to
						// the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				// Voice prompts are on by default when the "voz" preference has never been stored.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; the running timer stops at its next tick, and
				// timeRemaining keeps the value of the last unpaused tick.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}
		});

		ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
		buttonPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the running timer cannot call
				// onCountdownFinish and open a second pause screen.
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					// Going back announces this exercise's own name, while next and the natural
					// finish announce ejercicioNext.
					String name_pause = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(name_pause);
				}
				
				Intent pause4 = new Intent(MainActivity4.this, Pause_4.class);
				startActivity(pause4);
				// Passing 0, 0 suppresses the transition animation so the switch to the pause
				// screen is instant; finish removes this screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
		buttonSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String name_pause = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(name_pause);
				}
				
				Intent pause5 = new Intent(MainActivity4.this, Pause_5.class);
				startActivity(pause5);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show the close dialog
				new DialogCerrarRutina(MainActivity4.this);
				// The dialog shows itself from its constructor; the timer is paused at the same
				// moment so time does not run while the dialog is open.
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
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains toward the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Initialize the ttsManager
		ttsManager = new TTSManager();
		// Initialised before the first timer starts, so onCountdownFinish and the click handlers
		// that speak find it set.
		ttsManager.init(this);

// Initialize the CountDownTimer
		long timeLeftInMillis = duration * 1000;
		// The first run starts at the full duration, 35 * 1000 = 35000 ms, ticking every 100 ms;
		// its callbacks match the ones built by the continue button.
		countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeLeftInMillis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF animation follows visibility: started in onStart and stopped in onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the same close dialog as the close button and
		// pauses the exercise.
		new DialogCerrarRutina(MainActivity4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Empties the bar, since the last tick may have left a value above zero.
		progressBar.setProgress(0);
		// The whistle plays unless the "pito" preference is stored as false.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String name_pause = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(name_pause);
		}
		Intent pause5 = new Intent(MainActivity4.this, Pause_5.class);
		startActivity(pause5);
		overridePendingTransition(0, 0);
		finish();
	}
	
	/**
	 * Builds and shows the exit confirmation inside its constructor, so creating an instance is
	 * enough and no reference is kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
					// isCanceled keeps the timer from acting, then finishAffinity closes this
					// activity and those below it in the task before Clase5Nivel1Entreno11 is
					// started fresh.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class);
					startActivity(intent);
				}
			});
			
			// Dismissing leaves isPaused true, so the countdown resumes only through the continue
			// button on the exercise screen.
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
	 * Sends one banner request for the bottom ad view; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// Load ads into Banner Ads
		mBottomBanner.loadAd(adRequest);
		// Set the AdListener
		mBottomBanner.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			public void onAdClosed() {
			}
		});
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the banner so it stops its work while the screen is hidden.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending timer from ticking or opening a pause screen after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
