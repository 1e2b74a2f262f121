/*
 * Runs a 45-second rest countdown before the next exercise. It shows that exercise's title,
 * looping GIF and a link to its details, and when the count reaches zero it plays a whistle and
 * speaks the exercise name, each gated by a preference, then opens MainActivity6. Buttons don't
 * stop the timer themselves: they set isPaused or isCanceled, and the running CountDownTimer
 * cancels itself on its next tick, leaving timeRemaining at the last value it reported. The
 * continue button then builds a new timer from timeRemaining. The arrows jump to MainActivity5 or
 * MainActivity6, and the close button and back key open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest countdown screen between exercises, showing the next exercise (z49) and moving on to
 * MainActivity6 when the countdown ends.
 */
public class Pause_6 extends AppCompatActivity {
	/**
	 * Passed to addTestDevice when setUpBottomBanner builds the banner's AdRequest.
	 */
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	/**
	 * Rest length in seconds; both the timer total (duration * 1000 ms) and the progress divisor
	 * (duration * 10) come from it.
	 */
	private int duration;
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicio0Name;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Set by every button that interrupts or leaves the countdown; each running timer checks it on
	 * every tick and in onFinish, and only the continue button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving through the arrows or the dialog's exit button, so the old timer neither
	 * updates views nor navigates; the continue button resets it.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished written by a running onTick; the continue button starts its new
	 * timer from this value. It stays 0 until a tick has run.
	 */
	private long timeRemaining = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {


				gifImageView.stopAnimation();
				// Setting the flag before opening the dialog makes the running timer cancel itself
				// at its next tick; the count resumes only through the continue button.
				isPaused = true;

				new DialogInfoClases5Nivel1Entreno11(Pause_6.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z43);
		ejercicioName = getResources().getString(R.string.z49);
		ejercicioDesc = getResources().getString(R.string.Desc_z49);
		ejercicioGif = "z49.gif";
		ejercicioVideo = "P7nsub4t6AE";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		try
		{
			// The whole GIF asset is read into memory for GifImageView; if the asset can't be
			// opened, the screen carries on without an animation.
			byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(gifBytes);
			gifImageView.startAnimation();
		}
		catch (IOException ex){
		}

		// SRC_IN keeps the icon's shape and replaces its colours with colorRojo on the ejer6
		// indicator.
		ImageView ejer1 = findViewById(R.id.ejer6);
		ejer1.setImageResource(R.drawable.ic_ejercicios);
		ejer1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		// Final copies of the exercise fields, captured by the info listener below and sent as the
		// titulo, desc, gif and video extras.
		final  String titu = ejercicioName;
		final  String des = ejercicioDesc;
		final  String gifName = ejercicioGif;
		final  String videoId = ejercicioVideo;

		LinearLayout infoButton = findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",gifName);
				intent.putExtra("video",videoId);

				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView preparate = (TextView) findViewById(R.id.textPausa);
		preparate.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The rest length is parsed from a fixed string, so max below becomes 45000 ms.
		String dt = "45";
		duration = Integer.parseInt(dt);
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it fill from the opposite side, so the falling
		// progress value drains it in that direction.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// Initialised before the timer starts, since onFinish and several buttons queue speech
		// through it.
		ttsManager.init(this);

		// Computed in int and then widened to long: 45 * 1000 = 45000.
		long max = duration *1000;
		countDownTimer = new CountDownTimer(max, 100) {

			public void onTick(long millisUntilFinished) {

				if (isPaused || isCanceled){
					cancel();
				} else {
					// Integer division drops the fraction, so 44950 ms shows "44".
					textView.setText("" + millisUntilFinished / 1000);
					// Progress is ms left divided by duration * 10: 45000 / 450 = 100 at the
					// start, 22500 / 450 = 50 halfway, falling to 0.
					int progress = (int) (millisUntilFinished / ((long) duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
			    // A timer that was paused or canceled just before reaching zero must not play
			    // sounds or navigate.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				
				progressBar.setProgress(0);

				// finishAffinity closes this screen together with the activities below it that
				// share its affinity, so MainActivity6 starts with those cleared from the task.
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finishAffinity();

			}
		}.start();

		//Cerrar
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				new DialogCerrarRutina(Pause_6.this);

				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		//Compartir
		ImageView btnCompartir = findViewById(R.id.buttonShare);
		btnCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pressing continue while the countdown is running is ignored, so a second timer
				// never starts alongside the first.
				if (!isPaused) return;
				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Any previous timer is cancelled before the field is replaced, so only the new
				// one keeps counting.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Repeats the first timer's tick and finish logic but starts from timeRemaining;
				// progress still divides by the full duration, so resuming at 20000 ms shows 20000
				// / 450 = 44.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					public void onTick(long millisUntilFinished) {

						if (isPaused || isCanceled){
							cancel();
						} else {
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) (millisUntilFinished / ((long) duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if(sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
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

		ImageView pausaButton = findViewById(R.id.pausa);
		pausaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				// Only the flag changes here; the timer stops at its next tick, and timeRemaining
				// keeps the last value shown.
				isPaused = true;
				if(sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

			}
		});

		ImageView atras = findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				// isCanceled stops the running timer at its next tick, so its onFinish cannot also
				// launch MainActivity6 after this navigation.
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				// Going back speaks ejercicio0Name rather than the exercise shown here, then opens
				// MainActivity5 with no transition animation.
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finish();
			}
		});
		ImageView adelante = findViewById(R.id.right);
		adelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				// Stops the countdown so the timer's own onFinish does not open MainActivity6 a
				// second time.
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				// Skipping ahead uses finish() rather than finishAffinity(), so the activities
				// below this one stay in the task.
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
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back opens the exit dialog and pauses the countdown instead of leaving; dismissing the
		// dialog keeps it paused until continuar is pressed.
		new DialogCerrarRutina(this);

		gifImageView.stopAnimation();
		isPaused = true;

		//Prevent stopping activity when clicking back button
	}

	private void setUpBottomBanner() {

		// Built with the DEVICE_ID constant registered as a test device.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Load ad
		mBottomBanner.loadAd(request);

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
		// Cancelling here keeps the countdown from running on after the screen is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds and shows the exit dialog from its constructor; callers keep no reference to it. Only
	 * buttonSalir ends the routine, while the other two buttons just dismiss and leave the
	 * countdown paused, because every caller set isPaused first.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background leaves only the custom layout's own shape visible.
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

					// Set before finish() so any timer still scheduled cancels itself instead of
					// opening MainActivity6.
					isCanceled = true;

					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));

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
}
