/*
 * Runs a ten-second countdown screen that shows an exercise title, its animated GIF loaded from
 * assets, a banner ad and a progress bar that drains as time runs out. All listeners are wired in
 * onCreate and share two flags. isPaused halts the running timer at its next tick, and isCanceled
 * also blocks any later finish. The last remaining time is kept in timeRemaining, and the resume
 * button builds a fresh timer from it. When a countdown ends unpaused, it plays a whistle and
 * speaks the exercise name, each only if enabled in the default preferences, then opens
 * MainActivity3 and finishes the task's activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
	private TextView textView;
	private ProgressBar progressBar;
	String ejercicio0Name;
	private TTSManager ttsManager = null;
	private int duration;
	/**
	 * Set by every control that interrupts the countdown (info, close, share, pause, back, both
	 * arrows). Both timers read it, and the resume button requires it to be true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left, so a timer cannot navigate afterwards. The resume button
	 * clears it.
	 */
	private boolean isCanceled = false;
	/**
	 * Holds the last millisUntilFinished seen by an unpaused tick and is the starting length of a
	 * resumed timer. It stays 0 until the first tick runs.
	 */
	private long timeRemaining  = 0;
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private AdView mBottomBanner;
	/**
	 * Only used to mark this device as a test device in the banner's ad request.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonI = (ImageView)findViewById(R.id.buttonInfoClases);
		buttonI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation is stopped and the pause flag set before the dialog opens, so the
				// countdown halts while the dialog is shown.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno3(Pause_3.this);
			}
		});

		// ejercicio0Name is only spoken by the left arrow. ejercicioName is spoken when the
		// countdown ends or the right arrow is pressed.
		ejercicio0Name = getResources().getString(R.string.trx_15);
		ejercicioName = getResources().getString(R.string.trx_02);
		ejercicioDesc = getResources().getString(R.string.trx_02);
		ejercicioGif = "trx_02.gif";
		ejercicioVideo = "S8EtXsz4uhk";


		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		byte[] gifBytes;
		// If the asset cannot be read, the exception is swallowed and the view shows no GIF, but
		// the countdown still runs.
		try {
			gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(gifBytes);
			gifImageView.startAnimation();

		} catch (IOException e) {
		}

		ImageView ejer3 = findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);

		// Final copies are needed so the anonymous click listener can capture them as intent
		// extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout layout = findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailScreenIntent = new Intent(Pause_3.this, DetailActivityClases.class);
				detailScreenIntent.putExtra("titulo", titu);
				detailScreenIntent.putExtra("desc", des);
				detailScreenIntent.putExtra("gif", gif);
				detailScreenIntent.putExtra("video", video);

				startActivity(detailScreenIntent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textView0 = (TextView) findViewById(R.id.textPausa);
		textView0.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
		// The duration is in seconds. It also serves as the divisor that scales progress to a
		// range of 0 to 100.
		duration = Integer.parseInt("10");
		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);
		// This is int arithmetic: 10 * 1000 = 10000 ms, counted down in 100 ms ticks.
		long totalMilliseconds = duration * 1000;

		countDownTimer = new CountDownTimer(totalMilliseconds, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing does not stop the timer at once; it calls cancel() at the next tick, and
				// timeRemaining keeps the value from the tick before.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Example: at 7300 ms left, the label shows 7300 / 1000 = 7 (truncated) and
					// progress is 7300 / (10 * 10) = 73.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// progress goes from 100 down to 0 over the whole duration
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// After a pause or cancel, neither sound nor navigation may happen, even if the
				// finish callback still fires.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio = ejercicioName;
					ttsManager.initQueue(ejercicio);
				}
				progressBar.setProgress(0);

				Intent detailScreenIntent = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(detailScreenIntent);
				overridePendingTransition(0, 0);
				// Unlike the arrow buttons, finishAffinity also finishes the activities below this
				// one with the same affinity, so Back cannot return to them.
				finishAffinity();
			}
		}.start();

		ImageView buttonC = (ImageView)findViewById(R.id.buttonClose);
		buttonC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonS = (ImageView)findViewById(R.id.buttonShare);
		buttonS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming is only allowed from a paused state. Without this check a second tap
				// would start a timer alongside the running one.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Example: paused at 7300 ms, the new timer runs 7300 ms. Progress continues from
				// 73 because the divisor still uses the full duration rather than the resumed
				// length.
				long totalMillis = timeRemaining;
				if (countDownTimer != null) {
					// The old timer is cancelled before the field is replaced, so only one timer
					// keeps a reference to the callbacks.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(totalMillis, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The formula matches the first timer, so the bar and label continue
							// seamlessly after a resume.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicio = ejercicioName;
							ttsManager.initQueue(ejercicio);
						}


						progressBar.setProgress(0);

						Intent detailScreenIntent = new Intent(Pause_3.this, MainActivity3.class);
						startActivity(detailScreenIntent);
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
				// Only the flag is set here. The timer stops at its next tick, and the time left
				// is kept for the resume button.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});


		ImageView izquierda = findViewById(R.id.left);
		izquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set, so the still-running timer cancels itself and its finish
				// callback cannot open another screen after this one closes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent detailScreenIntent = new Intent(Pause_3.this, MainActivity2.class);
				startActivity(detailScreenIntent);
				overridePendingTransition(0, 0);
				// Only this activity is finished, unlike the finishAffinity call used when the
				// countdown ends.
				finish();
			}
		});

		ImageView derecha = findViewById(R.id.right);
		derecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent detailScreenIntent = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(detailScreenIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Returning from the detail screen restarts the GIF, but the countdown stays paused until
		// the resume button is pressed.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly. It asks for confirmation and pauses the countdown
		// meanwhile.
		new DialogCerrarRutina(Pause_3.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request is built with DEVICE_ID registered as a test device before it is loaded into
		// the bottom banner.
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
		// The banner's lifecycle is forwarded so it pauses and resumes with the activity.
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
		// Cancelling here keeps a pending timer from updating views or starting an activity after
		// destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Confirmation dialog for leaving the routine. The caller has already paused the countdown, so
	 * closing or continuing only dismisses the dialog, and the timer stays paused until the resume
	 * button is pressed.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context c) {
			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView ok = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel flag is set before finishing so the paused timer can never
					// trigger the end-of-countdown navigation afterwards.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(),
							Clase5Nivel3Entreno3.class));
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
