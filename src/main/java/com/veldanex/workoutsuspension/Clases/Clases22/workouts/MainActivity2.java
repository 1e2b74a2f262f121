package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

	/**
	 * Sent to the ad request so this device is registered as a test device.
	 */
	public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //test device id

	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private int duration;

	private AdView mBottomBanner;
	private ProgressBar progressBar;

	private SharedPreferences sharedPref;

	private TTSManager ttsManager=null;

	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	private long timeRemaining = 0;

	private TextView textView;
	String ejercicioNext;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		ejercicioName = getResources().getString(R.string.z51);
		ejercicioDesc = getResources().getString(R.string.Desc_z51);
		ejercicioGif = "z51.gif";
		ejercicioVideo = "_GCwqq-gKc4";
		ejercicioNext = getResources().getString(R.string.z53);


		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_22);

		TextView textViewTitulo = findViewById(R.id.titulo);
		textViewTitulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// If the GIF asset cannot be read, the error is ignored and the screen runs without
		// animation.
		InputStream inputStream = null;
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies so the click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView imageRight = findViewById(R.id.ejer2);
		imageRight.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout info= findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The exercise is paused before the detail screen opens. When the user returns,
				// the timer stays stopped until continuar is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//variable sharepreference para voz y pito----------------------------------
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		//-------------------------------------------------------------------------
		duration = Integer.parseInt("50");

		ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
		imageButtonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening the info dialog pauses both the GIF and the countdown. Only continuar
				// resumes them.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases22NoEquip dialogo = new DialogInfoClases22NoEquip(MainActivity2.this);
			}
		});

		//anuncios-------------------------------------------------------------------------
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		//Fin anuncios---------------------------------------------------------------------------

		ImageView imageButtonContinuar = findViewById(R.id.continuar);
		imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The resumed countdown starts from the last remaining time saved by whichever
				// timer ticked before. If no tick has run yet, timeRemaining is still 0.
				long countdownTime = timeRemaining ;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(countdownTime, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Pausing and cancelling only raise flags. The timer checks them on its
						// next tick, at most about 100 ms later, and then cancels itself.
						if (isPaused || isCanceled) {
							cancel(); // cancelar el temporizador cuando se pausa o se cancela el ejercicio

						} else {

							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is millisUntilFinished / (duration * 10), which maps the
							// remaining time onto 0..100. With duration 50 the divisor is 500, so
							// 25000 ms left gives 50. The bar is rotated 180 degrees, so it
							// shrinks as time runs out.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							// This value is what continuar resumes from, so it must be saved only
							// while the timer is still live.
							timeRemaining = millisUntilFinished; // guardar el tiempo restante en la variable de instancia
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				//	Realizar acción correspondiente al botón continuar
				boolean checkVozValue = sharedPref.getBoolean("voz", true); // true es el valor predeterminado si no se encuentra el valor de "voz" en las preferencias compartidas
				if (checkVozValue) {
					String announcementSn = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(announcementSn);
				}


			}
		});

		ImageView imageButtonPausa = findViewById(R.id.pausa);
		imageButtonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				// Realizar acción correspondiente al botón pausa
				boolean checkVozValue = sharedPref.getBoolean("voz", true); // true es el valor predeterminado si no se encuentra el valor de "voz" en las preferencias compartidas
				if (checkVozValue) {
					String announcementSn = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(announcementSn);
				}
				isPaused = true;


			}
		});

		ImageView imageLeft = findViewById(R.id.left); // imagen izquierda
		imageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				// Both flags are set before leaving, so any running timer cancels on its next tick
				// instead of calling onCountdownFinish after the screen is gone.
				isCanceled = true; // establecer la bandera de cancelación en verdadero
				boolean checkVozValue = sharedPref.getBoolean("voz", true); // true es el valor predeterminado si no se encuentra el valor de "voz" en las preferencias compartidas
				if (checkVozValue) {
					String announcementPausa = getResources().getString(R.string.pausa);
					String announcementActual = ejercicioName;
					String announcement = announcementPausa + announcementActual;
					ttsManager.initQueue(announcement);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish(); // finaliza la actividad actual

			}
		});



		ImageView imageRight2 = findViewById(R.id.right); // imagen derecha
		imageRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				// Both flags are set so a running timer cannot also finish and open Pause_3 a
				// second time.
				isCanceled = true; // establecer la bandera de cancelación en verdadero

				boolean checkVozValue = sharedPref.getBoolean("voz", true); // true es el valor predeterminado si no se encuentra el valor de "voz" en las preferencias compartidas
				if (checkVozValue) {
					String announcementPausa = getResources().getString(R.string.pausa);
					// The right arrow announces the next exercise and moves forward to Pause_3.
					// The left arrow announces the current one and goes to Pause_2.
					String announcementActual = ejercicioNext;
					String announcement = announcementPausa + announcementActual;
					ttsManager.initQueue(announcement);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish(); // finaliza la actividad actual

			}
		});



		ImageView imageButtonCerrar = findViewById(R.id.buttonClose);
		imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity2.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});


		ImageView imageButtonCompartir = findViewById(R.id.buttonShare);
		imageButtonCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(intent, "Share with"));

			}
		});

		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		// ttsManager is created after all click listeners are set. Those listeners call initQueue,
		// which only works once this line has run, before any click can arrive.
		ttsManager = new TTSManager();
		ttsManager.init(MainActivity2.this); // encender el tts manager


		//----------------------------------------------------------------------------

		final long DURATION = duration * 1000; // duración del temporizador en milisegundos


		// iniciar el temporizador
		countDownTimer = new CountDownTimer(DURATION, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Once the flag is seen, this timer stays cancelled. Only the continuar button
				// starts counting again, from timeRemaining.
				if (isPaused || isCanceled) {
					cancel(); // cancelar el temporizador cuando se pausa o se cancela el ejercicio

				} else {

					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Same scale as the resumed timer: remaining ms / (duration * 10) gives a
					// value from 100 down to 0. The divisor is 0 if duration is 0, so duration
					// must stay positive.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // guardar el tiempo restante en la variable de instancia
				}
			}

			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}







	// Método que se llama cada vez que la actividad pasa a estado "visible" en la pantalla.
    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        super.onStart();
        // Inicia la animación del GIF.
        gifImageView.startAnimation();
    }

