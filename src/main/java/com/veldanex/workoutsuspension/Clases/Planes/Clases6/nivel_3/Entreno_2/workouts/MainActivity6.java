/*
 * Runs one 45-second timed exercise screen: onCreate fills in the exercise title, image, looping
 * asset GIF and a details link, then starts a CountDownTimer that drives a seconds label and a
 * progress bar. The shared flags isPaused and isCanceled, with timeRemaining, tie the timer to the
 * pause, continue, skip, info, share, close and back controls. Any handler that sets a flag makes
 * the next tick cancel the running timer, and continue builds a fresh timer from the last stored
 * remaining time. When the countdown completes, or the user skips, the screen optionally whistles
 * and speaks, then replaces itself with a pause activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Length of the exercise in seconds; it gives both the starting milliseconds and the divisor
	 * that scales ticks to progress.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Read on every tick; once true, the running timer cancels itself, so stopping takes at most
	 * one 100 ms tick.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set only when the screen is being left; besides stopping ticks, it keeps a pending onFinish
	 * from opening the next pause screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Remaining milliseconds as of the last tick that ran unpaused; continue restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	/**
	 * Name, description, GIF and video are handed to the details screen, and ejercicioNext is the
	 * name spoken when moving forward.
	 */
	String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioNext;
	private AdView mBottomBanner;

	private SharedPreferences sharedPref;
	//ID de dispositivo de prueba para los anuncios
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag is set, so the timer stops on its next tick and stays stopped
				// until the continue button is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno2(MainActivity6.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z73);
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		ejercicioGif =  "z73.gif";
		ejercicioVideo =  "CfPpScpPQVc";
		ejercicioNext =  getResources().getString(R.string.z102);

		final ImageView image = this.findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		final TextView titulo = this.findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole asset is read into a byte array because GifImageView is fed bytes; if the
		// asset cannot be opened, the view stays empty and the timer still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String titulo_ = ejercicioName;
		final String desc_ = ejercicioDesc;
		final String gif_ = ejercicioGif;
		final String video_ = ejercicioVideo;

		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_tool_8);

		LinearLayout LinearInfo = findViewById(R.id.info);
		LinearInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo_);
				intent.putExtra("desc", desc_);
				intent.putExtra("gif", gif_);
				intent.putExtra("video", video_);
				startActivity(intent);
			}
		});

		// The shared layout has more exercise slots than this screen uses, so the extra ones are
		// hidden.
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

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Fixed at 45 seconds, giving 45000 ms below.
		duration = Integer.parseInt("45");

		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue does nothing while the timer runs, which keeps two timers from counting
				// at once.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timeRemaining = MainActivity6.this.timeRemaining;
				// The old timer may not have ticked since the pause, so it is cancelled before
				// being replaced.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long l) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf(l / 1000));
							// With duration 45 the divisor is 450, so 45000 ms gives progress 100
							// and 22500 ms gives 50.
							int progress = (int) (l / (duration * 10));
							progressBar.setProgress(progress);
							MainActivity6.this.timeRemaining = l;
						}else {
							cancel();
						}
					}
					@Override
					public void onFinish() {
						// A paused or cancelled timer must not open the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				// The spoken cue is gated by the "voz" preference, which defaults to on.
				if(sharedPref.getBoolean("voz", true)){
					String text2Talk = (getResources().getString(R.string.sn_weiter));
					ttsManager.initQueue(text2Talk);
				}
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)){
					String text2Talk = (getResources().getString(R.string.sn_pause));
					ttsManager.initQueue(text2Talk);
				}
				// timeRemaining keeps the value from the last unpaused tick, which is where
				// continue resumes.
				isPaused = true;
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the current timer neither ticks nor finishes after this
				// activity ends; this goes to Pause_6 and speaks the current exercise name.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String siguiente = getResources().getString(R.string.pausa);
					String ejercicioAnt = ejercicioName;
					ttsManager.initQueue(siguiente + ejercicioAnt);
				}
				Intent pause = new Intent(MainActivity6.this, Pause_6.class);
				startActivity(pause);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same destination as a completed countdown, Pause_7, and it speaks the next
				// exercise name, but plays no whistle.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String siguiente = getResources().getString(R.string.pausa);
					String ejercicioSig = ejercicioNext;
					ttsManager.initQueue(siguiente + ejercicioSig);
				}
				Intent pause = new Intent(MainActivity6.this, Pause_7.class);
				startActivity(pause);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens while the timer stops at its next tick; dismissing the dialog
				// does not resume it.
				new DialogCerrarRutina(MainActivity6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar shrinks toward the opposite end as the progress value
		// falls from 100 to 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Created before the timer starts and before any listener can run, since the handlers and
		// onCountdownFinish all speak through it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 45 * 1000 = 45000 ms, ticking every 100 ms.
		long durationInMillis = duration * 1000;

		// Same tick logic as the timer built in the continue handler, so both keep the label, bar
		// and timeRemaining in step.
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long l) {
				if(!isPaused && !isCanceled) {
					textView.setText(String.valueOf(l / (1000)));
					int progress = (int) (l / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = l;
				}else {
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
		// The GIF animates only while the activity is visible; onStop stops it.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the same confirmation as the close button and
		// stops the timer.
		new DialogCerrarRutina(MainActivity6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called only from a timer's onFinish while neither flag is set.
	 */
	private void onCountdownFinish() {
		// Reset the progress
		progressBar.setProgress(0);
		//Sonido
		if(sharedPref.getBoolean("pito", true)){
			// The whistle is gated by the "pito" preference, which defaults to on.
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz", true)){
			String siguiente = getResources().getString(R.string.pausa);
			String ejercicioSig = ejercicioNext;
			ttsManager.initQueue(siguiente + ejercicioSig);
		}
		// Ends this screen, so the pause activity replaces it rather than stacking on top of it.
		Intent pause = new Intent(MainActivity6.this, Pause_7.class);
		startActivity(pause);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device; the listener callbacks below do
		// nothing.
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
		// Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
		// Stops ticks from reaching views of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * The constructor builds and shows the dialog; callers keep no reference to the instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside or pressing back dismisses it without exiting, the same as the two
			// dismiss buttons.
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			// Dismissing leaves isPaused true, so the user resumes the countdown with the continue
			// button.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isCanceled keeps a late onFinish from navigating; finishAffinity ends this
					// task's activities before Clase6Nivel3Entreno2 is opened.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
