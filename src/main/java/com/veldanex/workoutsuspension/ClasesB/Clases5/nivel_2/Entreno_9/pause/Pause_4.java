/*
 * A pause screen that counts down 50 seconds before the exercise of MainActivity4. onCreate loads
 * that exercise's title and GIF, wires the controls and starts the first timer. Most controls halt
 * the countdown only through the isPaused and isCanceled flags: each tick cancels its own timer
 * when either is set, and onFinish returns early. timeRemaining records the last ticked value, and
 * the continue button starts a new timer from it. An uninterrupted finish plays the whistle and
 * speech allowed by the "pito" and "voz" preferences, then opens MainActivity4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

	/**
	 * Only ejer11 to ejer15 are looked up among these, and onCreate hides each one.
	 */
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

	// BottomY Banner
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Seconds in the countdown, set to 50 in onCreate; duration * 10 gives the milliseconds per
	 * progress unit.
	 */
	private int duration;

	/**
	 * Every interrupting or leaving control sets it; only the continue button clears it, and that
	 * button returns early unless it is set.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Either this flag or isPaused alone makes a tick cancel its timer and makes onFinish return
	 * early.
	 */
	private boolean isCanceled = false;
	/**
	 * Last remaining time in milliseconds from an unpaused tick; it starts at 0 and sizes the
	 * timer built on continue.
	 */
	private long timeRemaining = 0;

	private GifImageView gifImageView;
	/**
	 * ejercicioName is the title and is spoken before MainActivity4 opens; ejercicio0Name is
	 * spoken only on the way back to MainActivity3.
	 */
	String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// After the info dialog closes, isPaused is still set, so the countdown waits for the
		// continue button, as with the other interrupting controls.
		ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel2Entreno9(Pause_4.this);
			}
		});

		// ejercicioName and ejercicioDesc share one string resource; the GIF name must match an
		// asset file, and the video value is forwarded unchanged.
		ejercicio0Name = getResources().getString(R.string.trx_02);
		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";

		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		TextView tv = (TextView)findViewById(R.id.titulo);
		tv.setText(ejercicioName);

		//visuel
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStreamGif;
		// The whole asset is read into a byte array for GifImageView; an IOException is caught and
		// the screen continues without setting any GIF bytes.
		try {
			inputStreamGif = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStreamGif);

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		// With SRC_IN only the icon's opaque pixels remain, painted in colorRojo.
		ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
		ejer4.setImageResource(R.drawable.ic_ejercicios);
		ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);

		// Clickable Info intent
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		// The countdown pauses before DetailActivityClases opens with the title, description, GIF
		// name and video as string extras.
		LinearLayout info = (LinearLayout)findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);

				startActivity(intent);
			}
		});

		// BottomY Banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The same AdView receives resume, pause and destroy from the lifecycle methods below.
		setUpBottomBanner();

		// time
		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// sharedPreferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Parsing "50" gives 50 seconds, so the first timer lasts 50 * 1000 = 50,000 ms.
		String s = "50";
		duration = Integer.parseInt(s);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Audio
		ttsManager = new TTSManager();
		// All spoken cues use initQueue on this manager and depend on "voz", which defaults to
		// true.
		ttsManager.init(Pause_4.this);

		// CountDownTimer
		countDownTimer = new CountDownTimer(duration * 1000, 100) {

			// When either flag is set, the tick cancels its own timer, and timeRemaining keeps the
			// last value written while it ran.
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					String text = String.valueOf(millisUntilFinished / 1000);
					textView.setText(text);
					// duration 50 makes the divisor 500: 50,000 ms gives 100, 10,000 ms gives 20;
					// the text truncates to whole seconds, so 9,900 ms shows 9.
					progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
			    // Returning here when paused or cancelled means no whistle, speech or navigation
			    // once the user has interrupted or left.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String name = ejercicioName;
					ttsManager.initQueue(name);
				}

				// A last tick with 500 to 999 ms left would leave the bar at 1, so it is set to 0
				// here.
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes every activity of this task below this one, so going back
				// from MainActivity4 does not return to this pause screen.
				finishAffinity();
			}
		}.start();

		// ImageViews
		ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
		// Dismissing the dialog with its continue button does not clear isPaused; the countdown
		// resumes only from the screen's continue button.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(Pause_4.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		ImageView buttonContinue = (ImageView)findViewById(R.id.continuar);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a paused screen can resume, so tapping continue mid-countdown cannot start
				// a second timer.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The previous timer is cancelled before being replaced, so only the newest one
				// ticks and writes timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Countdown
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							String text = String.valueOf(millisUntilFinished / 1000);
							textView.setText(text);
							// The divisor still uses the full duration, so resuming at 15,000 ms
							// shows 30 rather than a full bar.
							progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
					    if (isPaused || isCanceled) return;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String name = ejercicioName;
    						ttsManager.initQueue(name);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_4.this, MainActivity4.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// The flag stops the running timer on its next tick; the button itself only announces the
		// pause.
		ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView buttonLeftArrow = (ImageView)findViewById(R.id.left);
		buttonLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The arrows call finish rather than finishAffinity, closing only this activity.
				isPaused = true;
				// isCanceled is set as well as isPaused so that whichever timer is running stops
				// on its next tick. Without it, the timer could still fire onFinish and launch
				// MainActivity4 after this screen has moved on.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String exerciseName = ejercicio0Name;
					ttsManager.initQueue(exerciseName);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonrightArrow = (ImageView)findViewById(R.id.right);
		buttonrightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// MainActivity4 opens immediately, skipping the rest of the countdown and the
				// whistle.
				isPaused = true;
				// Same as the left arrow. Stopping the running timer keeps its onFinish from
				// starting a second MainActivity4.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String exerciseName = ejercicioName;
					ttsManager.initQueue(exerciseName);
				}
				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	/**
	 * Becoming visible restarts the GIF only; a paused countdown stays paused.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	/**
	 * The base method is not called, so back only opens the exit dialog and pauses the countdown.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(Pause_4.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Shows a title-less dialog on a transparent window; its close icon and continue button only
	 * dismiss it, and only its exit button leaves the workout.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Added to the isPaused set when the dialog opened, so no timer can open
					// MainActivity4 after the move to Clase5Nivel2Entreno9.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Both listener overrides only call the base methods, so ad events have no effect on this
	 * screen.
	 */
	private void setUpBottomBanner() {
		AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(request);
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
		// The field holds the latest timer, since continue replaces it; cancelling it keeps its
		// onFinish from opening MainActivity4 after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
