/*
 * Runs a 55-second rest screen within a workout: it shows an exercise name and looping GIF, counts
 * down on a timer and a progress bar, and at zero whistles, speaks the name and opens
 * MainActivity4. The timer callbacks and the buttons share two flags, isPaused and isCanceled. A
 * timer that sees either flag cancels itself on its next tick, and timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. Left and right skip to
 * MainActivity3 or MainActivity4, and the close dialog can leave the workout entirely. A bottom
 * banner and an interstitial ad are loaded alongside, and the lifecycle methods resume, pause and
 * release them.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name;
	String ejercicioVideo;
	/**
	 * Set by the info, detail, pause, share, close, back, left and right buttons and cleared only
	 * by continue. While it is true, onTick cancels the running timer and onFinish does nothing.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the user leaves through left, right or the dialog's exit button. Continue resets it
	 * along with isPaused.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused. Continue starts its new timer from
	 * this value, so pausing at 30,200 ms resumes with 30 shown.
	 */
	private long timeRemaining = 0;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Rest length in seconds, fixed at 55. It sets the timer length and is also the divisor in the
	 * progress calculation.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private AdView mBottomBanner;
	/**
	 * Registered as a test device on both the banner and the interstitial requests.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Creating the dialog is enough to show it. The countdown stays stopped until
				// continue is pressed, because isPaused makes the next tick cancel the timer.
				new DialogInfoClases4Nivel1Entreno2(Pause_4.this);
			}
		});

		// Left announces ejercicio0Name, while the timer's end and right announce ejercicioName.
		// The description reuses the same string resource as the name.
		ejercicio0Name = getResources().getString(R.string.trx_02);
		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";

		final TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		try {
			// Reads the whole asset into memory for the GIF view. If the file cannot be opened,
			// the exception is dropped and the view stays empty.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView imgParte = findViewById(R.id.ejer4);
		imgParte.setImageResource(R.drawable.ic_ejercicios);
		imgParte.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView img = findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_b_04);

		// Final copies let the anonymous listener capture these values and pass them as extras to
		// DetailActivityClases.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		ImageView ejer = (ImageView) findViewById(R.id.ejer11);
		ejer.setVisibility(View.GONE);
		ejer = (ImageView) findViewById(R.id.ejer12);
		ejer.setVisibility(View.GONE);
		ejer = (ImageView) findViewById(R.id.ejer13);
		ejer.setVisibility(View.GONE);
		ejer = (ImageView) findViewById(R.id.ejer14);
		ejer.setVisibility(View.GONE);
		ejer = (ImageView) findViewById(R.id.ejer15);
		ejer.setVisibility(View.GONE);

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		final TextView textoPausa = (TextView) findViewById(R.id.textPausa);
		textoPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("55");

		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Computed in int arithmetic: 55 × 1000 = 55,000 ms, then widened to long.
		long duracionTemporizador = duration * 1000;
		countDownTimer = new CountDownTimer(duracionTemporizador, 100) {
			@Override
			public void onTick(long l) {
				if (!isPaused && !isCanceled) {
					// Percentage of the full rest still left: l / (55 × 10). So l = 55,000 gives
					// 100, l = 27,500 gives 50, and any l under 550 gives 0. The text shows l /
					// 1000, whole seconds rounded down.
					int progress = (int) (l / (duration * 10));
					textView.setText(String.valueOf(l / 1000));
					progressBar.setProgress(progress);
					timeRemaining = l;
				} else {
					// Pausing never stops the timer directly. The next tick sees the flag and
					// cancels, which leaves timeRemaining at the last unpaused value.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A timer that runs out after a pause or cancel must not move on to the next
				// exercise.
				if (isPaused || isCanceled) return;
				// Both sound preferences, "pito" and "voz", count as on when they were never set.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String textoEjercicio = ejercicioName;
					ttsManager.initQueue(textoEjercicio);
				}
				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				Pause_4.this.startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also finishes the activities below this one in the task that
				// share its affinity, so back from MainActivity4 does not return to this rest
				// screen.
				finishAffinity();
			}
		}.start();

		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Pause_4.DialogCerrarRutina(Pause_4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String textoInicio = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textoInicio);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Continue does nothing while the countdown runs, so only one timer counts down.
				long duracionTemporizador = timeRemaining;
				// Any timer still referenced is cancelled before it is replaced, so an old one
				// cannot tick or finish alongside the new one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Uses the same tick and finish logic as the first timer. Its length is only the
				// remaining time, but progress still divides by the full 55 seconds, so the bar
				// resumes where it stopped.
				countDownTimer = new CountDownTimer(duracionTemporizador, 100) {
					@Override
					public void onTick(long l) {
						if (!isPaused && !isCanceled) {
							int progress = (int) (l / (duration * 10));
							textView.setText(String.valueOf(l / 1000));
							progressBar.setProgress(progress);
							timeRemaining = l;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String textoEjercicio = ejercicioName;
							ttsManager.initQueue(textoEjercicio);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_4.this, MainActivity4.class);
						Pause_4.this.startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// Only sets the flag and speaks. The timer cancels itself on its next tick.
		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pauseText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pauseText);
				}
			}
		});

		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting both flags before leaving keeps the still-running timer from updating
				// views or opening MainActivity4 after this screen moves to MainActivity3.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textoEjercicio = ejercicio0Name;
					ttsManager.initQueue(textoEjercicio);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity3.class);
				Pause_4.this.startActivity(intent);
				overridePendingTransition(0, 0);
				// Plain finish closes only this activity, unlike the finishAffinity used when the
				// countdown ends.
				finish();
			}
		});
		// Skips the rest of the countdown and goes straight to MainActivity4, without the whistle.
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textoEjercicio = ejercicioName;
					ttsManager.initQueue(textoEjercicio);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				Pause_4.this.startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		// Loaded up front so it can be shown when the user exits through the close dialog.
		// onAdClosed requests a replacement after each showing.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();
		AdListener adListener = new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		};
		mInterstitialAd.setAdListener(adListener);
		requestNewInterstitial();


	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every start, including the return from DetailActivityClases, even
		// while isPaused keeps the countdown stopped.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. It opens the close dialog and pauses the countdown.
		new Pause_4.DialogCerrarRutina(Pause_4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows a close-confirmation dialog from its constructor. Callers only create it
	 * and keep no reference.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside, back, the close icon and continue all just dismiss the dialog. The
			// countdown then stays paused until the screen's continue button is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Closes this activity and the same-affinity ones below it, opens
					// Clase4Nivel1Entreno2, and then shows the interstitial on top.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
					mInterstitialAd.show();
					isCanceled = true;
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

	/**
	 * Loads the bottom banner with the test device registered. Both of its listener callbacks are
	 * empty.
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
		// Cancelling here stops a running timer from ticking or finishing after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}

	}

	/**
	 * Loads a fresh interstitial with the same test device. It is called at creation and from
	 * onAdClosed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}


}
