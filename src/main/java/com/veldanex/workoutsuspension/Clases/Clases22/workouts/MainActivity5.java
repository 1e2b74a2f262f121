/*
 * Runs one timed exercise of routine 22. onCreate loads the exercise texts and its GIF asset,
 * wires every button, and starts a countdown of duration seconds that updates a seconds label and
 * a progress bar every 100 ms. Pausing works through the shared isPaused and isCanceled flags,
 * which each tick checks before cancelling its own timer, while timeRemaining keeps the last
 * ticked time so the continue button can build a fresh timer from it. A countdown that ends
 * unpaused calls onCountdownFinish and moves to Pause_6; the left and right buttons jump to
 * Pause_5 or Pause_6 directly. Close and back open DialogCerrarRutina, and the lifecycle methods
 * drive the GIF and the banner.
 */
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
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer screen for one exercise in routine 22, placed between Pause_5 before it and Pause_6 after
 * it.
 */
public class MainActivity5 extends AppCompatActivity {
	private ProgressBar progressBar;
	/**
	 * Exercise length in seconds, set once in onCreate: the first timer runs duration*1000 ms, and
	 * each tick divides by duration*10, so with 50 a full 50000 ms maps to progress 100.
	 */
	private int duration;
	private TextView textView;
	private GifImageView gifImageView;
	/**
	 * Null until the end of onCreate; the click handlers and onCountdownFinish read it only when
	 * they run, after onCreate has set it.
	 */
	private TTSManager ttsManager = null;
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	/**
	 * Set by every action that pauses (pause, info, detail, share, close, back). A running timer
	 * sees it on its next tick and cancels itself, and the continue button acts only while it is
	 * true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set together with isPaused on each path that leaves this screen; onTick and onFinish check
	 * both, and continue clears both.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the latest unpaused tick, so at most one 100 ms interval old; it is
	 * 0 until the first tick and is the start value for each resumed timer.
	 */
	private long timeRemaining = 0;
	/**
	 * Filled in onCreate. ejercicioNext is the following exercise's name, spoken on the way to
	 * Pause_6.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	/**
	 * Passed to addTestDevice in setUpBottomBanner for every banner request.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z65);
		ejercicioDesc = getResources().getString(R.string.Desc_z65);
		// Asset file name opened below and handed to the detail screen; the video string is only
		// forwarded there.
		ejercicioGif = "z65.gif";
		ejercicioVideo = "BCW8kgr8D9c";
		ejercicioNext = getResources().getString(R.string.z66);

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_22);
		TextView textViewTitle = (TextView) findViewById(R.id.titulo);
		textViewTitle.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory. If opening or reading fails the exception is
		// swallowed, so setBytes and startAnimation are skipped but the screen still opens.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies of the fields for the anonymous listener below, sent as the titulo, desc,
		// gif and video extras.
		final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;

		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);

		LinearLayout detail = (LinearLayout) findViewById(R.id.info);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the detail screen pauses the countdown; returning does not resume it, so
				// continue must be pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parses the fixed text "50", so this exercise always lasts 50 seconds.
		duration = Integer.parseInt("50");

		/*Button Info*/
		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Only constructs the info object and keeps no reference; the countdown stays
				// paused until continue is pressed.
				DialogInfoClases22NoEquip dialogInfo = new DialogInfoClases22NoEquip(MainActivity5.this);
			}
		});

		/* Banner */
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();


		/*Boton continuar comienza countdown*/
		ImageView buttonAuswählen = (ImageView) findViewById(R.id.continuar);
		buttonAuswählen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Continue does nothing while a countdown is running; it builds a new timer only
				// after a pause.
				if (!isPaused) return;
				gifImageView.startAnimation();
				/*Inicia el contador*/
				isPaused = false;
				isCanceled = false;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Each press of continue starts a new timer from the last remaining time saved by
				// a tick. The earlier timer is cancelled just above, so only the newest one keeps
				// updating the views.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Pausing or cancelling is signalled through these flags; the timer ends
						// itself from inside onTick on its next tick.
						if (!isPaused && !isCanceled) {
							// Whole seconds left, rounded down: 49999 ms shows 49.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 50 the divisor is 500, so 25000 ms left gives progress
							// 50 and 50000 gives 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// A pause set during the last interval can still let the timer reach
						// onFinish; this guard keeps it from moving on.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				// "voz" defaults to true, so speech plays unless it was saved as false.
				if (sharedPref.getBoolean("voz", true)) {
					final String wordToSpeech = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(wordToSpeech);
				}
			}
		});
		/*Boton continuar termina countdown*/


		/*Boton pausar countdown*/
		ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sets the flag; the timer runs until its next tick, at most 100 ms later,
				// sees isPaused and cancels itself, leaving timeRemaining as the resume point.
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					final String wordToSpeech = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(wordToSpeech);
				}

				isPaused = true;
			}
		});
		/*Boton pausar countdown termina*/


		/*Boton de ir a la pantalla anterior*/
		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the timer cancels on its next tick and its
				// onFinish does nothing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// Text spoken when leaving for Pause_5: the pause phrase followed by this
					// exercise's name.
					final String wordToSpeech = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(wordToSpeech);
				}
				Intent intent = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(intent);
				// No transition animation; finish takes this screen off the back stack, so back
				// from Pause_5 does not return here.
				overridePendingTransition(0, 0);
				finish();
			}
		});


		/*Boton de ir a la siguiente pantalla ejercicio */
		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// Same spoken text that onCountdownFinish uses: the pause phrase followed by
					// the next exercise's name.
					final String wordToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(wordToSpeech);
				}
				Intent intent = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		/*Boton de ir a la siguiente pantalla ejercicio */


		/*Boton Close*/
		ImageView buttonCancel = (ImageView) findViewById(R.id.buttonClose);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor, so the reference is not used
				// afterwards.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		/* Boton Share */
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Plain-text send offered through a chooser; the countdown is paused first and
				// stays paused on return.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		/*ProgressBar, contador TextView y configuración del contador*/
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turned 180 degrees, so the bar is drawn mirrored as its progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Created after the listeners above are registered; they read the field only when clicked,
		// after onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(MainActivity5.this);

		// First timer: duration*1000 ms, 50000 for 50 seconds, ticking every 100 ms, with the same
		// tick and finish logic as the timer built by continue.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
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
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen becomes visible, whether or not the countdown is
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
		// Back does not leave directly; it pauses the countdown and asks through
		// DialogCerrarRutina.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/*Construccón del cuadro de dialogo para cuando se presiona close*/
	private class DialogCerrarRutina {

		/**
		 * Builds and shows the dialog at construction: cancelable, untitled, transparent
		 * background. The close icon and continuar only dismiss, leaving the countdown paused;
		 * salir sets isCanceled, opens Clase22Activity and finishes this screen.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			final ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttomSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttomContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			imageClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttomSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCanceled = true;
					startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
					dialog.dismiss();
					finish();
				}
			});

			buttomContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/*Método Countdown*/
	private void onCountdownFinish() {
		// Reached only through onFinish of a timer that was neither paused nor cancelled. It
		// empties the bar, whistles when "pito" is true, speaks the next exercise when "voz" is
		// true, then swaps to Pause_6 without animation and finishes.
		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			final String wordToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(wordToSpeech);
		}
		Intent intent = new Intent(MainActivity5.this, Pause_6.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/*Banner*/
	private void setUpBottomBanner() {
		// Every request carries the test device id; both listener callbacks are empty, so ad load
		// and close events trigger nothing here.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

	/*Para la visualizacón de los banner*/
	@Override
	public void onResume() {
		// Resumes the banner along with the screen.
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/**
	 * Pauses only the banner; isPaused is not set, so the countdown keeps ticking while the screen
	 * is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Cancels whichever timer is current so no tick reaches the views after the screen is gone,
	 * then destroys the banner.
	 */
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
}
