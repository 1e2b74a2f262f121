/*
 * Runs the 55-second rest before exercise 8 of this routine. It shows that exercise's title, its
 * GIF from assets and a countdown, then opens MainActivity8 when the time is up. One countdown
 * updates the timer text and progress bar. The flags isPaused and isCanceled, set by the buttons,
 * make the next tick cancel it. timeRemaining keeps the last ticked value so continue can start a
 * new timer from that point. The left and right arrows go to MainActivity7 or MainActivity8 early,
 * and close or back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

	/**
	 * Name spoken when leaving through the left arrow.
	 */
	String ejercicio0Name;
	/**
	 * Title, description, asset file name and video id of the exercise after this rest; the title
	 * is also shown and spoken, and all four are sent to the detail screen.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;
	/**
	 * Registered as a test device in the banner ad request built by setUpBottomBanner.
	 */
	public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds; also scales remaining milliseconds to the progress bar.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Once true, the next tick cancels the running timer and onFinish returns without doing
	 * anything.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving via the arrows or the exit dialog so a pending tick or finish cannot act
	 * after navigation; only continue resets it.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick, the starting point when continue restarts; it
	 * is 0 until a first tick has run.
	 */
	private long timeRemaining = 0;
	
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		{
			// Pauses the countdown and GIF, then shows the routine info dialog for this activity.
			ImageView Info = findViewById(R.id.buttonInfoClases);
			Info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					DialogInfoClases6Nivel3Entreno12 dialogo = new DialogInfoClases6Nivel3Entreno12(Pause_8.this);
				}
			});
		}

		// EJERCIOS
		ejercicio0Name = getResources().getString(R.string.z102);
		ejercicioName = getResources().getString(R.string.z37);
		ejercicioDesc = getResources().getString(R.string.Desc_z37);
		ejercicioGif = "z37.gif";
		ejercicioVideo = "rOmAC7jScvU";
		// TITULO
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		// GIF
		gifImageView= findViewById(R.id.gifImageView);
		try {
			// Loads the full GIF asset into memory; an IOException is swallowed, leaving no
			// animation set but the rest of the screen working.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {}
		// PUNTOS
		ImageView ejer8 = findViewById(R.id.ejer8);
		ejer8.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN fills the icon's shape with colorRojo, highlighting position 8 in the row of
		// exercise dots.
		ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		// IMAGEN FEATURED
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		// ONCLICK INFO
		LinearLayout Info = findViewById(R.id.info);
		// Final local copies so the listener below captures these values.
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		// Pauses, then opens the detail screen with the title, description, GIF name and video id
		// as the "titulo", "desc", "gif" and "video" extras.
		Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(getApplicationContext(), DetailActivityClases.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String durationString;
		durationString = "55";
		// Parsed from the fixed string "55", so this rest always lasts 55 seconds.
		duration = Integer.parseInt(durationString);
		progressBar = findViewById(R.id.progressBar);
		// Turned 180 degrees so the bar empties toward the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// Iniciar voz
		ttsManager = new TTSManager();
		// TTS is created before the timer starts so its finish and the buttons can queue speech.
		ttsManager.init(this);

		// 55 × 1000 = 55000 ms.
		int totalTime = duration * 1000;
		// The field is still null on a fresh start, so this cancels nothing then.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Every 100 ms the display shows whole seconds rounded down (30999 ms shows 30) and
		// progress millis / (duration*10): 55000 / 550 = 100 at the start, 11000 / 550 = 20 with
		// 11 s left.
		countDownTimer = new CountDownTimer(totalTime, 100) {
			public void onTick(long millisUntilFinished) {
				// When paused or cancelled the tick leaves the display alone and stops the timer,
				// so timeRemaining holds the last shown time.
				if (!isPaused && !isCanceled) {
					textView.setText("" + (millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
				else cancel();
			}
			public void onFinish() {
				// A finish that arrives after pausing or leaving does nothing, so no sound plays
				// and no screen opens.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					String texto = ejercicioName;
					ttsManager.initQueue(texto);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(getApplicationContext(), MainActivity8.class);
				startActivity(intent);
				// 0, 0 disables the transition animation.
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the activities below it in the task that
				// share its affinity.
				finishAffinity();
			}
		}.start();

		ImageView buttonCerrar = findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the dialog and pauses; the flag stays set after the dialog closes, so the
			// countdown resumes only via continue.
			DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_8.this);
			gifImageView.stopAnimation();
			isPaused = true;
			}
		});

		ImageView buttonCompartir = findViewById(R.id.buttonShare);
		buttonCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses so the countdown cannot finish while the share chooser is in front.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)){
					String texto = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(texto);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Read before cancelling; the new timer starts from this value, e.g. 12300 ms left
				// resumes at 12300.
				long currentTime = timeRemaining;
				// Cancels the stopped timer so only the new one can call back.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(currentTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + (millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
						else cancel();
					}
					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String texto = ejercicioName;
    						ttsManager.initQueue(texto);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(getApplicationContext(), MainActivity8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Just sets the flag and stops the GIF; the timer cancels on its next tick with
				// timeRemaining at the last shown time.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)){
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting both flags first keeps the running timer's onFinish from also opening
				// MainActivity8.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					String texto = ejercicio0Name;
					ttsManager.initQueue(texto);
				}
				Intent intent = new Intent(getApplicationContext(), MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Only this activity closes here, unlike the timer's finishAffinity.
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends the rest early: like the timer finishing but without the whistle, closing
				// only this activity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					String texto = ejercicioName;
					ttsManager.initQueue(texto);
				}
				Intent intent = new Intent(getApplicationContext(), MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen is visible again; the countdown stays paused until
		// continue is pressed.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back shows the exit dialog and pauses rather than closing.
		DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit dialog in its constructor; being an inner class lets its buttons
	 * set isCanceled and start activities from this screen.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside touch dismisses it like the close button, with isPaused still
			// set.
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
					// isCanceled stops any pending tick and makes onFinish return, so leaving
					// cannot also open MainActivity8; then this screen finishes and
					// Clase6Nivel3Entreno12 opens.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno12.class));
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
	
    private void setUpBottomBanner() {
		// Builds the banner request with DEVICE_ID as a test device and starts loading it.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Empty callbacks: ad events change nothing on this screen.
		mBottomBanner.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
			}
			@Override
			public void onAdClosed() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the activity lifecycle on to the banner; the null check covers a banner that was
		// never found.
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
		// Cancelling here keeps the timer from calling back into a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
		mBottomBanner.destroy();
		}
	}

}
