/*
 * Rest screen before the exercise named by ejercicioName: a 40-second countdown with a looping GIF
 * from the assets, an ad banner and controls, which opens MainActivity6 when it completes. Every
 * overlay and the pause button set isPaused, and the running timer cancels itself on its next 100
 * ms tick after storing the remaining milliseconds in timeRemaining. Continue clears the flags and
 * builds a new timer from that value with the same tick and finish logic. Previous, next and the
 * exit dialog's Salir set isCanceled, so a pending timer never opens the next screen after the
 * user has left.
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	/**
	 * Replaced on each Continue; onDestroy cancels whichever timer is current.
	 */
	private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer timer;
	private boolean isCanceled = false;
	/**
	 * Updated on each tick and used by Continue as the restart point; pausing before the first
	 * tick leaves it at 0.
	 */
	private long timeRemaining = 0;
	private TextView textView;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	/**
	 * Registered as a test device on the banner's ad request.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	/**
	 * ejercicio0Name is announced when going back to MainActivity5; the other four describe this
	 * screen's exercise.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The info dialog pauses the countdown, and only Continue restarts it.
				isPaused = true;
				new DialogInfoClases5Nivel2Entreno15(Pause_6.this);

			}
		});

		ejercicio0Name = getResources().getString(R.string.z43);
		ejercicioName = getResources().getString(R.string.z49);
		ejercicioDesc = getResources().getString(R.string.Desc_z49);
		ejercicioGif = "z49.gif";
		ejercicioVideo ="P7nsub4t6AE";

		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// A missing or unreadable asset is ignored, leaving the GIF view without content.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN recolors the whole icon shape in colorRojo.
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageView = (ImageView)findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_05);

		// Final copies let the anonymous listener capture these values.
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;


		LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
		info2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// Define el anuncio del banner publicitario
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView pause = (TextView)findViewById(R.id.textPausa);
		pause.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String sec = "40";
		// 40 seconds of rest, 40000 ms in total.
		duration = Integer.parseInt(sec);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// duration * 1000 is multiplied as an int and then widened to long.
		final long totalTime = duration * 1000;

		timer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(totalTime, 100) { // intervalo de 100 milisegundos
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Remaining time on a 0–100 scale: millis / (40 * 10), so 30000 ms gives 75
					// and the shown seconds are 30.
					int progress = (int) ((millisUntilFinished / (duration * 10)));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
			    // No whistle, speech or navigation once the screen is paused or canceled.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				final Intent i = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finishAffinity removes this task's activities, so Back from MainActivity6 does
				// not return here.
				finishAffinity();
			}
		};
		timer.start();


		final ImageView close = (ImageView)findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit dialog and pauses; every way of closing the dialog except Salir
				// leaves the countdown paused.
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				share.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		final ImageView continuar = (ImageView)findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the countdown is running.
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String text =
							getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);

				}

				gifImageView.startAnimation();

				isPaused = false;
				// Cleared first, or the new timer's first tick would cancel it.
				isCanceled = false;

				long remainingTime = timeRemaining;

				if (timer != null) {
					// Stops the previous timer if it has not yet canceled itself on a tick.
					timer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				timer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full 40-second range, so the resumed bar picks
							// up where it stopped.
							int progress = (int) ((millisUntilFinished / (duration * 10)));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String text = ejercicioName;
    						ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);
						final Intent i = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				};
				timer.start();
			}
		});

		final ImageView pausa = (ImageView)findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				// The timer notices the flag at its next tick and keeps timeRemaining for
				// Continue.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text =
							getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);

				}

			}
		});

		final ImageView left = (ImageView)findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Canceling before navigation keeps the timer from also opening MainActivity6.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				final Intent i = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finish removes only this activity, unlike the timer's finishAffinity.
				finish();
			}
		});

		final ImageView right = (ImageView)findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skips ahead to MainActivity6 with the same spoken name a completed countdown
				// would use.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				final Intent i = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the GIF each time the activity becomes visible, whatever the value of isPaused.
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of closing the screen.
		new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog1 = new Dialog(context);
			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or a tap outside dismisses the dialog and leaves the screen paused.
			dialog1.setCancelable(true);
			dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog1.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Canceling first keeps the timer from opening MainActivity6 after the exit.
					isCanceled = true;
					dialog1.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno15.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog does not resume; the Continue button on the screen does.
					dialog1.dismiss();

				}
			});
			dialog1.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops the current countdown so none of its callbacks run after destruction.
			timer.cancel();
		}
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}

	private void setUpBottomBanner() {

		// Ad request with DEVICE_ID as a test device; the listener's callbacks do nothing.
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
}
