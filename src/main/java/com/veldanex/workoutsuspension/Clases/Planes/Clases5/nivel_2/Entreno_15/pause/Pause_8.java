/*
 * Runs a 40-second rest screen before the next exercise, with the exercise's looping GIF, a
 * countdown with a draining progress bar, and optional whistle and spoken cues. onCreate wires
 * every control and starts a CountDownTimer. The click handlers and the timer callbacks share the
 * isPaused and isCanceled flags: handlers set them, and each tick or finish checks them. Ticks
 * save timeRemaining, and Continue builds a fresh timer from it. When the countdown ends, or on
 * Next, the exercise screen opens; Back returns to the previous screen, and the close dialog
 * leaves for the plan screen and shows a full-screen ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
	private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private TTSManager ttsManager = null;
	private TextView textView;
	private int duration;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the info dialog only pauses the countdown; it resumes only when Continue
				// is tapped.
				new DialogInfoClases5Nivel2Entreno15(Pause_8.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z52);
		ejercicioName = getResources().getString(R.string.z55);
		ejercicioDesc = getResources().getString(R.string.Desc_z55);
		ejercicioGif = "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            final String ASSET = ejercicioGif;
            // Reads the whole asset into memory for the GIF view; if the read fails, the screen
            // stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ASSET));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
		ImageView ejer8 = findViewById(R.id.ejer8);
		ejer8.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape and replaces its colors with the red, so only the icon's
		// outline is tinted.
		ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView img = findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_05);

		// Final copies let the anonymous click listener below capture these values.
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// Anuncio Inferior Banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView pausa = findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		// The "pito" (whistle) and "voz" (voice) switches read throughout this screen default to
		// on when never set.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String pause_time = "40";
		// duration is in seconds and drives both timers and the progress formula.
		duration = Integer.parseInt(pause_time);

		progressBar = findViewById(R.id.progressBar);
		// Rotating 180 degrees makes the bar drain from the opposite side as progress falls toward
		// 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		// The same TTS manager speaks every cue on this screen: pause, continue, and exercise
		// names.
		ttsManager.init(this);

		int milis = duration * 1000;
		countDownTimer = new CountDownTimer(milis, 100) {
			public void onTick(long millisUntilFinished) {
				// Each tick checks the flags, so a pause or cancel takes effect within about 100
				// ms.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps remaining time to 100..0: with duration 40 the divisor is 400, so 40000
					// ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else {
					// Stopping here means a paused countdown never restarts by itself; Continue
					// replaces it with a new timer.
					cancel();
				}
			}

			public void onFinish() {
				// The flags can be set between the last tick and finish, so a paused or abandoned
				// rest must not advance to the next exercise.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					String sound = ejercicioName;
					ttsManager.initQueue(sound);
				}
				progressBar.setProgress(0);
				Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
				Pause_8.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen and the ones beneath it in the task after the
				// next one is launched, so finished steps do not pile up behind it.
				finishAffinity();
			}
		}.start();

		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(Pause_8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView play = findViewById(R.id.continuar);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming uses the last value a tick saved: pausing at 23450 ms restarts the
				// count at 23450 ms and shows 23.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String sound = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sound);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long milis = timeRemaining;
				if (countDownTimer != null) {
					// The old timer was already cancelled by its own tick once isPaused was set;
					// this is an extra guard before the field is replaced.
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(milis, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Uses the same formula as the first timer, so the bar continues from
							// where it stopped.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}else {
							cancel();
						}
					}
					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String sound = ejercicioName;
    						ttsManager.initQueue(sound);
						}
						progressBar.setProgress(0);
						Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
						Pause_8.this.startActivity(myIntent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag is set here; the running timer stops itself on its next tick,
				// within about 100 ms.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String sound = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sound);
				}
			}
		});

		ImageView back = findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// isCanceled stops the timer on its next tick and blocks its finish from also
				// opening the next exercise once this screen has left.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String sound = ejercicio0Name;
					ttsManager.initQueue(sound);
				}
				Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
				Pause_8.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				// Unlike the automatic finish, Back and Next close only this screen with finish().
				finish();
			}
		});

		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String sound = ejercicioName;
					ttsManager.initQueue(sound);
				}
				Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
				Pause_8.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Anuncio Pantalla completa
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAd.isLoaded();
		// Loading a new ad each time one closes keeps one ready for the next Exit from the close
		// dialog.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Request a new add
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the screen restarts the GIF even when the countdown is still paused,
        // because isPaused is not cleared here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

	@Override
	public void onBackPressed() {
		// The system back button shows the close dialog instead of leaving and pauses the
		// countdown, the same as the close icon.
		new DialogCerrarRutina(Pause_8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Only the constructor runs, and it builds and shows the dialog at once. Dismissing with the X
	 * or Continue leaves the countdown paused.
	 */
	private class DialogCerrarRutina {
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
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Closes this task's screens, reopens the plan screen, then shows the
					// interstitial over it if one has loaded.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
					mInterstitialAd.show();
					// Keeps the countdown from opening the next exercise after the user has chosen
					// to exit.
					isCanceled = true;
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void requestNewInterstitial() {
		// Both ad requests register the same test device so it receives test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		// Both listener callbacks are empty, so the banner only loads and shows.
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
		// The banner is paused and resumed along with the screen, and destroyed with it below.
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
		if (countDownTimer != null) {
			// Cancelling here stops tick and finish callbacks from touching views or starting
			// activities after the screen is gone.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
