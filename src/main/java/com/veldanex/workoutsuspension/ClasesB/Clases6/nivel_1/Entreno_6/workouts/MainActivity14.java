/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an image and
 * an animated GIF loaded from assets, then counts down 35 seconds with a progress bar and a
 * seconds label. Two shared flags, isPaused and isCanceled, control the countdown: every control
 * that pauses sets isPaused, the running timer cancels itself on its next tick, and timeRemaining
 * keeps the last reported value so the continue button can build a new timer from it. When the
 * countdown ends unpaused, onCountdownFinish replaces this screen with Pause_15, and the back and
 * forward arrows jump to Pause_14 or Pause_15 the same way. Voice and whistle cues depend on the
 * "voz" and "pito" preferences, and a bottom banner ad follows the activity's resume, pause and
 * destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
	// Cambiar los valores de variables solamente
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;
	String ejercicioNext;
	/**
	 * Countdown length in seconds, set to 35 in onCreate; the tick handlers also use it to scale
	 * the progress bar.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	// Cronómetro
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Set by every control that stops the clock; the timer checks it on each tick and cancels
	 * itself, and only the continue button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen through the arrows or the exit dialog, so a pending tick or
	 * finish does nothing; continue resets it.
	 */
	private boolean isCanceled = false;
	/**
	 * Last milliseconds-left value reported by a running tick; a paused countdown restarts from
	 * this value.
	 */
	private long timeRemaining = 0;
	// Google Admob
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;
	// Preferencias
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Establecer orientación de la pantalla (vertical)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Cuadro de diálogo informativo acerca de la clase
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the GIF and flags a pause before the info dialog appears; the countdown
				// stops on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel1Entreno6 infoClases = new DialogInfoClases6Nivel1Entreno6(MainActivity14.this);
			}
		});

		// Variables GRÁFICOS nombre del ejercicio y gif animado
		ejercicioName = getResources().getString(R.string.trx_07);
		ejercicioDesc = getResources().getString(R.string.trx_07);
		ejercicioGif = "trx_07.gif";
		ejercicioVideo = "s-ImSgX1Fl4";
		ejercicioNext = getResources().getString(R.string.trx_05);

		// GRÁFICOS imaginen del ejercicio
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_06);

		final TextView nombre = findViewById(R.id.titulo);
		nombre.setText(ejercicioName);
		// GIF animado
		gifImageView = findViewById(R.id.gifImageView);
		byte[] bytes = null;
		try {
			InputStream inputStream = this.getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {

		}

		//Información del ejercicio
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer15 = findViewById(R.id.ejer14);
		ejer15.setImageResource(R.drawable.ic_tool_8);

		//Información del ejercicio
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses the clock, then opens the detail screen with the title, description, GIF
				// asset name and video id as extras.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// Preferencias
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Tiempo del Cronómetro
		int temp = Integer.parseInt("35");
		duration =  temp; // tiempo en segundos
		// Mostrar el anuncio en la parte inferior del dispositivo
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		// Botón de continuar
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns unless paused, so pressing continue while the timer runs never starts a
				// second timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false; // reset el valor de isCanceled
				// Seguir el cronómetro
				long timeRemaining = MainActivity14.this.timeRemaining;
				// Any older timer is canceled before the replacement starts, so only one instance
				// updates the label and the bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused == false && isCanceled == false) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Scales the bar to the full duration: with duration 35 the divisor is
							// 350, so 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							//guarda el tiempo restante
							MainActivity14.this.timeRemaining = millisUntilFinished; // variable para reiniciar el temporizador
						} else {
							cancel();
						}
					}
					@Override
					public void onFinish() {
						// A timer that reaches its end after a pause or an exit must not advance
						// to the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(string);
				}
			}
		});

		// Botón de pausa
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; the running timer sees it on its next tick and
				// cancels itself, leaving timeRemaining at the last value.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(string);
				}
				isPaused = true;
			}
		});

		// Botón de atrás
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so the timer stops and its finish handler
				// cannot also start Pause_15.
				isPaused = true; // detiene el cronómetro
				isCanceled = true; // establece el valor de isCanceled a true
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.pausa);
					String next = ejercicioName;
					// Speaks the pause phrase followed by this exercise's own name.
					ttsManager.initQueue(string + next);
				}
				// Back opens Pause_14 with no transition animation, and finish removes this screen
				// from the back stack.
				Intent intent = new Intent(MainActivity14.this, Pause_14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Botón de adelante
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true; // detiene el cronómetro
				isCanceled = true; // establece el valor de isCanceled a true
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					// Forward announces ejercicioNext, the same text onCountdownFinish speaks, and
					// opens Pause_15 just as the natural end does.
					ttsManager.initQueue(string + next);
				}
				Intent intent = new Intent(MainActivity14.this, Pause_15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Cerrar rutina
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor. The clock is paused here and stays
				// paused after the dialog's Continue until the continue button is pressed.
				DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity14.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//Compartir rutina
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing pauses the clock and sends a plain-text store link through the system
				// chooser.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=" +
								"com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		//Progreso del cronómetro
		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar's filled part is drawn from the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Inicia

		ttsManager = new TTSManager();
		ttsManager.init(MainActivity14.this);

		// 35 s becomes 35000 ms for the first countdown.
		long durationInMillis = duration * 1000;
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Same tick logic as the continue handler's timer; both copies must be changed
				// together.
				if (isPaused == false && isCanceled == false) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					//guarda el tiempo restante
					timeRemaining = millisUntilFinished; // variable para reiniciar el temporizador
				} else {
					cancel();
				}
			}
			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	// Función para mantener el gif reproduciéndose
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF when the screen becomes visible again; the countdown is not resumed
		// here.
		gifImageView.startAnimation();
	}

	// Función al detener el gif reproduciéndose
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	// Botón de atrás del teléfono: muestra el diálogo para cerrar la rutina
	@Override
	public void onBackPressed() {
		// The system back key opens the exit dialog instead of leaving directly, and it pauses the
		// clock.
		DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity14.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only when the timer finishes neither paused nor canceled. It empties the bar, plays
	 * the optional whistle and voice cue, then moves on to Pause_15 and finishes this screen.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if(sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz", true)) {
			String string = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(string + next);
		}
		Intent intent = new Intent(MainActivity14.this, Pause_15.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// Builds an ad request that registers DEVICE_ID as a test device, then loads the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Añadir el listener del anuncio
		mBottomBanner.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLoaded() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Banner pause and resume follow the activity lifecycle, and each banner call is guarded
		// by a null check.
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
		// Cancels the timer so no tick or finish runs after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds and shows the exit confirmation dialog entirely in its constructor, so callers only
	 * create an instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside or pressing back only dismisses it, like the close
			// icon and the dialog's Continue button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
				@Override
				public void onClick(View view) {
					// Exit marks the countdown canceled, closes every activity in this task with
					// finishAffinity, then opens the Clase6Nivel1Entreno6 screen.
					isCanceled = true; // establece el valor de isCanceled a true
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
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
