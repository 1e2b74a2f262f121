/*
 * Runs a 35-second countdown before an exercise and shows that exercise's name and GIF. When the
 * countdown reaches zero, it can whistle and speak the name, depending on settings, then opens
 * MainActivity10 and calls finishAffinity. Listeners stop the countdown only through the shared
 * isPaused and isCanceled flags, which each tick reads before cancelling itself. Resuming builds a
 * new timer from the last stored timeRemaining. Left and right jump straight to MainActivity9 or
 * MainActivity10, and the close dialog can abandon the routine for Clase4Nivel3Entreno1, while a
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	/**
	 * Set by every control that halts or leaves the countdown; a running timer sees it on its next
	 * tick and cancels itself, and onFinish returns early while it is set, so no navigation
	 * happens.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by left, right and the dialog's exit button when leaving the screen; the timer callbacks
	 * treat it exactly like isPaused, and continuar clears it again.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished recorded by an unpaused tick and used as the length of the timer
	 * that continuar builds; it stays 0 until the first such tick.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	String ejercicioVideo;
	private TTSManager ttsManager;
	String ejercicio0Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttoninfo0 = this.findViewById(R.id.buttonInfoClases);
		buttoninfo0.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the info dialog halts the countdown, and closing the dialog leaves
				// isPaused set, so the countdown resumes only through continuar.
				DialogInfoClases4Nivel3Entreno1 dialogInfoClases4Nivel3Entreno1 = new DialogInfoClases4Nivel3Entreno1(Pause_10.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.trx_07);
		ejercicioName = getResources().getString(R.string.trx_08);
		ejercicioDesc = getResources().getString(R.string.trx_08);
		// The GIF asset and video id go to DetailActivityClases as extras; the name is also what
		// gets spoken when the countdown ends or right is pressed.
		ejercicioGif = "trx_08.gif";
		ejercicioVideo ="puC1GZkIyxA";

		TextView titulo = this.findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = this.findViewById(R.id.gifImageView);
		try {
			byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejercicio = this.findViewById(R.id.ejer10);
		ejercicio.setImageResource(R.drawable.ic_ejercicios);
		ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = this.findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_04);

		LinearLayout info = this.findViewById(R.id.info);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
		info.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View view) {
				        gifImageView.stopAnimation();
						isPaused = true;
						// The countdown is paused before DetailActivityClases opens, so on return
						// it stays halted until continuar is pressed.
						Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
						intent.putExtra("titulo", titu);
						intent.putExtra("desc", des);
						intent.putExtra("gif", g);
						intent.putExtra("video", v);
						startActivity(intent);

			}
		});

		//Admob
		mBottomBanner = this.findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		 TextView nombre = this.findViewById(R.id.textPausa);
		nombre.setText(R.string.preparate);

		//Duracion fija de la pausa en segundos
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String tiempo = "35";
		// The pause length is fixed at 35 seconds; the preferences object is used only for the
		// pito and voz switches.
		duration = Integer.parseInt(tiempo);

		progressBar = this.findViewById(R.id.progressBar);
		progressBar.setRotation(180); //Para que la barra se vea "al inicio"
		textView = this.findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// The speech helper is initialized here, before any timer or button can queue text on it.
		ttsManager.init(this);

		// 35 * 1000 = 35,000 ms; the product is computed as an int and then widened, which is fine
		// at this size.
		final long millisInFuture = duration * 1000;
		// Ticks every 100 ms. The pause button does not cancel this timer itself; the timer stops
		// on the first tick that finds a flag set.
		countDownTimer = new CountDownTimer(millisInFuture, 100) {

			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) { //Criterio para continuar
					// Integer division floors the seconds: 34,900 ms left shows 34.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// The divisor is duration * 10 = 350, which turns the time left into a
					// percentage: 35,000 ms gives 100, 17,500 ms gives 50, and under 350 ms gives
					// 0.
					int i = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(i);
					timeRemaining = millisUntilFinished;
				} else { //Pausa o detener Timer
					cancel();
				}
			}

			public void onFinish() {
				if (isPaused || isCanceled) return;
				// Both switches default to true when the preference has never been written.
				boolean pito=sharedPref.getBoolean("pito",true);
				if (pito){ //Sonido
					SoundPool.playWhistle(getApplicationContext());
				}
				Boolean voz = sharedPref.getBoolean("voz", true);
				if (voz){ //Voz
					String say_ejercicio = ejercicioName;
					ttsManager.initQueue(say_ejercicio);
				}
				progressBar.setProgress(0);

				// The next screen opens without a transition animation, and finishAffinity closes
				// this activity together with the activities below it in the task that share its
				// affinity; the left and right buttons call finish() only.
				Intent intent = new Intent(Pause_10.this, MainActivity10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();

		ImageView cerrar = this.findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = this.findViewById(R.id.buttonShare);
		share.setOnClickListener(new ImageView.OnClickListener() {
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

		//Continuar
		ImageView continuar = this.findViewById(R.id.continuar);
		continuar.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// Continuing acts only on a paused countdown; while one is running, the press does
				// nothing.
				if (!isPaused) return;
				boolean voz = sharedPref.getBoolean("voz", true);
				if (voz){ //Voz
					// say the message if tts is available'
					String say_ejercicio = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(say_ejercicio);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The new timer covers only the time left, but the progress divisor stays 350:
				// paused at 20,300 ms, it runs 20,300 ms and the bar resumes at 58.
				final long millisInFuture = timeRemaining;
				if (countDownTimer != null) {
					// The old timer is cancelled first because the flags are about to be cleared,
					// and an old timer that had not yet ticked would otherwise keep running next
					// to the new one.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) { //Criterio para continuar
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int i = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(i);
							timeRemaining = millisUntilFinished;
						} else { //Pausa o detener Timer
							cancel();
						}
					}
					public void onFinish() {
						if (isPaused || isCanceled) return;
						// say the message if tts is available'
						if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String say_ejercicio = ejercicioName;
    						ttsManager.initQueue(say_ejercicio);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_10.this, MainActivity10.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		//Pausar
		ImageView pausa = this.findViewById(R.id.pausa);
		pausa.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing only sets the flag; the running timer cancels itself on its next tick.
				isPaused = true;
				boolean voz = sharedPref.getBoolean("voz", true);
				if (voz){ //Voz
					// say the message if tts is available
					String say_ejercicio = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(say_ejercicio);
				}
			}
		});

		ImageView previous = this.findViewById(R.id.left);
		previous.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags keeps the timer that is still running from ticking on or
				// navigating after this screen hands over to MainActivity9.
				isCanceled = true;
				boolean voz = sharedPref.getBoolean("voz", true);
				if (voz){ //Voz
					// say the message if tts is available'
					String say_ejercicio = ejercicio0Name;
					ttsManager.initQueue(say_ejercicio);
				}
				Intent intent = new Intent(Pause_10.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = this.findViewById(R.id.right);
		right.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				boolean voz = sharedPref.getBoolean("voz", true);
				if (voz){ //Voz
					// say the message if tts is available'
					String say_ejercicio = ejercicioName;
					ttsManager.initQueue(say_ejercicio);
				}
				Intent intent = new Intent(Pause_10.this, MainActivity10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts whenever the screen becomes visible again, whether or not the countdown
		// is paused.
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
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * An inner class, so its buttons can set isCanceled and finish the activity directly;
	 * constructing it shows the dialog.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);

			//Cerrar Dialog
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			//Salir de la Rutina
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isCanceled=true;
					dialog.dismiss();
					// Leaving the routine finishes this screen and opens Clase4Nivel3Entreno1;
					// isCanceled is set first so no timer callback can move on to MainActivity10.
					finish();
					Pause_10.this.startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
				}
			});

			//Cerrar Dialog y continuar con la rutina
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing or continuing only dismisses the dialog; isPaused stays set, so the
					// countdown waits for the continuar button.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder() //Uso de AdRequest que me permite trabajar con Google Play Services
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) { //Si el Ads es null entonces no se resume
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) { //Si el Ads es null entonces no se pausa
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			// Cancelling here stops timer callbacks from running after the activity is destroyed.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) { //Si el mBottombanner es null entonces no se destruye
			mBottomBanner.destroy();
		}
	}
}
