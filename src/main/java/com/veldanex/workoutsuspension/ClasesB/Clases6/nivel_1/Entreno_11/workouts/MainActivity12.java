/*
 * Runs one timed exercise step. It shows the exercise title, an animated GIF read from assets and
 * a reversed progress bar, then counts down 35 seconds in 100 ms ticks. Every button handler and
 * both timer callbacks share the fields isPaused and isCanceled. Handlers only set these flags,
 * and the running timer cancels itself on its next tick, keeping the last remaining time in
 * timeRemaining so the continue button can start a fresh timer from there. When the countdown
 * ends, or on a tap on right, the activity opens Pause_13 and finishes; left opens Pause_12
 * instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	private GifImageView gifImageView;

	private TTSManager ttsManager = null;

	private SharedPreferences sharedPref;

	/**
	 * isPaused stops the countdown lazily, because the next tick that sees it true cancels the
	 * timer. isCanceled also marks that the screen is being left, so a later onFinish must not
	 * navigate.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first tick, and
	 * the continue button uses it as the length of its new timer.
	 */
	private long timeRemaining = 0;

	/**
	 * Set in onCreate. The first four are passed to the detail screen, and ejercicioNext is spoken
	 * when moving to the following step.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	// Ad constants
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		// Botón de información
		final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the GIF and setting isPaused halts the countdown within one 100 ms tick
				// while the dialog is shown. It stays halted until the continue button is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno11(MainActivity12.this);
			}
		});


		// ########################## VARIABLES
		//titulo, descripcion, gif_ejercicios, video asociado, ejercicio siguiente

		//Datos sobre el ejercicio, titulo,descripción,gif,video
		ejercicioName = getResources().getString(R.string.trx_02);
		ejercicioDesc = getResources().getString(R.string.trx_02);
		ejercicioGif = "trx_02.gif";
		ejercicioVideo = "S8EtXsz4uhk";
		ejercicioNext = getResources().getString(R.string.trx_24);

		//imagen del ejercicio de fondo de pantalla
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_06);

		//titulo del ejercicio
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//GIF ejercicios

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// The whole GIF is read into a byte array for GifImageView. If the asset cannot be
			// opened, the exception is swallowed and the view shows no animation while the timer
			// still runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		//Herramenta utilizada
		ImageView eje = (ImageView) findViewById(R.id.ejer12);
		eje.setImageResource(R.drawable.ic_tool_8);

		// botón de información
		final LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The detail screen receives the data under the keys "titulo", "desc", "gif" and
				// "video", and the countdown here stays paused while it is open.
				Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});




		//###########################################################################################################################
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// get the desired duration of the workout
		duration = Integer.parseInt("35");

		// Banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		//#############################################################################################################################

		//################## BOTONES  #####################################################################################################

		// botón de continuar
		final ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming only applies after a pause. While a timer runs, this tap is ignored, so
				// no second timer is started.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				// Both flags are cleared because the new timer's callbacks check both.
				isCanceled = false;

				long millisInFuture = timeRemaining;
				long countDownInterval = 100;
				// The old timer is cancelled in case it has not yet stopped itself, so only one
				// timer drives the display.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);

							// actualizamos la barra de progreso
							int duration_1 = (duration * 1000) / 100;
							// duration_1 is milliseconds per percent of the step, 35000 / 100 =
							// 350, and the division is done on whole numbers before the float.
							// With 17500 ms left the bar shows 50, and with 349 ms left it shows
							// 0.
							float progress = millisUntilFinished / duration_1;

							progressBar.setProgress((int) progress);

							timeRemaining = millisUntilFinished;
						} else {
							// The timer stops itself here rather than in the pause handler, so
							// timeRemaining holds the last tick that ran unpaused.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// Guards against a timer that ends while paused, or after the screen is
						// left, starting the next step.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					// ttsManager is created near the end of onCreate, before any click can be
					// handled, so it is set here. The "voz" preference counts as true when it was
					// never stored.
					ttsManager.initQueue(weiter);
				}
			}
		});

		final ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz",true)){
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				isPaused = true;
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before finishing, so the running timer cancels on its next
				// tick and cannot call onCountdownFinish after this screen has moved to Pause_12.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)){
					String text = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					ttsManager.initQueue(text + name);
				}
				Intent intent = new Intent(MainActivity12.this, Pause_12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like left, but opens Pause_13, the same screen onCountdownFinish opens,
				// and speaks the next exercise name rather than the current one.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)){
					String text = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					ttsManager.initQueue(text + next);
				}
				Intent intent = new Intent(MainActivity12.this, Pause_13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Botón de cierre
		final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor shows the dialog itself, so the object is not kept. The
				// countdown pauses while the user decides.
				DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// botón de compartir
		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				//compartir
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		//################## TEMPORIZADOR  #####################################################################################################
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// Rotating by 180 degrees draws the bar reversed, so it shrinks towards the opposite end
		// as the remaining time falls.
		progressBar.setRotation(180);

		textView = (TextView)findViewById(R.id.timer);


		// Created after the listeners are registered but before onCreate returns. This is early
		// enough for every handler that speaks.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// duration is 35, so the first timer runs 35000 ms with a tick every 100 ms, and the bar
		// starts near 100.
		int countdownDuration = duration * 1000;
		long intervalDuration = 100;
		countDownTimer = new CountDownTimer(countdownDuration, intervalDuration) {

			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					// mostramos en segundos
					textView.setText("" + millisUntilFinished / 1000);

					// actualizamos la barra de progreso
					int duration_1 = (duration * 1000) / 100;
					float progress = millisUntilFinished / duration_1;
					progressBar.setProgress((int) progress);

					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}

			}

			public void onFinish() {
				// Same guard as the resumed timer, so a paused or abandoned countdown never opens
				// the next screen.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the activity becomes visible again, for example after
		// returning from the detail screen or the share chooser.
		gifImageView.startAnimation();

	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly. It opens the exit dialog and pauses the countdown.
		DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//DIALOG CERRAR ACTIVIDAD
	private class DialogCerrarRutina
	{
		/**
		 * Builds and shows a dialog with no title and a transparent background. Closing it or
		 * pressing Continuar only dismisses it and leaves isPaused true, so the countdown resumes
		 * only through the continue button. Salir cancels the step, closes the task's activities
		 * and opens Clase6Nivel1Entreno11.
		 */
		private DialogCerrarRutina(final Context context)
		{
			// Dialogo personalizado con fondo transparente en el background
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//sin barra del titulo
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			// Cerrar diálogo
			final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Salir
			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isCanceled keeps the timer callbacks from starting the next step while the
					// activities are closing.
					isCanceled = true;
					dialog.dismiss();
					// finishAffinity finishes this activity and those below it with the same
					// affinity, clearing the workout screens before the level screen opens.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));

				}
			});

			// Continuar
			buttonContinuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	private void onCountdownFinish() {
		// Reached only from onFinish when neither flag is set. The bar is set to 0 because the
		// last tick can leave a small value behind.
		progressBar.setProgress(0);
		// The "pito" preference counts as true when unset, so the whistle plays by default.
		if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(pausa + next);
		}
		// Opens Pause_13 without a transition animation and finishes this screen, so back cannot
		// return to a finished countdown.
		Intent intent = new Intent(MainActivity12.this, Pause_13.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	//#######################################################

	@SuppressWarnings("deprecation")
	private void setUpBottomBanner() {
		// Request a banner ad
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		// The request built above registers DEVICE_ID as a test device, so that device receives
		// test ads.
		mBottomBanner.loadAd(request);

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
		// Resume Banners
		if (mBottomBanner != null) {
			// The banner follows the activity lifecycle: it is resumed here, paused in onPause and
			// destroyed in onDestroy.
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause Banners
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so no tick or onFinish touches views or opens screens after the
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Destroy Banners
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
