/*
 * Runs one timed exercise of a routine. It shows the exercise title and a looping GIF from assets,
 * counts down 35 seconds on a text timer and a rotated progress bar, and then moves on to
 * Pause_10. Every countdown shares the isPaused, isCanceled and timeRemaining fields. Pause and
 * navigation handlers only set flags, and the running timer sees them on its next tick and cancels
 * itself. The resume button then builds a new timer from the last remaining time. Voice prompts go
 * through TTSManager and the whistle through SoundPool, gated by the "voz" and "pito" preferences,
 * which both default to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
	/**
	 * Exercise data for this screen, set from resources and constants in onCreate; ejercicioName
	 * is announced when going back and ejercicioNext when going forward or finishing.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Set by every handler that stops the exercise; the timers read it on each tick and in
	 * onFinish, so setting it is how a countdown is halted.
	 */
	private boolean isPaused = false;
	/**
	 * The timer currently counting down: first the one created in onCreate, later any built by the
	 * resume button. It is kept so it can be cancelled before a replacement starts and in
	 * onDestroy.
	 */
	private CountDownTimer resumedTimer;
	/**
	 * Set when leaving the exercise (left, right, exit from the dialog) so no timer continues or
	 * finishes; only the resume button clears it again.
	 */
	private boolean isCanceled = false;

	private AdView mBottomBanner;
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	/**
	 * Exercise length in seconds; duration * 10 is also the divisor that turns remaining
	 * milliseconds into a 0 to 100 progress value.
	 */
	private int duration;

	/**
	 * Milliseconds left at the last unpaused tick; the resume button starts its new timer from
	 * this value.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Pantalla Vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.activity_clase_ejercicio);

		// -- INICIO DIALOGO INFORMACIÓN
		final ImageView imagenInfo = findViewById(R.id.buttonInfoClases);
		imagenInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Marks the countdown paused so the running timer cancels itself on its next tick
				// while the info dialog is open.
				isPaused = true;

				new DialogInfoClases6Nivel1Entreno15(MainActivity9.this);
			}
		});
		// -- FINAL DIALOGO INFORMACIÓN

		///////////////////// RECIBIR DATOS a REPRODUCIR

		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";
		ejercicioNext = getResources().getString(R.string.trx_03);
		///////////////////// FIN RECIBIR DATOS a REPRODUCIR

		final ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_06);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		// Reproducir GIF
		gifImageView = findViewById(R.id.gifImageView);
		// A missing or unreadable GIF asset is swallowed, leaving the view without animation while
		// the rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Copied into final locals so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		final ImageView imgEjer2 = findViewById(R.id.ejer9);
		imgEjer2.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// leer preferencias de usuario SharedPreferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		/////////////// INICIAR TEMPORIZADOR
		duration = Integer.parseInt("35");

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		setUpBottomBanner();

		/////////////// REANUDAR RUTINA
		final ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a timer is already running, so a second tap cannot start a
				// parallel countdown.
				if (!isPaused) return;
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Reanudar el temporizador
				long remainingTime = timeRemaining; // Obtener el tiempo restante
				if (resumedTimer != null) {
					resumedTimer.cancel();
				}
				// CountDownTimer cannot be resumed, so a fresh one is built from timeRemaining.
				// The old timer is cancelled first.
				resumedTimer = new CountDownTimer(remainingTime, 100) {

					public void onTick(long millisUntilFinished) {
						if(isPaused || isCanceled == true) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Same mapping as the first timer: with duration 35 the divisor is
							// 350, so 35000 ms left gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							// Only updated while running, so after a pause it keeps the last value
							// shown and a later resume continues from there.
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				resumedTimer.start();

				// chequear la configuración de las preferencias - ##### VOZ #####
				boolean bVoz = sharedPref.getBoolean("voz", true);

				if (bVoz) {
					String text = getResources().getString(R.string.sn_weiter);
					// ttsManager is created near the end of onCreate; click handlers only run
					// after onCreate returns, so it is set by then.
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView pausar = findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				// chequear la configuración de las preferencias - ##### VOZ #####
				boolean bVoz = sharedPref.getBoolean("voz", true);
				if (bVoz) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

				isPaused = true;
			}
		});

		final ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the running timer cancels on its next tick
				// and its onFinish cannot also open Pause_10.
				isPaused = true;
				isCanceled = true;
				
				// chequear la configuración de las preferencias - ##### VOZ #####
				boolean bVoz = sharedPref.getBoolean("voz", true);
				if (bVoz) {
					String text = getResources().getString(R.string.pausa);
					String textNow = ejercicioName;
					ttsManager.initQueue(text + textNow);
				}

				// Back goes to Pause_9 and forward to Pause_10. finish() removes this screen so the
				// routine does not stack up.
				Intent intent = new Intent(MainActivity9.this, Pause_9.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		final ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				// chequear la configuración de las preferencias - ##### VOZ #####
				boolean bVoz = sharedPref.getBoolean("voz", true);
				if (bVoz) {
					String text = getResources().getString(R.string.pausa);
					String textNext = ejercicioNext;
					ttsManager.initQueue(text + textNext);
				}

				Intent intent = new Intent(MainActivity9.this, Pause_10.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		final ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity9.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180); // girar la barra de progreso 180 grados

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(MainActivity9.this);

		// Crear el temporizador con 35 segundos de duración
		long millisInFuture = (duration * 1000);
		// Ticks every 100 ms; the text shows whole seconds by integer division, so 34999 ms left
		// displays 34.
		CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 100) {

			public void onTick(long millisUntilFinished) {
				// Pausing does not stop this timer directly; the first tick after isPaused or
				// isCanceled is set calls cancel() instead of updating the display.
				if(isPaused || isCanceled == true) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000)); // Actualizar el TextView con el tiempo restante
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress); // Actualizar el ProgressBar con el tiempo restante

					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// Guards against moving on after a pause or navigation that happened within the
				// last tick interval.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		};

		// Iniciar el temporizador
		countDownTimer.start();
		// Stored so the resume button and onDestroy can cancel this original timer too.
		resumedTimer = countDownTimer;

	}


	@Override
	protected void onStart(){
		super.onStart();
		// The GIF restarts whenever the screen becomes visible again, regardless of whether the
		// timer is paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop(){
		super.onStop();
		gifImageView.stopAnimation();
	}


	@Override
	public void onBackPressed(){
		// Back does not leave directly: it opens the exit confirmation and pauses the countdown.
		new DialogCerrarRutina(MainActivity9.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
	 * not kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));   // Fondo Transparente
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			final ImageView imagenClose = dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			imagenClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops any further timer work, then clears the whole task with finishAffinity
					// and starts Clase6Nivel1Entreno15.
					isCanceled = true;

					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only closes the dialog; the countdown stays paused until the resume button
					// is tapped.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Reached only when a timer runs to zero without being paused or cancelled. It leads into
	 * Pause_10, the same place as the right button.
	 */
	private void onCountdownFinish() {
		// Restablecer la ProgressBar, pitar, hablar, iniciar la siguiente actividad y cerrar la actual
		progressBar.setProgress(0);

		// chequear la configuración de las preferencias - ##### SONIDO cuenta atrás #####
		boolean bPitCuentaAtras = sharedPref.getBoolean("pito", true);
		// The whistle plays only when the "pito" preference is on, which is the default.
		if(bPitCuentaAtras){
			SoundPool.playWhistle(getApplicationContext());
		}

		//chequear la configuración de las preferencias - ##### VOZ #####
		boolean bVoz = sharedPref.getBoolean("voz", true);
		if (bVoz) {
			String text = getResources().getString(R.string.pausa);
			String textNext = ejercicioNext;
			ttsManager.initQueue(text + textNext);
		}

		// Crear un nuevo Intent
		Intent intent = new Intent(this, Pause_10.class);
		startActivity(intent);

		overridePendingTransition(0,0);

		// Cerrar la actividad actual
		finish();

	}

	private void setUpBottomBanner() {
		// DEVICE_ID is registered as an ad test device for this request; the listener callbacks
		// below do nothing.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The null checks keep these lifecycle forwards from failing if the banner view is absent.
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

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever timer is current so it cannot move on to Pause_10 after the activity
		// is gone.
		if (resumedTimer != null) {
			resumedTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
