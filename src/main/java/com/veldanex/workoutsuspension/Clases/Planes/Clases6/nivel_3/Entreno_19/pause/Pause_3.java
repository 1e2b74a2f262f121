/*
 * Runs a 40-second get-ready countdown before the next exercise, showing that exercise's title,
 * GIF and a link to its details, then opens MainActivity3 when the count ends. Two flags shared by
 * all handlers, isPaused and isCanceled, steer the timer: each tick cancels the timer once either
 * is set, and the finish step skips navigation while either is set. Pause, the info views, share,
 * back and the close button set only isPaused, while the previous and skip buttons set both and
 * leave at once for MainActivity2 or MainActivity3. Continuar, accepted only while paused,
 * replaces the timer with a new one starting from the last ticked remaining time. Whistle and
 * spoken cues follow the "pito" and "voz" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
	/**
	 * Passed to the ad request builder as a test device in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;
	/**
	 * Strings for the upcoming exercise, set in onCreate; ejercicio0Name is the one spoken when
	 * going back to the previous screen.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by every handler that interrupts the countdown; ticks cancel the timer while it is true,
	 * and Continuar clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen (previous, skip, exit) so that a timer's finish step cannot
	 * navigate a second time; Continuar clears it together with isPaused.
	 */
	private boolean isCanceled = false;
	/**
	 * Last remaining time recorded by a running tick, in milliseconds; Continuar starts its
	 * replacement timer from this value.
	 */
	private long timeRemaining = 0;
	/**
	 * Countdown length in seconds, used both for the timer length and as the base of the progress
	 * calculation.
	 */
	private int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		(findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info dialog pauses the countdown; it resumes only through the continuar
				// button.
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClases6Nivel3Entreno19(Pause_3.this);
			}
		});

		ejercicio0Name = this.getResources().getString(R.string.z33);

		// Asignar el titulo al ejercicio en la vista
		ejercicioName = this.getResources().getString(R.string.z38);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
		ejercicioVideo = "8XToAM3I8YE";
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Asignar el Logo determinado
		ImageView ImageEjer = findViewById(R.id.ejer3);
		ImageEjer.setImageResource(R.drawable.ic_ejercicios);
		ImageEjer.setColorFilter(
				ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
				android.graphics.PorterDuff.Mode.SRC_IN);

		// Asignar la bandera determinado
		ImageView ImageClase = findViewById(R.id.image);
		ImageClase.setImageResource(R.drawable.clases_06);

		// Final copies so the click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing before opening the detail screen keeps the countdown from finishing
				// while the user is reading it.
				gifImageView.stopAnimation();
				isPaused = true;

				Intent mainIntent = new Intent(Pause_3.this, DetailActivityClases.class);

				mainIntent.putExtra("titulo", titulo);
				mainIntent.putExtra("desc", desc);
				mainIntent.putExtra("gif", gif);
				mainIntent.putExtra("video", video);

				Pause_3.this.startActivity(mainIntent);
			}
		});

		// AD
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Forty seconds: the timer below gets 40000 ms and ticks every 100 ms.
		duration = Integer.parseInt("40");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Initialize TTSManager
		ttsManager = new TTSManager();
		// The TTS engine is set up before the timer starts, so that the finish step and the
		// buttons can queue speech.
		ttsManager.init(this);

		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing works by letting the next tick cancel the timer. The remaining time is
				// kept in timeRemaining so Continuar can start a fresh timer from there. Up to one
				// 100 ms tick may pass after the flag is set.
				if (!isPaused && !isCanceled) {
					// Whole seconds left, truncated: 39950 ms shows 39.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration*10 maps the remaining time onto 0..100: with duration
					// 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;

				} else {
					cancel();
				}
			}
			@Override
			public void onFinish() {
				// A finish that arrives after pausing or leaving does nothing, so a paused screen
				// never jumps ahead; Continuar later restarts from timeRemaining.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String sentence = ejercicioName;
					ttsManager.initQueue(sentence);
				}
				progressBar.setProgress(0);
				Intent i = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so going
				// back from MainActivity3 does not return here.
				finishAffinity();
			}
		}.start();

		// Cerrar la rutina
		(findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor; setting isPaused stops the
				// countdown running behind it.
				new DialogCerrarRutina(Pause_3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Compartir
		(findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		// Continuar
		(findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String sentence = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sentence);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer may not have reached its next tick yet, so it is cancelled
				// explicitly before being replaced.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration rather than by timeRemaining, so
							// the bar resumes at the percentage where it stopped instead of
							// refilling.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;

						} else {
							cancel();
						}
					}
					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String sentence = ejercicioName;
    						ttsManager.initQueue(sentence);
						}
						progressBar.setProgress(0);
						Intent i = new Intent(Pause_3.this, MainActivity3.class);
						startActivity(i);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		// Pausa
		(findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag is set; the running timer cancels itself on its next tick, and
				// timeRemaining keeps the value Continuar needs.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String sentence = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sentence);
				}
			}
		});

		// Anterior
		(findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled as well keeps the old timer's finish step from opening
				// MainActivity3 after this screen has gone back to MainActivity2.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String sentence = ejercicio0Name;
					ttsManager.initQueue(sentence);
				}
				Intent i = new Intent(Pause_3.this, MainActivity2.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Saltar
		(findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Skipping opens the same MainActivity3 as a natural finish, but with finish()
				// instead of finishAffinity(), so earlier activities stay on the stack.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String sentence = ejercicioName;
					ttsManager.initQueue(sentence);
				}
				Intent i = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts whenever the screen becomes visible again, for example after returning
		// from DetailActivityClases.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
		// is shown.
		new DialogCerrarRutina(Pause_3.this);
		gifImageView.stopAnimation();
		isPaused = true;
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
		// Cancelling here stops a timer that could otherwise still tick or finish after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void setUpBottomBanner() {
		// Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
		// banner; both listener callbacks do nothing.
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

	// Dialog - Close Dialog
	private class DialogCerrarRutina {
		/**
		 * Builds and shows the exit confirmation as soon as it is constructed, so callers only
		 * need to write new DialogCerrarRutina(...).
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside the dialog dismisses it just as the close icon and
			// the continue button do; none of these resume the countdown, which needs the
			// continuar button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled stops the paused timer for good before the screen returns to
					// Clase6Nivel3Entreno19.
					isCanceled = true;
					dialog.dismiss();
					finish();
					Intent mainIntent = new Intent(Pause_3.this.getApplicationContext(), Clase6Nivel3Entreno19.class);
					startActivity(mainIntent);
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
