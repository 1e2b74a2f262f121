/*
 * Runs a 60-second get-ready countdown before an exercise screen, showing the exercise title, a
 * gif from assets, a progress bar, an ad banner and control buttons. The handlers and the timers
 * share two flags, isPaused and isCanceled. Setting either one makes the running CountDownTimer
 * cancel itself on its next tick, and it also keeps onFinish from doing anything. Continue builds
 * a new timer from timeRemaining, which holds the millisecond value of the last tick. If a
 * countdown ends without a pause, it can whistle and speak the exercise name, then opens
 * MainActivity9 and finishes the affinity; the left and right arrows jump to MainActivity8 or
 * MainActivity9 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
	/**
	 * Registered as a test device in the ad request built by setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private TTSManager ttsManager = null;
	/**
	 * True makes the current timer cancel itself at its next tick and skip onFinish. The info,
	 * close, share, pause, arrow and back actions set it, and only Continue clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen through the arrows or Salir in the close dialog, and cleared
	 * again by Continue.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran unpaused, for example 42300; Continue
	 * restarts the countdown from this value.
	 */
	private long timeRemaining = 0;

	private GifImageView gifImageView;

	private ProgressBar progressBar;
	private TextView textView;
	private AdView mBottomBanner;

	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds. It is also the progress divisor, so the bar stays scaled from
	 * 100 down to 0 for any length.
	 */
	private int duration;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo2 = findViewById(R.id.buttonInfoClases);
		buttonInfo2.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The countdown is paused before DialogInfoClases8Nivel1 is constructed, and it
				// stays paused until Continue is pressed.
				DialogInfoClases8Nivel1 dialogInfoClases8Nivel1 = new DialogInfoClases8Nivel1(Pause_9.this);
			}
		});
		//region Ejercicio
		ejercicio0Name = getResources().getString(R.string.trx_01);
		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";
		//endregion
		TextView ejercicioNombre = findViewById(R.id.titulo);
		ejercicioNombre.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		try {
			// Reads the whole gif from the app assets into memory. On an IOException the view gets
			// no bytes and setup goes on without an animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		ImageView ejer9 = findViewById(R.id.ejer9);
		ejer9.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape and replaces its colours with the red tint.
		ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_08);
		LinearLayout info = findViewById(R.id.info);

		// Final copies so the anonymous listener below can capture them as extras for the detail
		// screen.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		// Opening the details pauses the countdown first. Nothing clears isPaused on return, so
		// time only runs again after Continue.
		info.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		ImageView ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ImageView ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ImageView ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ImageView ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ImageView ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		//Setup Ad view
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView pausa = findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Always 60 seconds here, so the first countdown runs 60000 ms.
		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains from the opposite end as progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Get an instance of TTS Manager
		ttsManager = new TTSManager();
		ttsManager.init(Pause_9.this);

		// Restarts the countdown from the full duration in milliseconds (60 s gives 60000 ms) with
		// a tick every 100 ms; it cancels itself on the first tick after isPaused or isCanceled
		// becomes true.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Whole seconds, truncated: 59900 ms shows 59.
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Gives 0 to 100 for the 60-second duration: 60000 / 600 = 100 at the start,
					// 30000 / 600 = 50 halfway.
					int progress = (int) (millisUntilFinished / ((duration * 10)));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				} else {
					// The flags can't stop the timer from outside, so the timer cancels itself
					// here, and timeRemaining keeps the last running value.
					cancel();
				}
			}

			public void onFinish() {
				// Skips the transition if the screen was paused or left before the timer ran out.
				if (isPaused || isCanceled) return;
				// A missing preference key counts as on for both the whistle and the voice.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String queueItem = ejercicioName;
					ttsManager.initQueue(queueItem);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_9.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it with the same affinity,
				// unlike the arrows, which close only this one.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		ImageView buttonContinue = findViewById(R.id.continuar);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String queueItem = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(queueItem);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the saved value: if paused at 42300 ms, the new timer runs 42300 ms
				// and the display restarts at 42.
				long segundosRestantes = timeRemaining;

				if (countDownTimer != null) {
					// Cancels the old timer in case it has not yet reached its self-cancelling
					// tick.
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(segundosRestantes, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Progress still divides by the full duration, not the resumed length,
							// so the bar continues from where it stopped.
							int progress = (int) (millisUntilFinished / ((duration * 10)));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String queueItem = ejercicioName;
							ttsManager.initQueue(queueItem);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_9.this, MainActivity9.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String queueItem = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(queueItem);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				// Setting both flags stops the running timer on its next tick and keeps its
				// onFinish from also opening MainActivity9.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String queueItem = ejercicio0Name;
					ttsManager.initQueue(queueItem);
				}

				Intent intent =new Intent(Pause_9.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener () {
			public void onClick(View view) {
				// Same as the left arrow but moves on to MainActivity9, skipping the rest of the
				// countdown.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String queueItem = ejercicioName;
					ttsManager.initQueue(queueItem);
				}

				Intent intent =new Intent(Pause_9.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the gif each time the activity becomes visible; onStop stops it.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly, because super is not called: it pauses and asks through
		// DialogCerrarRutina.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device before the banner is loaded.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Begin loading the banner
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

	/**
	 * Building it shows the dialog at once, with no title and a transparent background, and
	 * callers keep no reference to it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			// The close icon and Continuar only dismiss, which leaves the countdown paused until
			// the screen's Continue button is pressed.
			buttonCerrar.setOnClickListener(new View.OnClickListener () {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener () {
				public void onClick(View view) {
					// Only Salir leaves: isCanceled stops any running timer, and then this
					// activity finishes and Clase8ActivityNivel_1 opens.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener () {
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
		// The banner resumes and pauses with the activity's lifecycle.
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
		// Cancelling here keeps a pending timer from opening MainActivity9 after this screen is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
