/*
 * Runs a ten-second "get ready" pause before an exercise in class 19. It shows that exercise's
 * name and its animated GIF from assets, counts down with a progress bar, and then opens
 * MainActivity7. The timer callbacks and the buttons share two flags, isPaused and isCanceled: any
 * action that sets them makes the running timer cancel itself at its next tick. timeRemaining
 * keeps the last ticked time so that the continue button can build a new timer from it. Whistle
 * and spoken cues follow the "pito" and "voz" preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

	// CRONOMETRO
	private int duration;
	/**
	 * Created and initialised in onCreate; it speaks the exercise name and the pause and continue
	 * cues.
	 */
	private TTSManager ttsManager = null;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Set by the info, pause, share, close and back actions. While it is true, the timer cancels
	 * itself, and the continue button acts only when it is true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false; //Para que los cronometros se detengan al cambiar de pantalla o cerrar la rutina
	/**
	 * Milliseconds left at the last unpaused tick, which seeds the timer that continue creates. It
	 * stays 0 until a tick has run.
	 */
	private long timeRemaining = 0;

	//GIF
	private GifImageView gifImageView;


	//ADMOB
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private AdView mBottomBanner;

	//ASSETS - IMAGENES DE LOS EJERCICIOS
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

	//PREFERENCIAS
	private SharedPreferences sharedPref;

	/**
	 * ejercicio0Name is spoken by the left button, and ejercicioName by the timer finish and the
	 * right button; onCreate loads both from the same string.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locked to portrait, so rotation never recreates the activity and restarts the countdown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		//EJERCICIOS CONSECUTIVOS
		ejercicio0Name = getResources().getString(R.string.z15);
		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		// Asset file name read by the GIF block below and passed on to the detail screen.
		ejercicioGif = "z15.gif";
		ejercicioVideo = "SzlE8B9SV6U";

		//OCULTAMOS LAS IMAGENES DE LOS EJERCICIOS QUE NO SE USAN
		ejer9 = findViewById(R.id.ejer9);
		// Only ejer9 to ejer15 are hidden here; ejer8 keeps whatever visibility the layout gives
		// it.
		ejer9.setVisibility(View.GONE);
		ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		final TextView nameClases = findViewById(R.id.titulo);
		nameClases.setText(ejercicioName);


		//GIF
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// If opening or reading the asset throws an IOException, the empty catch swallows it
			// and the view is left without an animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		//CAMBIAMOS COLOR A VOLVER
		ImageView ejer7 = findViewById(R.id.ejer7);
		ejer7.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape but replaces its colour with the red tint.
		ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		//IMAGEN DE LA CLASE
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_19);

		// Copied into final locals so the anonymous click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;


		//INFORMACION EJERCICIO - SE CLICKA SOBRE EL CUADRADO
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing before the detail screen opens makes the timer cancel at its next tick.
				// On return nothing restarts it until continue is pressed.
				isPaused = true;

				Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//ADMOB
		// Find the bottom banner ad view and start loading a banner.
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//TEXTOS - PREPARATE
		final TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);


		// CREAR PREFERENCIAS
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//SUSTRAEMOS TIEMPO
		duration = Integer.parseInt(String.valueOf(10));

        //CONTROLES ESPECIALES
        progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
		// falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);


		// With duration 10 this is 10000 ms.
		long res = duration * 1000;

		// INFORMACION
		final ImageView informacion = findViewById(R.id.buttonInfoClases);
		informacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// The dialog shows itself from its constructor; pausing first stops the countdown
				// behind it.
				new DialogInfoClases19NoEquip(Pause_7.this);
			}
		});


		// TEMPOR
		countDownTimer = new CountDownTimer(res, 100) {

			@Override
			public void onTick(long l) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(l / 1000));
					// Scales the remaining time against duration. For example, l = 7350 shows "7"
					// and gives progress 7350 / (10 * 10) = 73, so the value falls from 100
					// towards 0.
					int progress = (int) (l / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = l;
				} else {
					// The timer stops itself from inside the tick, and timeRemaining keeps the
					// value from the previous tick.
					cancel(); //Con esto ya para la cuenta
            }
			}

			@Override
			public void onFinish() {
				// Guards against a finish that arrives after a pause, skip or exit, so the next
				// screen is not opened twice.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				String siguienteEjercicio;


				if (sharedPref.getBoolean("voz", true)) {
					siguienteEjercicio = ejercicioName; //ESTO ANUNCIA EL EJERCICIO QUE VIENE
					ttsManager.initQueue(siguienteEjercicio);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_7.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task, so back
				// from MainActivity7 does not return to earlier screens.
				finishAffinity();
			}
		}.start();


		// CERRAR
		final ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exit dialog and pauses the countdown while it is shown.
				new DialogCerrarRutina(Pause_7.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		// COMPARTIR
		final ImageView compartir = findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Plain-text send intent offered through a chooser; the activity stays paused
				// while the user shares.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				intent.putExtra(Intent.EXTRA_TEXT, shareSub);
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});


		//CONTINUAR
		final ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring presses while the timer is running prevents a second timer from being
				// started.
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String siguienteEjercicio = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(siguienteEjercicio);
				}

				gifImageView.startAnimation();
				isPaused = false;
				// Cleared as well so that a timer resumed after an exit dialog was shown can still
				// tick.
				isCanceled = false;

				// For example, paused at 6400 ms: the new timer runs for 6400 ms and its first
				// tick puts the bar back near 64.
				long res = timeRemaining;

				if (countDownTimer != null) {
					// Cancels the old timer so that only one timer can drive the label and the
					// bar.
					countDownTimer.cancel();
				}
				// TEMPOR
				countDownTimer = new CountDownTimer(res, 100) {

					@Override
					public void onTick(long l) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(l / 1000));
							int progress = (int) (l / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = l;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// Same finish path as the first timer: whistle, announcement, then
						// MainActivity7 with finishAffinity.
						if (isPaused || isCanceled) return;
						String siguienteEjercicio;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						siguienteEjercicio = ejercicioName; //ESTO ANUNCIA EL EJERCICIO QUE VIENE
						if (sharedPref.getBoolean("voz", true)) {
							ttsManager.initQueue(siguienteEjercicio);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_7.this, MainActivity7.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		//PAUSE
		final ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only sets the flag; the running timer notices it on its next tick and cancels
				// itself.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String siguienteEjercicio = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(siguienteEjercicio);
				}
			}
		});

		//LEFT
		final ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags stops the timer and makes a late onFinish return early, so
				// MainActivity7 is not opened as well.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String siguienteEjercicio = ejercicio0Name;
					ttsManager.initQueue(siguienteEjercicio);
				}

				Intent intent = new Intent(Pause_7.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Uses plain finish rather than finishAffinity, so earlier activities stay in the
				// back stack.
				finish();
			}
		});

		//RIGHT
		final ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Skips the rest of the pause and goes straight to the exercise, cancelling the
				// countdown the same way as left.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String siguienteEjercicio = ejercicioName;
					ttsManager.initQueue(siguienteEjercicio);
				}

				Intent intent = new Intent(Pause_7.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}


	//GIF
	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts each time the activity comes to the foreground, even if isPaused is
		// true; the timer stays stopped.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}


	//CUADRO DE DIALOGO PARA CERRAR ENTRE EJERCICIOS
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(Pause_7.this);
		gifImageView.stopAnimation();
		// Back never leaves directly; it opens the exit dialog and pauses the countdown.
		isPaused = true;
	}

	//CUADRO DE DIALOGO PARA CERRAR ENTRE EJERCICIOS
	private class DialogCerrarRutina {

		/**
		 * As an inner class, it can set isCanceled and finish the activity from its buttons.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by back or by touching outside leaves isPaused true, so the countdown
			// resumes only through the continue button.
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
				public void onClick(View view) {
					// Ensures that a timer callback already queued returns early instead of
					// opening MainActivity7.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
				}
			});


			buttonContinuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only closes the dialog; the countdown stays paused until the on-screen
					// continue button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}


	// ADMOB
	// Load the banner ads.
	private void setUpBottomBanner() {
		// addTestDevice makes the listed device receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		// Set an AdListener on the AdView to respond to lifecycle events for the bottom banner.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	//ADMOB
  	/* Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			// Pausing the banner while the activity is not in the foreground stops its ad refresh.
			mBottomBanner.pause();
		}
	}

	/* Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/* Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			// Cancelling here stops a pending finish from starting MainActivity7 after this
			// activity is gone.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


}
