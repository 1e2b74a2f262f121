/*
 * Runs a 40-second countdown before the next exercise, then moves on to MainActivity2. While it
 * runs, the screen shows the exercise name, an animated GIF read from the app assets, a seconds
 * label and a progress bar. Two flags control the timer: the pause, info, share, close and arrow
 * controls set isPaused, and the arrows also set isCanceled. While either flag is true, the next
 * tick cancels the running timer, so timeRemaining keeps the last time seen. The continue button
 * clears both flags and starts a new timer from timeRemaining. Whistle and voice cues depend on
 * the "pito" and "voz" preferences, both on by default, and a banner ad and an interstitial ad are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

	/**
	 * Test-device id that both ad requests in this class register with addTestDevice.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;

	private TextView textView;
	private ProgressBar progressBar;

	private InterstitialAd mInterstitialAd;

	private AdView mBottomBanner;
	private SharedPreferences sharedPref;

	private int duration;

	private TTSManager ttsManager = null;

	String ejercicio0Name;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	/**
	 * Set by any control that should stop the countdown; cleared only by the continue button.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the user leaves the screen, so a late onTick cancels the timer and onFinish does
	 * nothing.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Dialog info

		((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the info dialog pauses the countdown, and it stays paused after the
				// dialog closes until continue is tapped.
				new DialogInfoClases6Nivel2Entreno1(Pause_2.this);
			}
		});

		// Ejercicios

		ejercicio0Name = getResources().getString(R.string.trx_11);

		ejercicioName = getResources().getString(R.string.trx_15);
		ejercicioDesc = getResources().getString(R.string.trx_15);
		ejercicioGif = "trx_15.gif";
		ejercicioVideo = "1vX7DHlMyOo";

		// Titulo

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		// Gif

		gifImageView = findViewById(R.id.gifImageView);

		// If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
		// empty while the timer still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);

			byte[] bytes = IOUtils.toByteArray(inputStream);

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {}

		// Imagen Ejer

		ImageView ejer2 = findViewById(R.id.ejer2);

		ejer2.setImageResource(R.drawable.ic_ejercicios);
		ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		// Imagen

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

		// Boton Info

		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		(findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the detail screen pauses the countdown; onStart restarts the GIF on
				// return but not the timer.
				Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		//Banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The countdown length in seconds, here 40, so millisInFuture below is 40 * 1000 = 40000
		// ms.
		duration = Integer.parseInt("40");

		progressBar = findViewById(R.id.progressBar);
		// Turning the bar 180 degrees makes it fill from the opposite edge as the value shrinks.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		//TTS
		ttsManager = new TTSManager();
		ttsManager.init(this);

		long millisInFuture = duration * 1000;
		// Ticks every 100 ms, so the label and bar refresh about ten times a second.
		countDownTimer = new CountDownTimer(millisInFuture, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

				// A tick that finds either flag set cancels this timer instead of updating the UI,
				// which is how pausing actually stops the countdown.
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 12,900 ms shows as 12.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Scales the remaining time to 0..100: with duration 40 the divisor is 400, so
					// 40000 ms gives 100 and 20000 ms gives 50.
					int progressValue = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressValue);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
			    // Guards against a finish that arrives after a pause or an exit, so the next
			    // screen is not opened twice or after leaving.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);

				// finishAffinity afterwards closes this screen and the activities beneath it in
				// the task, leaving only MainActivity2.
				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog opens first and the countdown pauses; dismissing the dialog does not
				// resume it.
				new DialogCerrarRutina(Pause_2.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				i.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		(findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning early when not paused keeps a second tap from starting a second timer
				// alongside the running one.
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resume builds a new timer from the saved time instead of restarting the old one.
				// The old one is canceled first.
				long millisInFuture = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progressValue = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressValue);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
					    // Same finish path as the first timer: whistle, then the spoken exercise
					    // name, then a switch to MainActivity2.
					    if (isPaused || isCanceled) return;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);

						Intent intent = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		(findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				// Pausing relies on the next onTick to cancel the timer, so timeRemaining may be
				// up to one 100 ms tick old.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		(findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Both flags are set so the running timer cancels itself on its next tick and its
				// onFinish cannot start MainActivity2 as well.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				// Goes back to the previous exercise screen and announces that exercise's name,
				// ejercicio0Name, rather than the upcoming one.
				Intent intent = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finish();
			}
		});

		(findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Skips the rest of the pause and opens MainActivity2 at once, with the same
				// cancel flags as the left arrow.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();
		// Loads a new interstitial after each one closes, so one can be ready for the next exit
		// through the close dialog.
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
		// Restarts the GIF each time the screen becomes visible again, for example after returning
		// from the detail or share screen.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog and pauses instead of leaving directly.
		new DialogCerrarRutina(Pause_2.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Dialog

	private class DialogCerrarRutina {
		/**
		 * Builds and shows the dialog from the constructor, so each new DialogCerrarRutina(...)
		 * opens one dialog.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so touching outside or pressing back dismisses the dialog and the
			// countdown stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes this task's activities, opens Clase6Nivel2Entreno1 and shows the
					// interstitial ad over it.
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
					mInterstitialAd.show();

					// Marks the timer canceled so any later tick or finish does nothing.
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the dialog; the user still has to press continue to restart the
					// countdown.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() {}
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
		// Stops the timer so no tick or finish callback touches the views or starts an activity
		// after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds a fresh request, registered with the same test device, each time an interstitial is
	 * needed: once in onCreate and again after every close.
	 */
	private void requestNewInterstitial() {
		AdRequest.Builder adRequestB = new AdRequest.Builder();
		AdRequest adRequest = adRequestB.addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
