/*
 * Shows the upcoming exercise set in onCreate, with its looping gif and a detail link, under a
 * 40-second get-ready countdown. When the countdown ends it whistles, speaks the exercise name and
 * replaces the whole task with MainActivity6. State lives in fields shared by all listeners: each
 * running tick writes timeRemaining, and the continuar button reads it to build a replacement
 * timer, so a pause is honoured at the next 100 ms tick. Previous announces ejercicio0Name and
 * goes to MainActivity5, next goes straight to MainActivity6, and the close dialog can leave for
 * Clase6Nivel3Entreno17.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen for one exercise of this workout. It counts down from duration, then opens
 * MainActivity6. Pause, resume, previous, next and close all act through the isPaused and
 * isCanceled flags.
 */
public class Pause_6 extends AppCompatActivity {

	/**
	 * Created and initialised in onCreate; it queues the spoken cues for pause, resume, navigation
	 * and the end of the countdown.
	 */
	private TTSManager ttsManager = null;



	ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

	/**
	 * ejercicio0Name is spoken when going back to MainActivity5; the other four describe the
	 * exercise shown here.
	 */
	String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif;

	/**
	 * Only read by setUpBottomBanner when it builds the ad request.
	 */
	public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	private AdView mBottomBanner;

	// Views
	private ProgressBar progressBar;

	private TextView textView;
	private int duration;
	private GifImageView gifImageView;
	/**
	 * True while the countdown should be stopped; the live timer sees it at its next tick and
	 * cancels itself.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks that the screen is being left, so a still-running timer's onFinish returns instead of
	 * opening MainActivity6.
	 */
	private boolean isCanceled = false;
	/**
	 * Last remaining time recorded by an unpaused tick; continuar restarts from here.
	 */
	private long timeRemaining = 0;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView clasesInfo = findViewById(R.id.buttonInfoClases);
		clasesInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno17(Pause_6.this);
			}
		});


		ejercicio0Name = this.getResources().getString(R.string.z38); // Ejercicio anterior
		ejercicioName = this.getResources().getString(R.string.z28); // Nombre del ejercicio
		ejercicioDesc = this.getResources().getString(R.string.Desc_z28);
		ejercicioGif = "z28.gif";
		ejercicioVideo = "RpBphrBnkzM";

		// ejer11 to ejer15 are hidden on this screen.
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

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		// Carga del gif
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// If the asset cannot be read, the exception is dropped and the screen works without
			// an animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		// ejer6 gets the exercise icon with a colorRojo SRC_IN tint.
		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView ImageClases = findViewById(R.id.image);
		ImageClases.setImageResource(R.drawable.clases_06);
		LinearLayout infoDetalle = findViewById(R.id.info);
		// Captured as finals so the listener below can read them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		infoDetalle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The detail screen pauses the countdown; only continuar restarts it afterwards.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Pause_6.this,DetailActivityClases.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);
				startActivity(i);
			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView pausa = findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("40");  // Duraminus bestimmen und dem Progressbar uebergeben
		progressBar = findViewById(R.id.progressBar);

		// The bar is rotated so it empties toward the opposite side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 * 1000 = 40000 ms, with a tick every 100 ms.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

				// Wenn die Uebung nicht zu start oder gestoppte wurde wird weitergemacht
				if (!isPaused && !isCanceled) {

					// Whole seconds rounded down: 9900 ms shows 9.
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Progress Bar aktualisieren
					int percent = (int)(millisUntilFinished / (duration * 10));
					// duration * 10 = 400, so 30000 ms left gives 75 and 400 ms gives 1; below 400
					// ms it is 0.
					progressBar.setProgress(percent);

					timeRemaining = millisUntilFinished;

				} else {

					// Sonst wird cancel ausgefuehrt und der timer wird gestoppt
					cancel();
				}
			}

			@Override
			public void onFinish() {
			    // Ending while paused or cancelled must not move on.
			    if (isPaused || isCanceled) return;

				// Both cues count as on when the preference was never set.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String mensajePausa = ejercicioName;
					ttsManager.initQueue(mensajePausa);
				}

				// Wenn dir Uebung vorbei ist wird MainActivity geoeffnet
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// Clears the whole task, so back from MainActivity6 cannot return here.
				finishAffinity();
			}
		}.start();

		// Wenn der Button gedrueckt wird wird eine Dialog geoeffnet
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the dialog and pauses the countdown; the dialog's Salir button is what
				// leaves.
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Button Share
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Text share through the system chooser; the countdown is left paused.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored while running, so a second timer is never created alongside the first.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String mensajeContinuar = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(mensajeContinuar);
				}
				// Beim starten wird die Animation wieder gestartet sowie die Progress Bar
				gifImageView.startAnimation();
				// The flags are cleared before the new timer starts so its first tick is not
				// cancelled.
				isPaused = false;
				isCanceled = false;

				// Cancels a timer that has not yet seen the pause flag before its reference is
				// replaced.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Timer beim starten wird gemacht
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {

						// Wenn die Uebung nicht zu start oder gestoppte wurde wird weitergemacht
						if (!isPaused && !isCanceled) {

							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Progress Bar aktualisieren
							int percent = (int)(millisUntilFinished / (duration * 10));
							// Progress still divides by the full duration, so the bar resumes at
							// its old level, e.g. 12000 ms gives 30.
							progressBar.setProgress(percent);

							timeRemaining = millisUntilFinished;

						} else {

							// Sonst wird cancel ausgefuehrt und der timer wird gestoppt
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String mensajePausa = ejercicioName;
							ttsManager.initQueue(mensajePausa);
						}
						// Wenn dir Uebung vorbei ist wird MainActivity geoeffnet
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						// Same ending as the first timer: the task is cleared as MainActivity6
						// opens.
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
                // The timer is not cancelled here; it cancels itself at its next tick, keeping
                // timeRemaining from the tick before.
                isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String mensajePausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(mensajePausa);
				}
			}
		});


		ImageView previous = findViewById(R.id.left);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled before leaving makes a running timer cancel itself. Otherwise
				// its onFinish could still open MainActivity6 after the user has navigated away.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String mensajeAnterior = ejercicio0Name;
					ttsManager.initQueue(mensajeAnterior);
				}
				// Goes back to MainActivity5 after announcing ejercicio0Name, ending only this
				// activity.
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}

		});

		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping ahead stops the wait through the flags; finish keeps the rest of the
				// task, unlike the timer's end.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String mensajeSiguiente = ejercicioName;
					ttsManager.initQueue(mensajeSiguiente);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the gif on every return to the foreground, even while the countdown stays
		// paused.
		gifImageView.startAnimation();
	}


	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the exit dialog instead of closing the screen.
		new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The dialog is built and shown entirely in the constructor.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by back or an outside tap leaves the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			// Cerrar and Continuar only dismiss; the user still taps continuar to resume.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stops any live timer from navigating, then finishes and opens
					// Clase6Nivel3Entreno17.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(
							getApplicationContext(), Clase6Nivel3Entreno17.class));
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

	private void setUpBottomBanner(){
		// Loads one banner; the listener's callbacks do nothing.
		AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(bannerRequest);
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
		// Prevents timer callbacks after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
