/*
 * Runs one timed exercise screen: it loads and animates an exercise GIF from the assets, counts
 * down a fixed time on a text view and progress bar, and then moves on to a pause screen. The
 * isPaused, isCanceled and timeRemaining fields are shared by every button handler and the
 * countdown. Pausing only raises a flag, and the next timer tick cancels the timer. Resuming
 * builds a new timer from the last recorded remaining time. Leaving sets isCanceled so a late
 * finish callback does nothing. The "voz" and "pito" preferences decide whether each step is
 * spoken or a whistle plays.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	private AdView mBottomBanner;

	private GifImageView gifImageView;
	private ProgressBar progressBar;
	/**
	 * Length of the exercise in whole seconds; tick handlers also use it to scale the progress
	 * bar.
	 */
	private int duration;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * True while the exercise is on hold; any running timer cancels itself on its next tick once
	 * this is set.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * True once the user leaves this exercise, so neither a tick nor onFinish acts after
	 * navigation has started.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that was not paused; the resume handler starts its new
	 * timer from this value.
	 */
	private long timeRemaining = 0;
	private SharedPreferences sharedPref;
	String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking to portrait keeps a rotation from recreating the activity, which would restart
		// the countdown from the full duration.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses both the GIF and the countdown, and the user must
				// press continue to resume.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases1Nivel3(MainActivity2.this);
			}
		});


		ejercicioName = getResources().getString(R.string.trx_15);
		ejercicioDesc = getResources().getString(R.string.trx_15);;
		ejercicioGif = "trx_15.gif";
		ejercicioVideo = "1vX7DHlMyOo";
		ejercicioNext = getResources().getString(R.string.trx_02);

		((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
		((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// A missing or unreadable asset leaves the GIF view empty, and the timer still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the anonymous click listener below capture the exercise data.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((ImageView)findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);


		((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});



		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parsing "60" gives 60 seconds, so the first timer runs for 60000 ms.
		duration = Integer.parseInt("60");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts after a pause, so a second timer is not started over one that is
				// running.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// resume the countdown from where it was paused
				long localTimeRemaining = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer ticks every 100 ms like the first one and repeats its tick and
				// finish logic, so a change to one must be copied to the other.
				countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(localTimeRemaining  , 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps the remaining milliseconds onto 0 to 100; with duration 60 the
							// divisor is 600, so 30000 ms left gives 50.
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



				// ttsManager is assigned further down in onCreate, before any click can reach this
				// line.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter =getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}



			}
		});



		((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text =getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// The flag stops the timer on its next tick, and timeRemaining keeps the value
				// from the previous tick.
				isPaused = true;

			}
		});




				((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting both flags before leaving means a pending tick or onFinish of
						// the old timer cannot start a second navigation.
						isPaused = true;
						isCanceled = true;
						if (sharedPref.getBoolean("voz", true)) {
							String pausa = getResources().getString(R.string.pausa);
							String name = ejercicioName;
							ttsManager.initQueue(pausa + name);
						}
						// The left arrow goes to Pause_2, and finish() removes this screen from
						// the back stack.
						Intent intent = new Intent(MainActivity2.this, Pause_2.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});



		((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					ttsManager.initQueue(pausa + next);
				}
				// The right arrow skips ahead exactly as a finished countdown does, announcing the
				// next exercise and opening Pause_3.
				Intent intent = new Intent(MainActivity2.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close dialog leaves isPaused true, so dismissing it does not resume the
				// countdown.
				new DialogCerrarRutina(MainActivity2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});



		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it shrink toward the opposite end as progress
		// falls from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 60 seconds becomes 60000 ms, the starting value for the first countdown.
		long durationInMillis = duration * 1000;


		countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Canceling here instead of in the pause handler keeps all stopping inside the
				// timer; the last unpaused remaining time stays in timeRemaining.
				if (isPaused || isCanceled) {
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
				// Once the screen has been paused or left, the end of the countdown is ignored.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}




	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the activity becomes visible again, such as on return from the
		// detail screen; the countdown stays paused until continue is pressed.
		gifImageView.startAnimation();

	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();

	}


	@Override
	public void onBackPressed() {


		// Back never closes the screen directly; it pauses and asks through the close dialog
		// instead.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Runs only when a countdown reaches zero without being paused or left.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		// Both preferences default to true, so sound and speech are on until they are switched
		// off.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(pausa + next);
		}

		// A completed countdown always leads to Pause_3, the same screen as the right arrow.
		startActivity(new Intent(MainActivity2.this, Pause_3.class));
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Loads the bottom banner; the listener callbacks are empty and change no state.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is resumed and paused along with the activity lifecycle.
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
		// Canceling here stops ticks from updating views after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds and shows the confirm-exit dialog as soon as it is constructed; callers only create
	 * an instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the exercise as left so the paused timer's callbacks stay inert.
					isCanceled = true;
					dialog.dismiss();
					// Closes every activity in this task and then opens Clase1ActivityNivel_3 as
					// the screen to return to.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));

				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continue only closes the dialog; the countdown resumes only through the
					// continue button on the main screen.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
