/*
 * Shows a 50-second rest countdown before an exercise, with its looping animation, title and an
 * info panel, and then opens MainActivity9. The flags isPaused and isCanceled are shared between
 * the click handlers and the timer callbacks. Pause, info, share and close only set isPaused, and
 * the running timer cancels itself on its next tick. Continue starts a fresh timer from the last
 * remaining time the ticks recorded. The left and right arrows jump straight to MainActivity8 or
 * MainActivity9, setting both flags so that the timer cannot also launch the next screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

	/**
	 * Exercise indicator icons: ejer9 is tinted red, and ejer11 through ejer15 are hidden in
	 * onCreate.
	 */
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;

	/**
	 * Spoken by text-to-speech when the left arrow opens MainActivity8.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Countdown length in seconds; it is also used to scale the progress bar.
	 */
	private int duration;
	/**
	 * When set, the next tick cancels the active timer and onFinish returns without navigating.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by skipping or exiting, so that a late tick or finish never opens MainActivity9.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen while running; Continue uses it as the length of the
	 * replacement timer.
	 */
	private long timeRemaining = 0;

	private com.google.android.gms.ads.AdView mBottomBanner;
	/**
	 * Registered as a test device on every banner request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing here means the countdown does not expire behind the info dialog; the
				// user resumes with the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno9(Pause_9.this);
			}
		});

		//Ejercicios
		ejercicio0Name = getResources().getString(R.string.z37);
		ejercicioName = getResources().getString(R.string.z32);
		ejercicioDesc = getResources().getString(R.string.Desc_z32);
		ejercicioGif = "z32.gif";
		ejercicioVideo = "PCZJbQdYpsI";

		// Hides five of the indicator icons on the shared layout.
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

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the view simply shows no
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setImageResource(R.drawable.ic_ejercicios);
		ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout layout = (LinearLayout) findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Opening the detail screen pauses the countdown so it cannot finish and navigate
				// away meanwhile.
				isPaused = true;

				final Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
				return;
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textView = (TextView) findViewById(R.id.textPausa);
		textView.setText(R.string.preparate);

		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Gives 50 seconds, so totalDuration below is 50 * 1000 = 50000 ms.
		duration = Integer.parseInt("50");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180f);
		this.textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		final int totalDuration = duration * 1000;

		countDownTimer = new CountDownTimer(totalDuration, 100) {

			public void onTick(long millisUntilFinished) {

				// Once a flag is set, the timer cancels itself here, and timeRemaining keeps the
				// last running value.
				if (!isPaused && !isCanceled) {
					Pause_9.this.textView.setText("" + (millisUntilFinished / 1000));
					// Divides by duration * 10 = 500 to turn milliseconds into percent: 50000 ms
					// gives 100 and 25000 ms gives 50; the text shows 49999 / 1000 = 49 because of
					// integer division.
					progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			public void onFinish() {
			    // Guards against a finish that arrives after a pause, skip or exit.
			    if (isPaused || isCanceled) return;

				// Both preferences default to true when the key has never been stored.
				if(sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_9.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Closes this activity together with the ones beneath it in the task, so going
				// back from MainActivity9 does not return to this rest screen.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_9.this);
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

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		final ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after a pause has stopped the countdown.
				if (!isPaused) return;

				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Read before the old timer is cancelled, so the new timer covers exactly the time
				// left, for example 23400 ms.
				long timeRemaining2 = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(timeRemaining2, 100) {

					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							Pause_9.this.textView.setText("" + (millisUntilFinished / 1000));
							progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String text = ejercicioName;
    						ttsManager.initQueue(text);
						}

						// Same ending as the first timer: reset the bar, open MainActivity9 and
						// clear the task stack beneath it.
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_9.this, MainActivity9.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}

				}.start();
			}
		});

		final ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The timer notices this flag on its next tick and cancels itself.
				isPaused = true;
				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		final ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags are set before navigating, so the timer neither keeps ticking nor
				// fires onFinish afterwards.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_9.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the timer's finish, this closes only this activity.
				finish();

			}
		});

		final ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Skips the rest of the countdown and opens the exercise right away, announcing
				// its name.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_9.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
    }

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

	@Override
	public void onBackPressed() {
		// Does not call super, so Back opens the exit dialog and pauses instead of leaving
		// directly.
		new DialogCerrarRutina(Pause_9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the dialog inside its constructor; callers create it and keep no reference.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog d = new Dialog(context);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setCancelable(true);
			// A transparent window background so that only the dialog layout's own shape is
			// visible.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			final ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closing or continuing only dismisses the dialog; the countdown stays paused
					// until the on-screen continue button is pressed.
					d.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Marks the run cancelled before leaving, so the paused timer cannot navigate
					// later, then opens the workout's overview screen.
					isCanceled = true;
					d.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.show();
		}
	}

    private void setUpBottomBanner() {
		// Each request includes the test device registration before the banner loads it.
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

	@Override
	public void onResume() {
		super.onResume();
		// Guarded because the lifecycle callbacks may run whether or not the banner view was
		// found.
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
		// Cancelling here stops a still-running countdown from reaching onFinish and opening
		// MainActivity9 after this screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