// Método que se llama cada vez que la actividad pasa a estado "invisible" en la pantalla.
    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GIF.
        gifImageView.stopAnimation();
    }

	@Override
	public void onBackPressed() {
		// Mostrar el diálogo cuando se presiona el botón de retroceso
		DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity2.this);

		gifImageView.stopAnimation();
		isPaused = true;

	}



	/**
	 * Runs when a timer finishes. It clears the progress, plays the whistle unless "pito" is
	 * false, and announces the next exercise unless "voz" is false. Both preferences default to
	 * true. It then opens Pause_3 with no transition and closes this screen.
	 */
	private void onCountdownFinish() {
		// Reinicia el progreso
		progressBar.setProgress(0);


		// Verificar si se debe reproducir el sonido
		boolean checkPitoValue = sharedPref.getBoolean("pito", true);
		if(checkPitoValue) {
			SoundPool.playWhistle(getApplicationContext());
		}

		// Anunciar el siguiente ejercicio
		boolean checkVozValue = sharedPref.getBoolean("voz", true); // true es el valor predeterminado si no se encuentra el valor de "voz" en las preferencias compartidas
		if (checkVozValue) {
			String announcementPausa = getResources().getString(R.string.pausa);
			String announcementActual = ejercicioNext;
			String announcement = announcementPausa + announcementActual;
			ttsManager.initQueue(announcement);
		}


		Intent intent = new Intent(this, Pause_3.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		// Finishing makes sure that going back from Pause_3 does not return to a completed
		// exercise.
		finish(); // finaliza la actividad actual


	}


	//cuadro de diálogo salir---------------------------------------------------
	private class DialogCerrarRutina {

		/**
		 * All of the dialog setup happens in this constructor, so creating an instance shows the
		 * dialog right away. Callers do not keep the reference.
		 */
		private DialogCerrarRutina(Context context) {
			// Crea una instancia de la clase Dialog y la configura
			final Dialog dialog= new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the custom layout set the dialog's visible
			// shape.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Marks the exercise as cancelled so the running timer stops on its next tick.
					// The dialog is then dismissed and this activity finishes.
					isCanceled = true;

					Intent intent = new Intent(getApplicationContext(), Clase22Activity.class);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

				}
			});

			//Muestra la alerta
			dialog.show();
		}
	}

	//fin cuadro de diálogo ------------------------------------------------------

	//anuncios----------------------------------------------------------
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
		// The banner view is null-checked before being forwarded the lifecycle calls.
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
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	//fin anuncios ----------------------------------------------------------------------
}
