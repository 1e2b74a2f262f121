/*
 * Runs a ten-second "get ready" countdown before an exercise, showing that exercise's name and
 * animated GIF. When the countdown ends it plays a whistle and speaks the exercise name, each only
 * if enabled in preferences, then opens MainActivity2. Several handlers share the countdown
 * through isPaused, isCanceled and timeRemaining. A pausing action sets isPaused, the running
 * timer sees it on its next tick and cancels itself, and continue builds a new timer from
 * timeRemaining. The arrows jump to MainActivity1 or MainActivity2, back or close opens an exit
 * dialog, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
	/**
	 * ejercicio0Name is spoken only by the backward arrow, which returns to MainActivity1;
	 * ejercicioName is the title shown here and is spoken when moving on to MainActivity2.
	 */
	String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Read by every tick and finish callback: once true, the running timer cancels itself on its
	 * next tick and its onFinish does nothing, so the countdown stays frozen until continue clears
	 * it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when this screen is being left through the arrows or the exit dialog, so a timer still
	 * running cannot open MainActivity2 on top of the chosen screen.
	 */
	private boolean isCanceled = false;
	private int duration;
	/**
	 * Last millisUntilFinished seen by a running tick; continue restarts from it, so a pause can
	 * lose at most one 100 ms tick of time.
	 */
	private long timeRemaining = 0;
	private SharedPreferences sharedPref;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	/**
	 * Passed to addTestDevice in both ad requests below.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the animation and setting isPaused freezes the countdown while the info
				// dialog is shown; it resumes only through the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel2Entreno10(Pause_2.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z11);
		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		ejercicioGif = "z15.gif";
		ejercicioVideo = "SzlE8B9SV6U";

		final TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be opened or read, the exception is swallowed and the view simply
		// shows no animation while the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}
		final ImageView ejer = findViewById(R.id.ejer2);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
				PorterDuff.Mode.SRC_IN);
		ImageView imagen = findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_05);
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_2.this,
						DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView title1 = findViewById(R.id.textPausa);
		title1.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds; it also sets the progress divisor below, so both stay
		// consistent if it changes.
		duration = Integer.parseInt("10");

		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite side as the percentage
		// drops.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// With duration 10 this is 10000 ms; the 100 ms tick interval below gives about ten
		// updates per second.
		long durationMillis = duration * 1000;

		countDownTimer = new CountDownTimer(durationMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The check runs on every tick, so pausing is noticed within one tick interval.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(
							millisUntilFinished / 1000));
					// duration * 10 is the number of milliseconds in one percent of the total, so
					// with duration 10, 7300 ms left gives 7300 / 100 = 73 percent.
					int progressPercentLeft = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressPercentLeft);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				// Guards against a finish arriving after a pause or a jump, which would otherwise
				// open MainActivity2 a second time.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String name = ejercicioName;
					ttsManager.initQueue(name);
				}

				progressBar.setProgress(0);
				Intent intent =
						new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen and the activities below it in the same task,
				// so back from MainActivity2 does not return to this countdown.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.example.workoutapp");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without this check, continue pressed during a running countdown would start a
				// second timer.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Captured before the old timer is cancelled; the new timer counts down only this
				// remainder, for example 4200 ms left restarts at 4 on the display.
				long timeAbsolut = timeRemaining;
				// Cancelling the old timer first keeps it from ticking alongside the new one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeAbsolut,
						100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(
									millisUntilFinished / 1000));
							// Same percentage rule as the first timer, so the bar continues from
							// where it stopped.
							int progressPercentLeft = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressPercentLeft);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String name = ejercicioName;
							ttsManager.initQueue(name);
						}

						progressBar.setProgress(0);
						Intent intent =
								new Intent(Pause_2.this, MainActivity2.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView backward = findViewById(R.id.left);
		backward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so the running timer cancels on its next tick
				// and its onFinish cannot also start MainActivity2.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String name = ejercicio0Name;
					ttsManager.initQueue(name);
				}
				Intent intent = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Plain finish closes only this screen, unlike the countdown end, which uses
				// finishAffinity.
				finish();
			}
		});

		ImageView forward = findViewById(R.id.right);
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String name = ejercicioName;
					ttsManager.initQueue(name);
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
		// A new interstitial is requested whenever one is closed, so a loaded ad can be ready for
		// the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// Starts the first interstitial load when the screen opens, so one may be ready by the
		// time the exit dialog's leave button calls show.
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF when the screen becomes visible again, for example after returning from
		// the detail screen; the countdown itself stays paused until continue is pressed.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly: it opens the exit dialog and pauses the countdown.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Building an instance shows the dialog at once; the caller keeps no reference. Only the leave
	 * button exits. Close and continue just dismiss, leaving isPaused set, so the countdown
	 * resumes only through the continue button.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Clears this screen and the activities below it in the task before opening
					// the workout overview, then shows the interstitial.
					finishAffinity();
					startActivity(
							new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
					mInterstitialAd.show();
					// Keeps the stopped countdown from ever finishing into MainActivity2 after the
					// user has left.
					isCanceled = true;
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

	/**
	 * Called once at creation and again after each interstitial is closed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Loads the bottom banner once; its listener callbacks are empty.
	 */
	private void setUpBottomBanner(){
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() {
			}

		});
	}
	@Override
	public void onResume() {
		super.onResume();

		// The banner follows the activity's pause and resume so it is paused while the screen is
		// not in the foreground.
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
		// Cancelling here keeps a running timer from calling onFinish and starting MainActivity2
		// after this activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
