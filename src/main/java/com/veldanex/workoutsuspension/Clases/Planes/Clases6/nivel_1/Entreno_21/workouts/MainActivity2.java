/*
 * Runs one timed exercise screen of a workout. It shows the exercise's animated GIF from assets,
 * counts down 35 seconds on a text label and a progress bar, then opens the following pause
 * screen. The pause and continue buttons share isPaused, isCanceled and timeRemaining with the
 * timer callbacks: a set flag makes the next tick cancel the timer, and continue starts a fresh
 * timer from the last recorded remaining time. The left and right buttons, the end of the
 * countdown and the close dialog all leave the screen, with spoken cues and a whistle gated by the
 * "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.Clase6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.DialogInfoClases6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

	/**
	 * Slots eight to fifteen of the exercise strip; onCreate hides every one of them.
	 */
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	private  GifImageView gifImageView ;
	String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;
	/**
	 * Set by pause and by opening info, details, share or the close dialog; only the continue
	 * button clears it. While set, the next timer tick cancels the timer.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left, so the running timer stops and its onFinish does not open
	 * another screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left, recorded on each unpaused tick; continue builds its new timer from this
	 * value.
	 */
	private long timeRemaining=0;
	private AdView mBottomBanner;

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView button = findViewById(R.id.buttonInfoClases);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The timer is not cancelled here; with isPaused set, it cancels itself at its
				// next tick, within about 100 ms.
				new DialogInfoClases6Nivel1Entreno21(MainActivity2.this);

			}
		});

	// The current exercise's data; ejercicioNext is only used for the spoken cue when moving on to
	// the next step.
	ejercicioName = getResources().getString(R.string.z63);
	ejercicioDesc = getResources().getString(R.string.Desc_z63);
	ejercicioGif = "z63.gif";
	ejercicioVideo = "W-whbDygCLM";
	ejercicioNext = getResources().getString(R.string.z78);

		ejer8 = findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);

		ejer9 = findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);

		ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);

		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);

		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);

		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);

		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);

		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);


		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		TextView title = findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		// The whole GIF is read into memory before being handed to the view; if the asset can't be
		// opened, the view simply shows no animation.
		InputStream stream = null;
		try {
			stream = getAssets().open(ejercicioGif);

			byte[] bytes = IOUtils.toByteArray(stream);

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// Final copies so the click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		ImageView ejer2 = findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailIntent = new Intent(MainActivity2.this, DetailActivityClases.class);
				detailIntent.putExtra("titulo",titu);
				detailIntent.putExtra("desc",des);
				detailIntent.putExtra("gif",g);
				detailIntent.putExtra("video",v);
				startActivity(detailIntent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Duration in seconds; the timer runs for duration * 1000 ms, here 35000.
		duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue only acts after a pause; while the timer is running it does nothing.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled=false;

				long timerDuration = timeRemaining;

				// Drops any earlier timer so two countdowns never update the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timerDuration,100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Pausing only sets a flag, so each timer stops itself here on the first
						// tick after the flag is seen.
						if (isPaused||isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps the remaining milliseconds to a 0 to 100 scale: with duration
							// 35, 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway
							// through.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;

						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				// ttsManager is created later in onCreate, but it already exists by the time any
				// click can arrive.
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(string);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz",true)) {
					String string = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(string);
				}
				isPaused = true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the running timer cancels at its next tick and its
				// onFinish returns without navigating.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String string1 = getResources().getString(R.string.pausa);
					String string2 = ejercicioName;
					ttsManager.initQueue(string1 + string2);
				}

				Intent intent = new Intent(MainActivity2.this, Pause_2.class);
				startActivity(intent);
				// Switches screens without an animation, and finish removes this screen from the
				// back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String string1 = getResources().getString(R.string.pausa);
					String string2 = ejercicioNext;
					ttsManager.initQueue(string1 + string2);
				}

				Intent intent = new Intent(MainActivity2.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView imageView = findViewById(R.id.buttonClose);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MainActivity2.DialogCerrarRutina(MainActivity2.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView imageView2 = findViewById(R.id.buttonShare);
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});


		//Progress and text view
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Mirrors the bar, so as the value falls from 100 to 0 it drains from the opposite side.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		//initialize TTS
		ttsManager = new TTSManager();
		// The TTS manager must exist before the timer starts, because onCountdownFinish may speak.
		ttsManager.init(this);

		//Start counting down
		long timerDuration = duration * 1000;

		//Timer and Progress Bar
		countDownTimer = new CountDownTimer(timerDuration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (isPaused||isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;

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

		// Runs after onCreate and again on returning from the details or share screens. It
		// restarts the GIF, but the timer stays stopped until continue clears isPaused.
		gifImageView.startAnimation();

	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}


	@Override
	public void onBackPressed() {
		// Back does not leave the screen; it pauses and asks for confirmation in the close dialog.
		new MainActivity2.DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;

	}


	/**
	 * Called only when the countdown ends while it is neither paused nor cancelled. It empties the
	 * bar, plays the enabled cues and replaces this screen with Pause_3, the same screen the right
	 * button opens.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String string1 = getResources().getString(R.string.pausa);
			String string2 = ejercicioNext;
			ttsManager.initQueue(string1 + string2);
		}
		Intent intent = new Intent(this, Pause_3.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}



	/**
	 * Loads the bottom banner; the request marks DEVICE_ID as a test device.
	 */
	private void setUpBottomBanner() {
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

			}

		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// The banner's lifecycle follows the activity's own resume, pause and destroy calls.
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
		// Stops the timer so its callbacks don't touch views after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Confirmation dialog for quitting the workout. It is shown as soon as it is constructed, so
	 * callers only need to create it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
			Button exit = dialog.findViewById(R.id.buttonSalir);
			Button stay = dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled keeps a pending onFinish from opening a pause screen.
					// finishAffinity closes this task's activities, and the workout's plan screen
					// is then started fresh.
					isCanceled=true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
				}
			});

			stay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Staying only closes the dialog; the session remains paused until continue is
					// pressed.
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}


}
