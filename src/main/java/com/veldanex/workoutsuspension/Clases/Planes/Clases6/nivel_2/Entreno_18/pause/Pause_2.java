/*
 * Runs a 40-second countdown screen before the next exercise in a workout sequence, showing the
 * upcoming exercise's title and a looping animation from an asset GIF. onCreate wires every button
 * and starts a timer whose ticks update a text label and a reversed progress bar. The shared flags
 * isPaused and isCanceled let the pause, info, share, close and back actions stop the countdown,
 * and timeRemaining lets the continue button rebuild a timer from the last tick. When the
 * countdown ends uninterrupted, it optionally plays a whistle and speaks the exercise name, then
 * opens the next workout screen and finishes this one along with the activities beneath it in its
 * task. A banner and an interstitial ad load alongside, and the exit dialog shows the interstitial
 * when leaving.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

	/**
	 * The banner gets pause, resume and destroy calls from the matching lifecycle methods near the
	 * end of the class.
	 */
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	/**
	 * Passed to both ad request builders as the test device.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;

	private GifImageView gifImageView;

	/**
	 * Set once in onCreate; ejercicio0Name is spoken when going back to the previous screen, and
	 * ejercicioName when moving forward.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private int duration;

	private TTSManager ttsManager = null;

	/**
	 * Every timer tick and finish reads these flags. Setting either one makes the next tick cancel
	 * the running timer and makes onFinish return without navigating. Only the left and right
	 * buttons and the exit dialog set isCanceled, and the continue button clears both.
	 */
	private boolean isPaused = false;
	private CountDownTimer timer;
	private boolean isCanceled = false;
	/**
	 * The last millisUntilFinished seen by a live tick; the continue button starts its replacement
	 * timer from this value, so it stays 0 until the first tick arrives.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Show the info dialog
				DialogInfoClases6Nivel2Entreno18 dialog = new DialogInfoClases6Nivel2Entreno18(Pause_2.this);

			}
		});

		ejercicio0Name = this.getResources().getString(R.string.z78);
		ejercicioName = this.getResources().getString(R.string.z39);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z39);
		ejercicioGif = "z39.gif";
		ejercicioVideo = "GzjEFH4ioqY";

		TextView textViewView = findViewById(R.id.titulo);
		textViewView.setText(ejercicioName);

		// find the GifImageView by its ID
		gifImageView = findViewById(R.id.gifImageView);

		// If the asset cannot be opened or read, the exception is caught and the screen runs
		// without an animation.
		try {
			// get the input stream for the gif file from the assets folder
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] gifBytes = IOUtils.toByteArray(inputStream);
			// set the gif file as the resource for the GifImageView
			gifImageView.setBytes(gifBytes);
			// start the animation
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejer2 = findViewById(R.id.ejer2);

		ejer2.setImageResource(R.drawable.ic_ejercicios);
		ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView newImage2 = findViewById(R.id.image);
		newImage2.setImageResource(R.drawable.clases_06);



		// Final copies so the anonymous click listener below can capture them as extras for the
		// detail screen.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout btn = findViewById(R.id.info);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView tv = findViewById(R.id.textPausa);

		tv.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds. The progress formula divides by duration*10, so this value
		// must stay nonzero.
		duration = Integer.parseInt("40"); // seconds
		progressBar = findViewById(R.id.progressBar);
		// With the 180-degree rotation, the bar drains from the opposite side as progress falls.
		progressBar.setRotation(180f);

		textView = findViewById(R.id.timer);



		ttsManager = new TTSManager();
		ttsManager.init(this);


		// Ticks every 100 ms over duration*1000 ms, which is 40000 ms here.
		timer = new CountDownTimer((duration * 1000), 100) {

			public void onTick(long millisUntilFinished) {
				// A pause does not stop the timer directly; the first tick after the flag is set
				// cancels it. timeRemaining therefore keeps the value from the previous tick,
				// which is at most about one interval old.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Remaining ms divided by duration*10 gives the percentage of time left. With
					// duration 40, 30000 ms gives 30000/400 = 75, and 40000 ms gives 100.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Pause or cancel timer
					cancel();
				}
			}

			public void onFinish() {
				// Keeps a finish that arrives after a pause or a navigation from also opening the
				// next screen.
				if (isPaused || isCanceled) return;
				// Both preferences default to true when never set, so the whistle and the voice
				// are on by default.
				boolean pitoEnabled = sharedPref.getBoolean("pito", true);
				if (pitoEnabled)
					SoundPool.playWhistle(getApplicationContext());


				boolean vozEnabled = sharedPref.getBoolean("voz", true);
				if (vozEnabled) {

					ttsManager.initQueue(ejercicioName);
				}
				progressBar.setProgress(0);
				// finishAffinity closes this screen and the activities under it in the task, so
				// pressing back from the next exercise does not return to this countdown.
				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();



			}

		}.start();




		ImageView buttonClose =  findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Constructing the dialog shows it. The countdown stays paused, and only the
				// continue button resumes it, because neither dialog button clears isPaused.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

				gifImageView.stopAnimation();
				isPaused = true;



			}
		});

		ImageView btnCompartir =  findViewById(R.id.buttonShare);
		btnCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = ("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});


		ImageView buttonContinuar =  findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after something has set isPaused; otherwise a second timer would run
				// alongside the first.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true))
				{
					String NewString = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(NewString);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Cancels the old timer in case it has not ticked since the pause, so only one
				// timer drives the label and the bar.
				if (timer != null) {
					timer.cancel();
				}
				// Resume the timer from where it was paused
				timer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration, so the bar resumes at the same
							// percentage it showed when paused.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// Pause or cancel timer
							cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						ttsManager.initQueue(ejercicioName);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();



			}
		});

		ImageView buttonPause =  findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sets the flag; the running timer cancels itself on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true))
				{
					String NewString = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(NewString);
				}



			}
		});



		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Setting both flags makes the running timer cancel itself, and its finish cannot
				// then open a screen on top of this navigation.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{

					ttsManager.initQueue(ejercicio0Name);
				}


				// Uses plain finish, unlike the timer's finishAffinity, so lower activities in the
				// task remain.
				Intent intent = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

				// Same as the left button but moves forward to the next exercise, announcing its
				// name.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{

					ttsManager.initQueue(ejercicioName);
				}


				Intent intent = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// The onAdClosed listener requests a fresh ad, so a later show from the exit dialog has
		// one loaded.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// set the ad unit ID
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();


			}
		});

		requestNewInterstitial();





	}



	/**
	 * Restarts the animation whenever the screen becomes visible, regardless of isPaused. On
	 * return from the detail screen, for example, the GIF plays while the countdown stays paused.
	 */
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
	}

	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	/**
	 * Back opens the exit dialog and pauses the countdown instead of leaving directly.
	 */
	public void onBackPressed() {
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Builds a request that registers DEVICE_ID as a test device and loads it into the
	 * interstitial. It is called once at creation and again after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()


				.addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}



	/**
	 * Loads the banner once in onCreate; its listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});

	}

	// Dialogo personalizado para cerrar la rutina
	private class DialogCerrarRutina {


		/**
		 * The dialog is built and shown inside the constructor, so callers only create an
		 * instance. The close icon and the continue button only dismiss it.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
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
					// Finishes the task's activities, reopens the workout's overview screen and
					// then shows the interstitial. Setting isCanceled keeps a pending timer finish
					// from opening the next exercise after leaving.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(),  Clase6Nivel2Entreno18.class));
					mInterstitialAd.show();
					isCanceled=true;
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
		// Cancels whichever timer was last assigned, either the original one or a resumed one, so
		// it cannot fire after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
