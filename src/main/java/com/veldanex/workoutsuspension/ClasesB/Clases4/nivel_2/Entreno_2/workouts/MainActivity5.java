/*
 * Runs one timed exercise of a suspension-training routine, showing its name, an animated GIF read
 * from assets, a seconds countdown, a progress bar, a banner ad and an interstitial ad. A
 * CountDownTimer ticking every 100 ms updates the text and bar and records the time left. The
 * isPaused and isCanceled flags, set by the pause, info, close, share and navigation buttons, make
 * a running timer call cancel() on its next tick. The continue button builds a fresh timer from
 * the saved time. When the countdown ends, or back or next is tapped, the screen may announce the
 * step by text-to-speech, opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
	
	/**
	 * Set once in onCreate; the first four go to the detail screen, and ejercicioNext is the name
	 * spoken when the routine moves forward.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;

	private SharedPreferences sharedPref;

	/**
	 * Exercise length in seconds; it gives the first timer's length and the divisor that turns
	 * milliseconds into a progress value.
	 */
	private int duration;
	private AdView mBottomBanner;
	/**
	 * Registered as a test device on both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	/**
	 * Set by the info, pause, close and share actions and by the back key; only the continue
	 * button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen, so neither a tick nor onFinish acts after navigation has
	 * started.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen while running; the continue button restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag stops the countdown: the timer sees isPaused on its next tick and
				// cancels itself.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel2Entreno2(MainActivity5.this);
			}
		});

		ejercicioName = getResources().getString(R.string.trx_03);
		ejercicioDesc = getResources().getString(R.string.trx_03);
		ejercicioGif = "trx_03.gif";
		ejercicioVideo = "71elshiqis0";
		ejercicioNext = getResources().getString(R.string.trx_04);
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_04);
		TextView name = (TextView) findViewById(R.id.titulo);
		name.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole asset is read into memory for the GIF view; on an IOException the view stays
		// empty and the screen still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		/**
		 * Info
		 **/
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ej5 = (ImageView) findViewById(R.id.ejer5);
		ej5.setImageResource(R.drawable.ic_tool_8);

		LinearLayout ic_info = (LinearLayout) findViewById(R.id.info);
		// Pauses, then opens the detail screen with the title, description, GIF asset and video id
		// captured in the final locals above.
		ic_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		/**OCULTO**/
		ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
		// Hides five image views of the shared layout that this exercise does not use.
		ej11.setVisibility(View.GONE);
		ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
		ej12.setVisibility(View.GONE);
		ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
		ej13.setVisibility(View.GONE);
		ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
		ej14.setVisibility(View.GONE);
		ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
		ej15.setVisibility(View.GONE);

		/*** TIMER **/

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String duration1 = "40";
		// Parses to 40 seconds, so the first timer runs 40000 ms and the progress divisor is 40 *
		// 10 = 400.
		duration = Integer.parseInt(duration1);

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		/*** CONTINUAR **/
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after a pause, so a tap while the timer runs cannot start a second
				// countdown.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled before it is replaced, so only one timer drives the
				// text and bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor still uses the full duration, so the bar keeps its scale
							// after a resume: 12000 ms left gives 12000 / 400 = 30.
							int percentage = (int) ((millisUntilFinished) / (duration * 10));
							progressBar.setProgress(percentage);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// A timer stopped by pause or navigation must not advance the routine when
						// it ends.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					String continuar = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, but click listeners run only after
					// onCreate returns, so it is set by then.
					ttsManager.initQueue(continuar);
				}
			}
		});

		/*** PAUSA **/
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				// The countdown is not cancelled here; timeRemaining keeps the last tick's value
				// for the continue button.
				isPaused = true;
			}
		});

		/*** BACK/FORWARD **/
		ImageView back = (ImageView) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the running timer neither ticks nor
				// finishes into onCountdownFinish.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejercicio = ejercicioName;
					String voz = pausa + ejercicio;
					ttsManager.initQueue(voz);
				}
				// Back goes to Pause_5, and the current exercise name is announced; finish()
				// removes this screen, and the zero transition disables the animation.
				Intent intentPause = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(intentPause);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejercicio = ejercicioNext;
					String voz = pausa + ejercicio;
					ttsManager.initQueue(voz);
				}
				// Same target and announcement as a finished countdown: Pause_6 with the next
				// exercise name.
				Intent intentPause = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(intentPause);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		/*** CERRAR/COMPARTIR **/
		ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's continue and close buttons only dismiss it, so the countdown
				// resumes only through the screen's continue button.
				new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sends a plain-text store listing for the app through the system chooser.
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		// Progressbar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating half a turn mirrors the bar, so it shrinks from the opposite end as the
		// remaining time falls.
		progressBar.setRotation(180);

		// Textview
		textView = (TextView) findViewById(R.id.timer);

		// Timer
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		// First countdown: 40 * 1000 = 40000 ms in 100 ms ticks. With 30000 ms left the text shows
		// 30000 / 1000 = 30 and the bar shows 30000 / 400 = 75.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int percentage = (int) ((millisUntilFinished) / (duration * 10));
					progressBar.setProgress(percentage);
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

		/*** AD **/

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();

		// Each closed interstitial triggers a new load, so another ad is ready for the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	/*** IMAGEN PAUSA **/

	@Override
	protected void onStart() {
		super.onStart();
		// Only the animation follows visibility here; the timer and isPaused are left as they are.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

    @Override
	public void onBackPressed() {
		// Replaces the default back action with the close dialog and pauses the exercise.
		new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the close-routine dialog from its constructor; Salir ends the routine, and
	 * the other two buttons only dismiss it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// finishAffinity closes this task's activities before the routine's overview
					// screen opens; the interstitial is shown on top of it.
					MainActivity5.this.finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
					mInterstitialAd.show();
					// Marks the exercise as left so a stray onFinish cannot open a pause screen.
					isCanceled = true;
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

	private void onCountdownFinish() {
		// Empties the bar, plays the whistle when "pito" is on, and announces the next exercise
		// when "voz" is on; both preferences default to true.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)){
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String ejercicio = ejercicioNext;
			String voz = pausa + ejercicio;
			ttsManager.initQueue(voz);
		}
		Intent intent = new Intent(MainActivity5.this, Pause_6.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The banner is loaded once here; onResume, onPause and onDestroy then follow the
		// activity's lifecycle.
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
		// Resume the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown when the screen is destroyed, so it stops driving this screen's
		// views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Destroy the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial() {
		// Builds a request with the test device and loads the interstitial; it is called at
		// startup and after every close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
