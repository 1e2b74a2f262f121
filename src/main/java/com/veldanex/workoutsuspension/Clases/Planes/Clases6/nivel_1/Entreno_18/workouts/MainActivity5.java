/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown with a seconds label and a progress bar. Every button
 * handler and both timer callbacks share the isPaused and isCanceled flags. The handlers only set
 * these flags, and the timer reacts on its next tick. Pausing freezes timeRemaining, and play
 * builds a new timer from it. A natural finish or the right arrow opens Pause_6, the left arrow
 * opens Pause_5, and each closes this screen. Voice prompts follow the voz preference, the end
 * whistle follows the pito preference, and the ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

	/**
	 * Added as a test device to the banner ad request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	
	private TextView textView;
	/**
	 * Assigned near the end of onCreate. The click handlers that use it run only after onCreate
	 * has returned, so they see it set.
	 */
	private TTSManager ttsManager = null;
	private AdView mBottomBanner;
	/**
	 * Set by the info, detail, pause, close, share, back and arrow handlers, and cleared only by
	 * the play button. While it is true, the next tick cancels the running timer.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left (either arrow, or exit in the close dialog) so that a
	 * pending finish is ignored. Play resets it to false.
	 */
	private boolean isCanceled = false;
	private GifImageView gifImageView;

	/**
	 * Exercise length in seconds. It also scales the progress bar, because duration * 10 is the
	 * number of milliseconds per percent.
	 */
	private int duration;
	/**
	 * Milliseconds left as of the last unpaused tick. The play button restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicioGif;
	String ejercicioNext;

	@SuppressLint({"MissingInflatedId", "SourceLockedOrientationActivity"})
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the info dialog pauses the workout. The dialog itself does not resume
				// it, so play must be pressed afterward.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno18(MainActivity5.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo ="Gd_n6VHpwJQ";
		ejercicioNext = getResources().getString(R.string.z11);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// Loads the whole asset into memory for the GIF view. If the file cannot be opened,
			// the IOException is swallowed and setup continues without animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {

		}

		// Final copies that the anonymous listener captures. They are sent to the detail screen as
		// extras under the keys titulo, desc, gif and video.
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer5 = findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout opcionesEntrenoMenu = (LinearLayout) findViewById(R.id.info);
		opcionesEntrenoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(MainActivity5.this, DetailActivityClases.class );
				i.putExtra("titulo", titulo1);
				i.putExtra("desc",desc);
				i.putExtra("gif",gif);
				i.putExtra("video",video);
				startActivity(i);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The length comes from a fixed string parsed as an int (35 seconds here). A non-numeric
		// value would throw NumberFormatException inside onCreate.
		String parameter = "35";
		duration = Integer.parseInt(parameter);

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play does nothing unless the screen is paused, so pressing it while the timer
				// runs cannot start a second countdown.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timeRemaining = MainActivity5.this.timeRemaining;
				// The old timer is cancelled before the field is replaced, so no earlier instance
				// can still reach onFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Resumes from the saved time. Example: after a pause at 17500 ms, the new 17500
				// ms timer's first tick shows 17 and sets progress to 17500 / 350 = 50.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							MainActivity5.this.timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				// Voice prompts are on by default when the voz preference has never been stored.
				if (sharedPref.getBoolean("voz", true)) {
					final String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}

		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pause stops the GIF and speaks a prompt, but unlike the arrows it leaves
				// isCanceled false, so play can resume this same exercise.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String SN_PAUSE = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(SN_PAUSE);
				}
				isPaused = true;
			}
		});

		ImageView volver = findViewById(R.id.left);
		volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the running timer cancels itself instead of finishing
				// later and opening Pause_6 on top of Pause_5.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// The spoken text is the pausa string with the current exercise name appended
					// directly; no separator is added here.
					String SN_PAUSE = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					String Text_Voice = SN_PAUSE + name;
					ttsManager.initQueue(Text_Voice);
				}
				Intent intent = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(intent);
				// Passing zero for both animations makes the swap to the pause screen immediate.
				overridePendingTransition(0, 0);
				finish();
			}

		});

		ImageView siguiente = findViewById(R.id.right);
		siguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping ahead takes the same route as a natural finish: announce the next
				// exercise, open Pause_6 and close this screen.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String SN_PAUSE = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					String Text_Voice = SN_PAUSE + next;
					ttsManager.initQueue(Text_Voice);
				}
				Intent intent = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}

		});

		// Text placed in the share intent by the share button.
		final String msj = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
		
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		// The close button and the back key follow the same path: open the exit dialog and pause
		// the workout.
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});


		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The chooser offers any app that accepts plain text. The workout stays paused
				// until play is pressed.
				Intent sendIntent1 = new Intent();
				sendIntent1.setAction(Intent.ACTION_SEND);
				sendIntent1.putExtra(Intent.EXTRA_TEXT, msj);
				sendIntent1.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent1, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Because the bar is turned 180 degrees, it empties toward the opposite end as progress
		// falls from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
	
		// Voice is initialised before the first timer starts and before any handler can run.
		ttsManager = new TTSManager();
	ttsManager.init(this);
						

		// With duration 35, this gives 35000 ms, and a tick arrives every 100 ms.
		long timeInMilliseconds = duration * 1000;
						long timerInterval = 100; // Tiempo de actualización del temporizador (en milisegundos)

						countDownTimer = new CountDownTimer(timeInMilliseconds, timerInterval) {
							public void onTick(long millisUntilFinished) {
								// The pause and exit buttons never cancel the timer directly; it
								// checks the flags on each 100 ms tick and cancels itself, so the
								// displayed seconds and timeRemaining freeze at the last unpaused
								// tick.
								if (!isPaused && !isCanceled) {
									textView.setText(String.valueOf(millisUntilFinished / 1000));
				// duration * 10 = 350, so 35000 ms maps to 100, 17500 ms maps to 50, and anything
				// below 350 ms maps to 0. The bar therefore always shows the percentage of the
				// full exercise, including after a resume.
				int progress = (int) (millisUntilFinished / (duration * 10));
				progressBar.setProgress(progress);
									timeRemaining = millisUntilFinished;
								} else {
									// Cancelling here also prevents onFinish, so a paused or left
									// exercise never triggers the whistle or the jump to Pause_6.
									cancel();
								}
							}

							public void onFinish() {
								// The flags are checked again here because a handler may set them
								// after the last tick, without any tick having cancelled the
								// timer.
								if (isPaused || isCanceled) return;
								onCountdownFinish();
							}
						}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts whenever the screen becomes visible again, for example on return
		// from the detail or share screens, even while the timer stays paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	
	
	@Override
	public void onBackPressed() {
		// super is not called, so back never leaves the screen directly. It opens the exit dialog
		// and pauses.
		new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Called when the timer runs out unpaused: resets the bar, optionally whistles and announces
	 * the next exercise, then replaces this screen with Pause_6.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle plays only when the pito preference is on, and it defaults to on.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String SN_PAUSE = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			String Text_Voice = SN_PAUSE + next;
			ttsManager.initQueue(Text_Voice);
		}
		startActivity(new Intent(MainActivity5.this, Pause_6.class));
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Shown by constructing it: the constructor builds and displays the dialog, and the instance
	 * is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context c) {
			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Because the dialog is cancelable, tapping outside it dismisses it just like the
			// close and continue buttons. The workout stays paused until play is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView closeButt = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar); 

			closeButt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops the timer before the task is cleared, so it cannot call
					// onCountdownFinish and start Pause_6 after leaving.
					isCanceled = true;
					dialog.dismiss();
					// finishAffinity closes this screen and the ones below it in the task, and
					// then Clase6Nivel1Entreno18 is started.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	
	private void setUpBottomBanner() {
		// Built once per screen. The listener's callbacks are empty, so loading or closing an ad
		// does not touch the workout state.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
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
		// These null checks let the lifecycle calls run even if onCreate did not reach the banner
		// lookup.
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
		// The timer is cancelled here so that its ticks and finish callback do not run on a
		// destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
