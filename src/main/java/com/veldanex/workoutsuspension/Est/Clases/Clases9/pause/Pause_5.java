/*
 * Shows a 30-second "get ready" pause before the next exercise of a workout class. The screen
 * shows that exercise's title, its animated GIF and machine picture, a countdown with a progress
 * bar, and a bottom ad banner. onCreate wires everything. A countdown timer updates the number and
 * bar on each tick; when it reaches zero it optionally whistles and speaks the next exercise's
 * name, then opens MainActivity5 and calls finishAffinity. The flags isPaused and isCanceled are
 * shared by the buttons, both timers and the exit dialog: setting either makes the running timer
 * cancel itself on its next tick, and the continue arrow starts a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
	/**
	 * Passed to the ad request builder in setUpBottomBanner as the test device id.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private GifImageView gifImageView;
	//publicidad banner
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Pause length in seconds, set to 30 in onCreate; every onTick also divides by it to get the
	 * progress percentage.
	 */
	private int duration;
	/**
	 * Set by pause, info, share, close and back; only the continue arrow clears it, and while it
	 * is true onFinish returns without navigating.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving through the arrows or the exit dialog, so a timer still alive does no
	 * further ticks or navigation.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; the continue arrow resumes the countdown
	 * from this value.
	 */
	private long timeRemaining = 0;

	//clase ejercicio
	private SharedPreferences sharedPref;
	/**
	 * Indicators for exercises 8 to 15, all hidden on this screen.
	 */
	ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

	/**
	 * Data of the exercise that follows this pause: sent to the detail screen and spoken when the
	 * countdown ends or the right arrow is used.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	/**
	 * Name spoken when the left arrow goes back to MainActivity4.
	 */
	String ejercicio0Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicio0Name = getResources().getString(R.string.est_64);

		ejercicioName = getResources().getString(R.string.est_61);
		ejercicioDesc = getResources().getString(R.string.Desc_est_61);
		ejercicioGif = "est_61.gif";
		ejercicioVideo = "R4repvKqAmw";

		//grupos de ejercicios
		ejer8 = (ImageView) findViewById(R.id.ejer8);//borde invisible seleccionado
		ejer8.setVisibility(View.GONE);
		ejer9 = (ImageView) findViewById(R.id.ejer9);//borde invisible seleccionado
		ejer9.setVisibility(View.GONE);
		ejer10 = (ImageView) findViewById(R.id.ejer10);//borde invisible seleccionado
		ejer10.setVisibility(View.GONE);
		ejer11 = (ImageView) findViewById(R.id.ejer11);//borde invisible seleccionado
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);//borde invisible seleccionado
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);//borde invisible seleccionado
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);//borde invisible seleccionado
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);//borde invisible seleccionado
		ejer15.setVisibility(View.GONE);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the GIF asset cannot be opened or read, the IOException is swallowed and the view
		// stays empty while the rest of the screen still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {

		}
		//ejercicio determinado
		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);//borde rojo seleccionado
		ejer5.setImageResource(R.drawable.ic_ejercicios);
		// Marks exercise 5 as the current one by tinting its icon red.
		ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView dibujo = (ImageView) findViewById(R.id.image);//maquina
		dibujo.setImageResource(R.drawable.est_clases_09);

		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		//abrir activity explicacion ejercicio
		LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
		informacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the detail screen pauses the countdown; on return it stays paused until
				// the continue arrow is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//anuncio banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView pausa = (TextView) findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		// Read later for the "pito" (whistle) and "voz" (voice) switches, both treated as on when
		// unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String tiempo = "30";
		duration = Integer.parseInt(tiempo);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar is drawn reversed as its value falls toward 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Seconds to milliseconds: 30 becomes 30000.
		long duracion = duration * 1000;
		countDownTimer = new CountDownTimer(duracion, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing is noticed here rather than in the buttons: the next tick cancels this
				// timer, leaving timeRemaining at the last unpaused value.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Integer division truncates, so 29999 ms shows 29.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// duration*10 maps milliseconds to 0-100 of the full pause: with duration 30,
					// 30000 / 300 = 100 and 15000 / 300 = 50.
					int progressPercentage = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressPercentage);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// A paused or skipped countdown must not whistle, speak or open the next screen.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				Pause_5.this.overridePendingTransition(0, 0);
				// Closes this activity and the ones below it in the task that share its affinity,
				// so only the next exercise screen remains.
				finishAffinity();

			}
		}.start();

		//botones
		ImageView butonClose = (ImageView) findViewById(R.id.buttonClose);
		butonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit confirmation and pauses; the dialog itself never clears isPaused.
				new DialogCerrarRutina(Pause_5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView butonShare = (ImageView) findViewById(R.id.buttonShare);
		butonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sharing also pauses the countdown before the chooser opens.
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		ImageView butonFlecha = (ImageView) findViewById(R.id.continuar);
		butonFlecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Continue does nothing while the countdown runs, so only one timer counts down.
				long duracion2 = timeRemaining;
				if (countDownTimer != null) {
					// Drops the old timer object before replacing the reference, so onDestroy
					// cancels the current one.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(duracion2, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration, so the bar stays on the same
							// 0-100 scale as before the pause.
							int progressPercentage = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressPercentage);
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
						Intent intent = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(intent);
						Pause_5.this.overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only stops the GIF and sets the flag; the timer stops on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		//mover botones izquierda / derecha
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set first so the running timer cannot also open MainActivity5
				// after this navigation.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(intent);
				Pause_5.this.overridePendingTransition(0, 0);
				finish();

			}
		});
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping ahead goes to the same screen the countdown would open, but calls
				// finish() instead of finishAffinity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				Pause_5.this.overridePendingTransition(0, 0);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts whenever the activity becomes visible and stops in onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back acts like the close button: it asks for confirmation instead of leaving.
		new DialogCerrarRutina(Pause_5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit dialog entirely in its constructor, so creating an instance is how
	 * callers show it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so dismissing it by back or outside touch leaves the countdown paused,
			// like the close and continue buttons.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled is set before leaving so the paused timer can never navigate
					// afterward.
					isCanceled = true;
					dialog.dismiss();
					finish();
					Intent intent = new Intent((getApplicationContext()), Clase9Activity.class);
					startActivity(intent);

				}
			});

			// Only dismisses; the countdown resumes only through the continue arrow.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	//banner
	private void setUpBottomBanner() {
		// Builds the banner request with DEVICE_ID registered as a test device, then loads it; the
		// listener callbacks do nothing.
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// El usuario regresa a la app
			}

			@Override
			public void onAdLoaded() {
				// Ad loaded.
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Banner is paused and resumed with the activity lifecycle; the null checks cover calls
		// before onCreate has assigned it.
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
		// Cancels whichever timer is current so it stops when the activity is destroyed, then
		// releases the banner.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
