/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * then counts down 20 seconds with a text readout and a progress bar. When the countdown ends it
 * plays a whistle, speaks the next exercise and hands over to Pause_5. Pausing works through the
 * shared isPaused and isCanceled flags: whichever handler sets them, the running timer cancels
 * itself on its next tick, and the last tick's remaining time stays in timeRemaining so the
 * continue button can start a fresh timer from there. The left and right buttons jump to Pause_4
 * or Pause_5, and a close dialog can leave the workout entirely.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds, and also the base of the progress divisor: dividing
	 * milliseconds by duration*10 maps the full length to 100.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Set by every handler that interrupts the exercise. The timer's onTick cancels the timer when
	 * it sees this flag, and onFinish then will not advance.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving through left, right or exit. Like isPaused, it stops ticks and blocks
	 * onFinish, but only the continue button clears it.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused; the continue button restarts
	 * from this value. It starts at 0.
	 */
	private long timeRemaining = 0;
	String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		// Pauses the same way as the pause button, so after the dialog the countdown stays stopped
		// until continue is pressed.
		ImageView imageButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		imageButtonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno13(MainActivity4.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		ejercicioGif = "z15" +".gif";
		ejercicioVideo = "SzlE8B9SV6U";
		ejercicioNext = getResources().getString(R.string.z15);

		ImageView backgroundView = (ImageView) findViewById(R.id.image);
		backgroundView.setImageResource(R.drawable.clases_06);

		TextView titulo= (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole asset into memory. If the file cannot be opened, the exception is
			// swallowed and the view shows no animation while the timer still runs.
			byte[] decodedBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(decodedBytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// These final local copies are captured by the info listener below, which passes them to
		// the detail screen as intent extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView imageView = (ImageView) findViewById(R.id.ejer4);
		imageView.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent ejecicioIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
				ejecicioIntent.putExtra("titulo", titu);
				ejecicioIntent.putExtra("desc", des);
				ejecicioIntent.putExtra("gif", g);
				ejecicioIntent.putExtra("video", v);
				startActivity(ejecicioIntent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Fixed 20-second length parsed from text, so a full countdown is 20000 ms.
		String lengthSetting = "20";
		duration = Integer.parseInt(lengthSetting);

		//Banner de Anuncios
		//Ads
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		final ImageView imageView1 = (ImageView) findViewById(R.id.continuar);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored unless paused, so a tap while the timer runs cannot start a second timer
				// over it.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timerInterval = 100;
				// Cancels any timer still held before replacing it, so only one timer drives the
				// text and the progress bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the remaining milliseconds with the same 100 ms tick. For example,
				// if paused at 7400 ms, the new timer's ticks resume showing 7 and progress 37.
				countDownTimer = new CountDownTimer(timeRemaining, timerInterval) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Update the progress bar
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// Speaks only when the voice preference is on, and it counts as on when the
				// preference was never saved.
				if(sharedPref.getBoolean("voz", true)) {
					String textToBeSpoken = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textToBeSpoken);
				}
			}
		});

		final ImageView imageView2 = (ImageView) findViewById(R.id.pausa);
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag. The timer is cancelled by its own next onTick, which
				// leaves timeRemaining at the last shown value.
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)) {
					String textToBeSpoken = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textToBeSpoken);
				}
				isPaused = true;
			}
		});

		ImageView btnLeft = (ImageView)findViewById(R.id.left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags before leaving stops the old timer on its next tick and keeps
				// its onFinish from also opening Pause_5.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String textToBeSpoken = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(textToBeSpoken);
				}
				// close the current activity and starts the new Activity
				Intent intent = new Intent(MainActivity4.this, Pause_4.class);
				startActivity(intent);
				// Zero animations make the switch to the pause screen immediate.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView imageView4 = (ImageView) findViewById(R.id.right);
		imageView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String textToBeSpoken = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(textToBeSpoken);
				}
				// close the current activity and starts the new Activity
				Intent intent = new Intent(MainActivity4.this, Pause_5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView imageView5 = (ImageView) findViewById(R.id.buttonClose);
		imageView5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog handles leaving. Here the timer is only paused, so dismissing the
				// dialog leaves the countdown stopped until continue is pressed.
				new DialogCerrarRutina(MainActivity4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String textoamigo = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sendIntent.putExtra(Intent.EXTRA_TEXT, textoamigo);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		// get the references from layout file
		progressBar = (ProgressBar) findViewById( R.id.progressBar);
		// Rotated half a turn, so the bar draws its fill from the opposite end as progress falls
		// from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView)findViewById(R.id.timer);

		// Created after the click listeners are set. The listeners only use it when clicked, which
		// happens after onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// CountDownTimer millis is a long value so
		// it requires to convert the seconds to milliseconds
		long durationInMillis = duration * 1000L;
		long tick = 100;

		// first arg duration parameter requires in milliseconds
		// second arg is called tick time which is used to
		// backdown timer by its given value, lets say, if the
		// tick time is 1000 means timer will backdown 1 second
		// (1000 milliseconds) each time and the timer will keep
		// ticking till not reach the finished time
		countDownTimer = new CountDownTimer(durationInMillis, tick) {
			// onTick is a event method that is called on every tick
			// so adjust the progress bar accoring to the time change
			@Override
			public void onTick(long millisUntilFinished) {
				// Same body as the restart timer in the continue button; both read the shared
				// flags and write timeRemaining, so they must stay in step.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Update the progress bar
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A timer that was paused or cancelled must not advance the workout.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
            }
		};
		countDownTimer.start();
	}

	// Start the GifImageView animation when the activity starts
	@Override
	protected void onStart() {
		super.onStart();
		// Runs whether or not the countdown is paused.
		gifImageView.startAnimation();
	}

	// Stop the GifImageView animation when the activity stops
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the close dialog and pauses, just like the close
		// button.
		new DialogCerrarRutina(MainActivity4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only from onFinish of a timer that was neither paused nor cancelled. It clears the
	 * bar, whistles and speaks the next exercise when those preferences are on, then replaces this
	 * screen with Pause_5.
	 */
	private void onCountdownFinish() {
		// Update the progress bar
		progressBar.setProgress(0);
		if(sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz", true)) {
			String textToBeSpoken = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(textToBeSpoken);
		}
		startActivity(new Intent(MainActivity4.this, Pause_5.class));
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Builds and shows its dialog inside the constructor, so instances are created only for that
	 * side effect.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Eliminar título del dialog
			// Cancelable, so back dismisses it just like the close and continue buttons, leaving
			// the timer paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable
					(new ColorDrawable(Color.TRANSPARENT)); //Transparencia del dialog
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			//Definición de botones
			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			//Funcionalidad de los botones CLOSE, SALIR Y NEXT
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the timer cancelled. It then finishes this activity and those below it
					// with the same affinity, and opens the workout's overview screen.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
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

	/**
	 * Loads one banner request that lists DEVICE_ID as a test device; both listener callbacks are
	 * empty.
	 */
	private void setUpBottomBanner() {

		//Cargar anuncio
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}
			@Override
			public void onAdClosed() {
				// Code to be executed when the ad is closed.
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
		// in onDestroy.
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
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the current timer when the screen is destroyed, including after it finishes by
		// moving to a pause screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
