/*
 * Runs one timed exercise screen inside a workout sequence: it shows the exercise title and
 * animated GIF, counts down 40 seconds with a text readout and progress bar, and then moves on to
 * the next exercise screen. The flags isPaused and isCanceled are shared by every button handler
 * and by whichever CountDownTimer is running. Handlers only set those flags, and the timer stops
 * itself on its next tick. timeRemaining records the last tick seen, so the continue button can
 * rebuild a timer from it. Banner and interstitial ads are loaded alongside, and closing the
 * interstitial loads another one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single step. Back leads to MainActivity13, and forward, either by button or at
 * the end of the countdown, leads to MainActivity14.
 */
public class Pause_14 extends AppCompatActivity {
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * Set by the info, pause, share, close and back handlers. Ticks and onFinish check it, so a
	 * running timer cancels itself within one 100 ms tick.
	 */
	private boolean isPaused = false;
	private CountDownTimer timer;
	/**
	 * Set by the left, right and exit paths, which leave the screen for good. It keeps a timer
	 * that is still running from firing onFinish and starting MainActivity14 a second time.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused. It is the starting length of
	 * the timer that continue builds.
	 */
	private long timeRemaining = 0;
	private InterstitialAd mInterstitialAd;

	private SharedPreferences sharedPref;
	/**
	 * Length of the countdown in seconds. It is used both for the total time and as the divisor
	 * for the progress percentage.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		//boton info
		//dialog info
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the info dialog pauses the countdown. Dismissing the dialog does not
				// resume it, so the user must press continue.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno11(Pause_14.this);
			}
		});


		ejercicio0Name = getResources().getString(R.string.z83);
		ejercicioName = getResources().getString(R.string.z32);
		ejercicioDesc = getResources().getString(R.string.Desc_z32);
		ejercicioGif = "z32.gif";
		ejercicioVideo = "PCZJbQdYpsI";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// A missing or unreadable asset leaves the GIF view empty and the rest of the screen still
		// works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejer14 = findViewById(R.id.ejer14);
		ejer14.setImageResource(R.drawable.ic_ejercicios);
		ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		//abrir activity detalle
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		// The four values are passed to the detail screen as extras under the keys titulo, desc,
		// gif and video. The countdown is paused first, so time does not run out while the detail
		// screen is open.
		LinearLayout buttonInfo = findViewById(R.id.info);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		//admod bottom banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The countdown lasts 40 seconds, so tiempo below is 40000 ms.
		duration = Integer.parseInt("40");

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
		// value falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long tiempo = duration * 1000;
		//time y progressbar
		timer = new CountDownTimer(tiempo, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: at millisUntilFinished 25350 the text shows 25, since integer division
				// drops the fraction. Progress is 25350 / 400, which gives 63.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// remaining time as a percentage of duration
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// A paused or canceled state stops this timer on the next tick. timeRemaining
					// keeps the value from the last unpaused tick.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// If the flag was set during the last 100 ms before finishing, no tick had a
				// chance to cancel, so this guard prevents the move to the next exercise.
				if (isPaused || isCanceled) return;
				// The whistle and the spoken name of the coming exercise are both on unless the
				// preferences pito or voz are stored as false.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = ejercicioName;
					ttsManager.initQueue(pausa);
				}
				progressBar.setProgress(0);
				Intent activity = new Intent(Pause_14.this, MainActivity14.class);
				startActivity(activity);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the others below it in the task, so
				// MainActivity14 starts a fresh back stack.
				finishAffinity();
			}
		};
		timer.start();

		//cerrar
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button behaves like the system back button: it opens the exit dialog
				// and pauses the countdown.
				new DialogCerrarRutina(Pause_14.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//compartir
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue does nothing unless the screen is paused, so a running countdown is
				// never replaced by a second timer.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(pausa);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The new timer runs only for the stored remainder. Progress is still divided by
				// the full duration, so the bar picks up where it stopped. For example, 18000 ms
				// left gives 45.
				long tiempo = timeRemaining;
				// The old timer is canceled explicitly, even though a paused timer already cancels
				// itself, so two timers never update the same views.
				if (timer != null) {
					timer.cancel();
				}
				timer = new CountDownTimer(tiempo, 100) {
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
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String pausa = ejercicioName;
							ttsManager.initQueue(pausa);
						}
						progressBar.setProgress(0);
						Intent activity = new Intent(Pause_14.this, MainActivity14.class);
						startActivity(activity);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// pause, parar
		final ImageView pausar = findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other pause paths, this button also announces the pause by voice when
				// the voz preference is enabled.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
			}
		});

		//left, regresar
		ImageView leftButton = findViewById(R.id.left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes the running timer cancel on its next tick and skip
				// onFinish after this activity finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = ejercicio0Name;
					ttsManager.initQueue(pausa);
				}
				Intent izquierda = new Intent(Pause_14.this, MainActivity13.class);
				startActivity(izquierda);
				overridePendingTransition(0, 0);
				// Only this activity is finished here. A completed countdown uses finishAffinity
				// instead.
				finish();
			}
		});

		//right, siguiente
		final ImageView rightButton = findViewById(R.id.right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = ejercicioName;
					ttsManager.initQueue(pausa);
				}
				Intent derecha = new Intent(Pause_14.this, MainActivity14.class);
				startActivity(derecha);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//admob interstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// The listener below loads a new ad each time one is closed, so the exit dialog usually
		// has an ad ready to show.
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		mInterstitialAd.isLoaded();

		//Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// First ad load. Later loads happen only in onAdClosed.
		requestNewInterstitial();
	}

	//onStart
	@Override
	protected void onStart() {
		super.onStart();
		// The GIF animation follows visibility: it runs while started and stops in onStop. The
		// countdown state is not changed here.
		gifImageView.startAnimation();
	}

	//onStop
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	//boton back
	@Override
	public void onBackPressed() {
		// Back never leaves the screen directly. It pauses and asks for confirmation through the
		// exit dialog.
		new DialogCerrarRutina(Pause_14.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//admob request interstitial
	private void requestNewInterstitial() {
		// Both ad requests register DEVICE_ID as a test device for the Mobile Ads SDK.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	////admob bottom banner setup
	private void setUpBottomBanner() {
		// The listener callbacks are empty, so load results have no effect on the screen.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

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
		// The banner is paused and resumed together with the activity, and it is destroyed in
		// onDestroy.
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
		// Canceling here stops the timer in place at the moment of destruction. Continue reassigns
		// timer, so this covers the most recent one.
		if (timer != null) {
			timer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	//dialog boton cerrar
	private class DialogCerrarRutina {
		/**
		 * Builds and shows the exit confirmation as soon as it is constructed. The caller does not
		 * need to keep the instance.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable: tapping outside the dialog or pressing back closes it, as the close and
			// continue buttons do. In every one of those cases the countdown stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
				public void onClick(View v) {
					// Exit returns to the Clase6Nivel3Entreno11 screen, shows the interstitial,
					// and sets isCanceled so this activity's timer cannot advance the workout.
					Intent finish = new Intent(Pause_14.this.getApplicationContext(), Clase6Nivel3Entreno11.class);
					startActivity(finish);
					mInterstitialAd.show();
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			// Continue only closes the dialog. The countdown resumes only through the on-screen
			// continue button.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
