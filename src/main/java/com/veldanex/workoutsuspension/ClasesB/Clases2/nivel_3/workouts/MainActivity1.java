/*
 * Runs one timed exercise screen: it loops a GIF from the assets, counts down 55 seconds on a text
 * field and a progress bar, and moves to Pause_2 when time runs out or the user skips ahead. Every
 * timer tick reads the shared isPaused and isCanceled flags. Pausing only sets a flag, and the
 * next tick then cancels the timer and keeps the last value in timeRemaining. Continue starts a
 * fresh timer from that value. Spoken cues and the whistle depend on the "voz" and "pito"
 * preferences, and back, left and close all open a confirmation dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

	private InterstitialAd mInterstitialAd;

	/**
	 * Set by pause, info, share, dialog and back actions; timer ticks cancel themselves while it
	 * is true, and only the continue button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left for good, so a pending tick or onFinish does not start a
	 * second transition.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private TextView textView;
	private int duration;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases2Nivel3(MainActivity1.this);
			}
		});

		ejercicioName = getResources().getString(R.string.trx_11);
		ejercicioDesc = getResources().getString(R.string.trx_11);
		ejercicioGif = "trx_11.gif";
		ejercicioVideo = "Fk57kheTfgQ";
		ejercicioNext = getResources().getString(R.string.trx_15);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		// Stays empty if the asset cannot be opened; the IOException is swallowed and the screen
		// runs without a loaded animation.
		byte[] bytes = new byte[0];

		try {
			InputStream gif = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(gif);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignore) {
		}
		// Final copies are taken because the anonymous click listener below can only capture
		// effectively final locals.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);
		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds; it sets the timer length and also the progress divisor, so
		// changing it rescales both.
		duration = Integer.parseInt("55");

		//GoogleAds
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored unless paused, so a running countdown never gets a second timer beside
				// it.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Read before the old timer is cancelled; after pause, the last unpaused tick has
				// already stored this value.
				long timeRemaining = MainActivity1.this.timeRemaining;
				// The old timer is cancelled so that only the new one drives the views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Continue does nothing while the countdown runs, so only one timer counts down.
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps the remaining milliseconds to a percentage: with duration 55
							// the divisor is 550, so 55000 ms gives 100 and 27500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							MainActivity1.this.timeRemaining = millisUntilFinished;
						} else
							cancel();
					}

					@Override
					public void onFinish() {
						// Skips the transition when the timer ended while paused or after the user
						// already skipped.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				// Speech defaults to on when the preference was never saved.
				if (sharedPref.getBoolean("voz", true)) {
					String myString = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(myString);
				}
			}
		});

		((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String myString = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(myString);
				}
				// The running timer is not cancelled here; its next tick, at most 100 ms later,
				// sees the flag, cancels itself and leaves timeRemaining at the last unpaused
				// value.
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Both flags are set before leaving, so the still-running timer cancels on its
				// next tick and its onFinish does nothing.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String myString = getResources().getString(R.string.pausa);
					String ejNext = ejercicioNext;
					// Announces the pause followed by the name of the next exercise, the same cue
					// that the natural end of the countdown gives.
					ttsManager.initQueue(myString + ejNext);
				}
				Intent intent = new Intent(MainActivity1.this, Pause_2.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// The finished screen is removed so that back from Pause_2 does not return to it;
				// overridePendingTransition(0,0) above suppresses the switch animation.
				finish();
			}
		});

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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

		progressBar = findViewById(R.id.progressBar);
		// The bar is drawn turned half a circle, so it empties in the reverse direction as
		// progress falls from 100 to 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		//Text To Speech
		ttsManager = new TTSManager();
		// Initialised before the first timer starts, because the button handlers and
		// onCountdownFinish queue speech through it.
		ttsManager.init(this);

		//setup progressBar
		long timeInMillis = duration * 1000;
		// The first countdown starts as soon as the screen is created: 55 × 1000 = 55000 ms,
		// ticking every 100 ms, with the label showing whole seconds (54999 ms shows 54).
		countDownTimer = new CountDownTimer(timeInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else
					cancel();
			}

			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();

		//Interstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.isLoaded();
		// A new ad is requested whenever one is closed, so a later exit can show a fresh one.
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
		// The GIF follows visibility: it plays in onStart and stops in onStop. This does not
		// change the pause flags, so the countdown keeps running in the background.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it pauses and asks for confirmation through the
		// dialog.
		new DialogCerrarRutina(MainActivity1.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// The bar is cleared because the last tick can leave it slightly above zero.
		progressBar.setProgress(0);
		// The whistle defaults to on, like speech.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String myString = getResources().getString(R.string.pausa);
			String ejNext = ejercicioNext;
			ttsManager.initQueue(myString + ejNext);
		}
		Intent intent = new Intent(this, Pause_2.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	//GoogleAds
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
		// Stops the countdown so no tick or finish callback touches this screen after it is
		// destroyed.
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
	 * Builds and shows the exit confirmation when constructed; callers create it only for that
	 * side effect.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelling the dialog through touch or back leaves the screen paused; the user must
			// press continue to resume.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
			Button dialogButtonK = dialog.findViewById(R.id.buttonSalir);
			Button dialogButtonS = dialog.findViewById(R.id.buttonContinuar);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialogButtonK.setOnClickListener(new View.OnClickListener() {
				@Override

				public void onClick(View v) {
					dialog.dismiss();
					// Clears this task's activities and opens the level list, then shows the
					// interstitial. isCanceled stops any timer callback that is still pending.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
					mInterstitialAd.show();
					isCanceled = true;
				}
			});
			dialogButtonS.setOnClickListener(new View.OnClickListener() {
				@Override

				public void onClick(View v) {
					// Only closes the dialog; the countdown stays paused until continue is
					// pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
