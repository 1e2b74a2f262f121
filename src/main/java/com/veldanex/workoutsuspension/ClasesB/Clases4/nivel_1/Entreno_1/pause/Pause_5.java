/*
 * Shows a 45-second "get ready" pause before the next suspension exercise, with its title, a
 * looping GIF from assets, a countdown number and a progress bar. The button handlers and the
 * timer callbacks share the isPaused and isCanceled flags. A tick that sees either flag cancels
 * its own timer, and timeRemaining keeps the last ticked value so the play button can start a new
 * timer from there. If the countdown ends without being paused or canceled, a whistle and the
 * spoken exercise name play, depending on preferences, and then MainActivity5 opens. The left and
 * right buttons jump to MainActivity4 or MainActivity5, while close and back open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class Pause_5 extends AppCompatActivity  {
	/**
	 * ejercicioName is used for the title, the Info screen and the announcement on advancing;
	 * ejercicio0Name is spoken only when going back with the left button.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	private int duration;
	/**
	 * isPaused stops the countdown at its next tick and is cleared only by the play button;
	 * isCanceled also marks that the screen is being left, so no finish callback may navigate.
	 */
	private boolean isPaused = false, isCanceled = false;
	private CountDownTimer countDownTimer;
	/**
	 * This is the last tick's remaining milliseconds and is the starting value for a resumed
	 * timer.
	 */
	private long timeRemaining = 0;

	// BANNER
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		//Llamada a la clase del cuadro de dialogo Info
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing the info dialog pauses the countdown; it stays paused until play is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel1Entreno1(Pause_5.this);}

		});

		ejercicio0Name = getResources().getString(R.string.trx_01);
		ejercicioName = getResources().getString(R.string.trx_03);
		ejercicioDesc = getResources().getString(R.string.trx_03);
		ejercicioGif = "trx_03.gif";
		ejercicioVideo = "71elshiqis0";

		TextView tituloView = findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the GIF view stays empty
		// while the countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException ignored) {

		}

		ImageView ejer5 = findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_ejercicios);
		ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
	
		int drawableImage = R.drawable.clases_b_04;
		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(drawableImage);

		//Para poder pulsar en Info
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Opening the detail screen pauses the countdown the same way, so returning here
				// shows it stopped until play is pressed.
				isPaused = true;
				// Intento explicito
				Intent InfoClases = new Intent(Pause_5.this, DetailActivityClases.class);
				// Pasar parametros a DetailActivity
				InfoClases.putExtra("titulo", titulo);
				InfoClases.putExtra("desc", desc);
				InfoClases.putExtra("gif", gif);
				InfoClases.putExtra("video", video);
				//Start de la activity
				startActivity(InfoClases);
			}
		});

		//Banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//Crono
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Duration is in seconds; the milliseconds and the progress divisor below are both derived
		// from it.
		duration = Integer.parseInt("45");
		progressBar = findViewById(R.id.progressBar);
		// The bar is turned upside down, so as the progress falls it shrinks from the opposite
		// end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 45 * 1000 = 45000 ms, computed as an int before widening to long.
		long durationMillis = duration * 1000;

		// The timer ticks every 100 ms, so a pause takes effect within about a tenth of a second.
		countDownTimer = new CountDownTimer(durationMillis, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 44999 ms shows "44" and the last second shows
					// "0".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// This gives the percentage of the full duration: the divisor is 45 * 10 =
					// 450, so 45000 ms gives 100 and 22500 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Cancelling here is how a pause stops the timer; only the play button creates
					// a replacement.
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
			    // A paused or abandoned countdown must not advance to the next exercise.
			    if (isPaused || isCanceled) return;

				// verificar si se debe reproducir sonido
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				// verificar se voz está habilitado
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					// Announces the exercise that is about to start.
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				Intent MainActivity5 = new Intent(Pause_5.this, MainActivity5.class);
				Pause_5.this.startActivity(MainActivity5);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so
				// MainActivity5 is left as the only screen.
				finishAffinity();
			}
		}.start();

		//Boton Close
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens first, and the countdown is then paused behind it.
				new DialogCerrarRutina(Pause_5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}

		});

		//Boton Share
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Sharing leaves the screen, so the countdown is paused before the chooser opens.
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}

		});

		//Boton play
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Taken before the old timer is cancelled, so the new countdown starts exactly
				// where the last tick left it.
				long remainingTime = timeRemaining;
				if (countDownTimer != null) {
					// Cancelling first ensures only the new timer updates the bar and can fire
					// onFinish.
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(remainingTime, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The full duration is still the divisor, so the bar continues from
							// where it stopped: resuming at 20000 ms shows 20000 / 450 = 44.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							this.cancel();
						}
					}

					@Override
					public void onFinish() {
					    // This is the same guard as the first timer; a pause or cancel during the
					    // resumed run blocks navigation.
					    if (isPaused || isCanceled) return;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						// verificar se voz está habilitado
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);

						Intent MainActivity5 = new Intent(Pause_5.this, MainActivity5.class);
						Pause_5.this.startActivity(MainActivity5);
						overridePendingTransition(0, 0);
						// The finish path matches the first timer, so a resumed countdown advances
						// the same way.
						finishAffinity();
					}
				}.start();
			}
		});

		//Boton Pause
		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The running timer is not cancelled directly; its next tick sees the flag and
				// cancels itself.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

			}

		});

		//Boton Left
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Setting both flags makes a still-running timer cancel on its next tick and makes
				// its onFinish return, so MainActivity5 is not launched a second time.
				isCanceled = true;

				// verificar se voz está habilitado
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the natural finish, only this activity is finished and earlier ones stay
				// in the task.
				finish();

			}
		});

		//Boton Right
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// These flags keep the countdown from also launching MainActivity5 once this
				// handler has started it.
				isCanceled = true;

				// verificar se voz está habilitado
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent siguienteEjercicio = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(siguienteEjercicio);
				overridePendingTransition(0, 0);
				finish();

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts each time the screen becomes visible, whether or not the countdown is
		// paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	//Prevent back
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it asks through the exit dialog and pauses the countdown
		// meanwhile.
		new DialogCerrarRutina(Pause_5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The AdMob builder marks requests from the device with this ID as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
		mBottomBanner.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
		}
			@Override
			public void onAdClosed(){
		}
		});
	}

	// CUADROS DE DIALOGOS

	//CUADRO DE DIALOGO SALIR DE RUTINA
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A cancelable dialog can also be dismissed by tapping outside or pressing back; like
			// Continuar and the close icon, this only dismisses it, and the countdown stays
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));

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
					// This marks the countdown as abandoned so none of its callbacks can open the
					// next exercise.
					isCanceled = true;

					//Salir del dialogo
					dialog.dismiss();
					finish();

					// This still works after finish() because the activity is not destroyed until
					// this handler returns.
					startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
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

	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
		// in onDestroy.
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This stops the countdown so its callbacks do not keep running for a screen that is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) mBottomBanner.destroy();
	}
}
