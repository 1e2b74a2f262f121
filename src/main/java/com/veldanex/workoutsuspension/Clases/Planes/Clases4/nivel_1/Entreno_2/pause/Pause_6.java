/*
 * Runs a countdown pause before the next exercise in a fixed sequence, showing the exercise's
 * title and an animated GIF read from assets. A 55-second countdown updates a text timer and a
 * progress bar. If it ends without being paused or cancelled, it can whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity6 and
 * clears the task. The buttons share isPaused, isCanceled and timeRemaining: pausing makes the
 * next tick cancel the timer, and Continue starts a new timer from timeRemaining. Left and right
 * cancel and jump to MainActivity5 or MainActivity6, while close and back ask for confirmation in
 * a dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

	/**
	 * ejercicio0Name is spoken only by the left button; the other four go into the Intent that
	 * opens DetailActivityClases.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Every interrupting action sets this, and each tick and onFinish check it. Only the Continue
	 * button clears it again.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by actions that leave the screen. It stops the timer the same way isPaused does,
	 * and Continue resets it to false.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while not paused. Continue builds the
	 * replacement timer from this value.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog only sets the flag. The countdown stops at its next tick
				// and stays stopped until Continue is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases4Nivel1Entreno2 dialogInfoClases4Nivel1Entreno2 = new DialogInfoClases4Nivel1Entreno2(Pause_6.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z38);

		ejercicioName = getResources().getString(R.string.z73);
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		ejercicioGif = "z73.gif";
		ejercicioVideo = "CfPpScpPQVc";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		// The whole GIF asset is read into memory. On an IOException the view stays blank and the
		// rest of the screen still sets up.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView rutina = (ImageView)findViewById(R.id.image);
		rutina.setImageResource(R.drawable.clases_04);

		// Final copies so the anonymous click listener below can capture them.
		final String titulo1 = ejercicioName;
		final String desc1 = ejercicioDesc;
		final String gif1 = ejercicioGif;
		final String video1 = ejercicioVideo;

		final LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the detail screen pauses this one first, so the timer does not run out
				// and leave while the detail screen is on top.
				Intent myIntent = new Intent(Pause_6.this, DetailActivityClases.class);
				myIntent.putExtra("titulo", titulo1);
				myIntent.putExtra("desc", desc1);
				myIntent.putExtra("gif", gif1);
				myIntent.putExtra("video", video1);
				Pause_6.this.startActivity(myIntent);
			}
		});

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

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		// Ejercicio
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		//Time Pref.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

		//Init Count Down Timer
		duration = Integer.parseInt("55");
		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees draws the bar from the opposite end.
		progressBar.setRotation(180);
		textView =  findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 55 × 1000 = 55,000 ms in total, with a 100 ms tick interval.
		countDownTimer = new CountDownTimer(duration*1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 27,900 ms left shows "27".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Turns the time left into a percentage of the full pause. For example, 27,500
					// / (55 × 10) = 50, and at the start 55,000 / 550 = 100.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// A pause or cancel is applied here, from inside the timer, on the first tick
					// after the flag is set.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A pause or cancel set after the last tick still stops the timer from moving on.
				if (isPaused || isCanceled) return;
				// Both preferences default to true, so the whistle and voice play if the user has
				// never changed them.
				if(sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true)) {
					final String ejerName = ejercicioName;
					ttsManager.initQueue(ejerName);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity clears this task's back stack, so back from MainActivity6 does
				// not come back to this pause screen.
				finishAffinity();
			}
		}.start();

		// Funciones //

		ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView)findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				Pause_6.this.startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		ImageView cont = (ImageView)findViewById(R.id.continuar);
		cont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// This returns at once while the countdown is running.
				if (!isPaused) return;
				if(sharedPref.getBoolean("voz", true)) {
					Resources res = getResources();
					final String siguiente = res.getString(R.string.sn_weiter);
					ttsManager.initQueue(siguiente);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Time between the last tick and the pause is counted again. For example, a pause
				// at 27,950 ms after a tick at 28,000 ms resumes from 28,000.
				long millisUntilFinished = timeRemaining;  // Tiempo restante guardado en el último tick.

				if (countDownTimer != null) {
					// The old timer has usually cancelled itself on a tick already. Cancelling it
					// here also covers a pause that came before its next tick.
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// This still divides by the original duration, so the bar picks up at
							// the percentage where it stopped rather than refilling.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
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
    						final String ejerName = ejercicioName;
    						ttsManager.initQueue(ejerName);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();


			}
		});

		ImageView pausa = (ImageView)findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Pausing does not cancel the timer directly. The isPaused flag makes the next
				// tick do that, and timeRemaining keeps the value Continue needs.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					Resources res = getResources();
					final String pause = res.getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView left = (ImageView)findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					final String anterior = ejercicio0Name;
					ttsManager.initQueue(anterior);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// This uses finish rather than finishAffinity, so earlier activities in the task
				// stay on the stack. isCanceled stops the running timer at its next tick, which
				// happens before it can launch MainActivity6.
				finish();
			}
		});

		ImageView right = (ImageView)findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Skips the rest of the pause. It opens the same screen the countdown would, but
				// with finish instead of finishAffinity.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					final String siguiente1 = ejercicioName;
					ttsManager.initQueue(siguiente1);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen restarts only the GIF. isPaused keeps its value, so a paused
		// countdown stays stopped until Continue.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit confirmation instead of leaving, and pauses the countdown while the
		// dialog is open.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Creating an instance builds and shows the dialog at once. Callers do not keep the instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context){

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The cross, Continue or a tap outside only dismiss the dialog. isPaused stays true,
			// so the countdown waits for the Continue button on the screen.
			dialog.setCancelable(true);
			// A transparent window background lets the dialog layout's own shape show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCross = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCross.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Cancels the countdown so it cannot open MainActivity6 after the user leaves.
					// isPaused is already true from whoever opened the dialog.
					isCanceled = true;
					dialog.dismiss();
					// Ends this screen and returns to the plan screen for this workout.
					finish();
					startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	// admob
	private AdView mBottomBanner;

	/**
	 * Passed to addTestDevice when building each banner request.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private void setUpBottomBanner() {
		// The request is built and loaded once, from onCreate.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(request);
		// Both callbacks are empty, so loading or closing an ad does not change the screen.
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
		// The banner is assigned in onCreate; the null check covers a call before that.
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
		// Only the timer currently referenced is cancelled. Continue has already cancelled any
		// timer it replaced.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
