/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, counts down 30 seconds in
 * 100 ms steps on a label and a progress bar, and speaks prompts through TTSManager while the
 * "voz" preference is on. The flags isPaused and isCanceled and the field timeRemaining are shared
 * by every click handler and both timer instances: pausing only sets a flag, the next tick cancels
 * the timer, and resuming starts a fresh timer from the last recorded remaining time. When time
 * runs out or the right arrow is pressed the screen moves to Pause_4, the left arrow moves to
 * Pause_3, and the close dialog leaves for Clase8ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	/**
	 * Created near the end of onCreate, after the listeners that use it are registered; those
	 * listeners can only fire once onCreate returns, so it is set by then.
	 */
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds, set once to 30 in onCreate; the progress percentage is derived
	 * from it.
	 */
	private int duration;
	private TextView textView;
	/**
	 * Set by every action that stops the exercise (pause, info, detail, share, close, back,
	 * arrows); a tick that sees it cancels the running timer, and only the continue button clears
	 * it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left, by the arrows and the dialog's exit button, so no late
	 * tick or finish can start another navigation; continue clears it.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while not paused or cancelled; continue
	 * rebuilds the timer from it, and it is still 0 if no such tick has happened.
	 */
	private long timeRemaining = 0;

	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening the info dialog stops the animation and, on its next tick, the
				// countdown; resuming needs the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases8Nivel1 dialogInfoClases = new DialogInfoClases8Nivel1(MainActivity3.this);

			}
		});


		// Name, description and next-exercise label all read the same string resource; the name is
		// also what the left arrow announces.
		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";
		ejercicioNext = getResources().getString(R.string.trx_01);

		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_b_08);

		TextView title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The GIF is read whole into memory from the app assets; if the file cannot be opened the
		// view stays empty and the countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Effectively final copies so the detail-screen listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
        //CONFIGURACION DE EJERCICIOS
		ImageView imgSvg3 = (ImageView) findViewById(R.id.ejer3);
		imgSvg3.setImageResource(R.drawable.ic_tool_8);
		LinearLayout ejer3 = (LinearLayout) findViewById(R.id.info);
		ejer3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);

			}
		});

		// Slots ejer11 to ejer15 of the shared layout are hidden for this exercise.
		ImageView imgSvg11 = (ImageView) findViewById(R.id.ejer11);
		imgSvg11.setVisibility(View.GONE);
		ImageView imgSvg12 = (ImageView) findViewById(R.id.ejer12);
		imgSvg12.setVisibility(View.GONE);
		ImageView imgSvg13 = (ImageView) findViewById(R.id.ejer13);
		imgSvg13.setVisibility(View.GONE);
		ImageView imgSvg14 = (ImageView) findViewById(R.id.ejer14);
		imgSvg14.setVisibility(View.GONE);
		ImageView imgSvg15 = (ImageView) findViewById(R.id.ejer15);
		imgSvg15.setVisibility(View.GONE);



		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// This local shadows the field with the same value 30; the timers created later in
		// onCreate capture the local.
		int duration = Integer.parseInt("30");
		this.duration = duration;

		//SECCION DE PUBLICIDAD       
        //PUBLICIDAD DE BARRA O BANNER     
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //FIN DE PUBLICIDAD BANNER

		ImageView continuar 		= (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring the tap when not paused keeps a second timer from running alongside the
				// first.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resume builds a new timer from the last recorded tick instead of restarting the
				// old one, which is cancelled first.
				long remainingTime = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Example: paused after a tick at 12,400 ms, the new timer counts down from
				// 12,400, so the label shows 12 and the bar 41.
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							this.cancel(); // Cancel the countdown timer
							return;
						}
						// Update the TextView and ProgressBar with remaining time
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished; // Update remaining time
					}
					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish(); // Call separate method for reusability
					}
				};
				// Start the countdown timer
				countDownTimer.start();

				// Spoken prompts count as on when the "voz" key has never been saved.
				if(sharedPref.getBoolean("voz", true)){
					String name = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(name);
				}

			}
		});
		ImageView pausa 		= (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause does not cancel the timer here; the flag makes the next tick cancel it,
				// leaving timeRemaining at its last value.
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)){
					String name = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(name);
				}
				isPaused = true;
			}
		});
		ImageView left 		= (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCanceled is set before finish() so a pending tick or onFinish cannot also
				// start Pause_4; the prompt announces the current exercise name.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String name = getResources().getString(R.string.pausa);
					String next = ejercicioName;
					name+= next;
					ttsManager.initQueue(name);
				}
				// overridePendingTransition(0, 0) together with finish() switches to the rest
				// screen without animation and removes this exercise from the back stack.
				Intent intent = new Intent(MainActivity3.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right 		= (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping forward announces the next exercise and goes to Pause_4, the same
				// screen the timer reaches on its own.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String name = getResources().getString(R.string.pausa);
				    String next = ejercicioNext;
				    name+= next;
				    ttsManager.initQueue(name);
				}
				Intent intent = new Intent(MainActivity3.this, Pause_4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView close 		= (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructing the helper shows the confirmation dialog; the exercise is paused
				// while it is open.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView share 		= (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sharing pauses the exercise and sends a store link as plain text through the
				// system chooser.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);

		// Rotating by 180 degrees makes the bar fill from the opposite end, so it drains from that
		// side as progress falls toward 0.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(MainActivity3.this);


		// Calculate total countdown time in milliseconds
		long totalMillis = duration * 1000;

		// Create the countdown timer
		countDownTimer = new CountDownTimer(totalMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// A tick that sees either flag cancels this timer and leaves the label and bar as
				// they were.
				if (isPaused || isCanceled) {
					this.cancel(); // Cancel the countdown timer
					return;
				}
				// Update the TextView and ProgressBar with remaining time
				textView.setText(String.valueOf(millisUntilFinished / 1000));
				// Dividing by duration times 10 turns remaining milliseconds into a percentage of
				// the full 30 s: 30,000 / 300 = 100, 15,000 / 300 = 50.
				int progress = (int) (millisUntilFinished / (duration * 10));
				progressBar.setProgress(progress);
				timeRemaining = millisUntilFinished; // Update remaining time

			}

			@Override
			public void onFinish() {
				// Skipped when paused or cancelled, so only an uninterrupted countdown moves on to
				// the rest screen.
				if (isPaused || isCanceled) return;
				onCountdownFinish(); // Call separate method for reusability
			}
		};

		// Start the countdown timer
		countDownTimer.start();

		//FICHERO PARA ANUNCIO INTERSTICIAL   
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		boolean loaded = mInterstitialAd.isLoaded();
		// Each closed interstitial triggers loading another, so one is ready for the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next Interstitial.
				requestNewInterstitial();
			}

		});
		// First load; the interstitial is shown from the exit button of the close dialog.
		requestNewInterstitial();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Animation restarts each time the screen becomes visible, for example after returning
		// from the detail screen, independently of isPaused.
		gifImageView.startAnimation();

	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back opens the exit confirmation instead of leaving, pausing the exercise while it is
		// shown.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
		gifImageView.stopAnimation();
		isPaused = true;

	}
	private void onCountdownFinish() {
		// This method is called when the countdown timer finishes
		progressBar.setProgress(0); // Reset the progress bar
		// The whistle plays unless the "pito" preference is turned off; an unset value counts as
		// on.
		if(sharedPref.getBoolean("pito", true)){
			SoundPool.playWhistle(getApplicationContext());

		}
		if(sharedPref.getBoolean("voz", true)){
			String name = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			name+= next;
			ttsManager.initQueue(name);
		}
		Intent intent = new Intent(MainActivity3.this, Pause_4.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * The banner request registers DEVICE_ID as a test device; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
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
	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps the lifecycle callbacks from failing if the layout had no banner
		// view.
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
		// Cancelling here stops ticks from reaching views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Confirmation dialog built and shown entirely in the constructor; its buttons read and write
	 * the enclosing activity's fields.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so the back key dismisses it like the close icon.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView dialogButton 		= (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button dialogButton2 		= (Button) dialog.findViewById(R.id.buttonSalir);
			Button dialogButton3 		= (Button) dialog.findViewById(R.id.buttonContinuar);

			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialogButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// finishAffinity closes this activity and those below it in the task before
					// the level screen starts, so back will not return to the workout.
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), Clase8ActivityNivel_1.class);
					startActivity(intent);
					//ANUNCIO INTERSTICIAL          
					mInterstitialAd.show();
					// Stops any pending tick or onFinish from also opening Pause_4.
					isCanceled = true;
				}
			});

			// Continue only closes the dialog; the exercise stays paused until the on-screen
			// continue button is pressed.
			dialogButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}

	}


}
