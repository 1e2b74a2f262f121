/*
 * Runs the rest period before one exercise of a routine. It shows a 40-second countdown with a
 * rotated progress bar, the exercise title, an animated GIF read from assets and a bottom ad
 * banner. onCreate wires every control and then starts a timer. Its ticks update the text and bar,
 * and its end whistles, speaks the exercise name and opens MainActivity12. All listeners and
 * timers share the flags isPaused and isCanceled and the field timeRemaining: a handler only sets
 * a flag, the running timer cancels itself on its next tick, and Continue builds a new timer from
 * the stored milliseconds.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

	private ProgressBar progressBar;
	/**
	 * Rest length in seconds, set to 40 in onCreate; it is also the base of the progress divisor,
	 * so it must stay nonzero.
	 */
	private int duration;
	private TextView textView;

	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Set by the info, detail, close, share and pause buttons and by Back; only Continue clears
	 * it, and every tick reads it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left (either arrow or the dialog's Salir); a tick that sees it
	 * cancels the timer and onFinish returns early.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; Continue starts its replacement timer
	 * from this value.
	 */
	private long timeRemaining = 0;

	private GifImageView gifImageView;
	private AdView mBottomBanner;

	/**
	 * Spoken only by the left arrow; ejercicioName is the title and is spoken at the natural end
	 * and by the right arrow.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	// Definimos el ID unico para el dispositivo android que utilizaremos para la publicidad
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses like the pause button but without a spoken cue; only the dialog's
				// constructor runs and the object is not kept.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel1Entreno15 dialogoRutinas = new DialogInfoClases5Nivel1Entreno15(Pause_12.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z74);
		ejercicioName = getResources().getString(R.string.z78);
		ejercicioDesc = getResources().getString(R.string.Desc_z78);
		// Asset file name, read just below and also handed to the detail screen.
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		try {
			// Reads the whole asset into memory; if it can't be read the exception is swallowed
			// and the screen runs without the animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		ImageView imageView = (ImageView) findViewById(R.id.ejer12);
		imageView.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
		imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		// Final copies so the anonymous listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout buttonInfoEjercicios = findViewById(R.id.info);
		buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The countdown stops on its next tick while the detail screen is open, and it
				// restarts only through Continue.
				isPaused = true;
				Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// The whistle switch "pito" and the voice switch "voz" are both read with default true, so
		// an unset switch counts as on.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String durationStr = "40";
		duration = Integer.parseInt(durationStr);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turns the bar half a turn, so as its value falls it empties from the opposite side.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		// Iniciamos el objeto ttsManager
		ttsManager = new TTSManager();
		// Set up before the timer starts, because onFinish and several buttons queue speech
		// through it.
		ttsManager.init(this);

		// Total 40 × 1000 = 40000 ms with a 100 ms step, so any flag change takes effect within
		// about one step.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					// Integer division floors the seconds: 39950 ms shows 39.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// For 40 s the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
					// anything under 400 ms gives 0; the value is the percentage of the rest still
					// left.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
			    // Skips the whistle, speech and navigation when the timer ends after a pause or
			    // after the screen was left.
			    if (isPaused || isCanceled) return;

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = ejercicioName;
					ttsManager.initQueue(textoVoz);
				}

				progressBar.setProgress(0);

				// The natural end uses finishAffinity, which finishes this activity and the ones
				// below it in the task that share its affinity; the arrows use only finish().
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing the dialog leaves isPaused set, so the countdown stays stopped until
				// the screen's Continue button is pressed.
				DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_12.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The pause keeps the countdown from running out while the share chooser is open.
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				shareIntent.putExtra(Intent.EXTRA_TEXT, link);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
		botonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button resumes from every pausing path (info, detail, share, close, Back,
				// pause), because each one sets isPaused.
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					String textoWeiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textoWeiter);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// This local shadows the field, so inside the new timer a bare timeRemaining would
				// name the local; the tick therefore writes the field through Pause_12.this.
				long timeRemaining = Pause_12.this.timeRemaining;

				if (countDownTimer != null) {
					// The old timer may already have cancelled itself on a paused tick; cancelling
					// again here makes sure two timers never run together.
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress still divides by the full duration, so the bar continues
							// from where it stopped: 18000 ms left gives 45.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							Pause_12.this.timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
					    if (isPaused || isCanceled) return;

						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String textVoz = ejercicioName;
							ttsManager.initQueue(textVoz);
						}

						progressBar.setProgress(0);

						// Same end-of-rest path as the first timer: whistle, speech, then
						// MainActivity12 with finishAffinity.
						Intent intent = new Intent(Pause_12.this, MainActivity12.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
		botonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag changes here; the timer cancels itself on its next tick, and
				// timeRemaining keeps the value that Continue resumes from.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textoPaused = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textoPaused);
				}
			}
		});

		ImageView flechaizquierda = (ImageView) findViewById(R.id.left);
		flechaizquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags makes the running timer cancel itself and keeps its onFinish
				// from opening MainActivity12 after this screen is gone.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textoNombreEj = ejercicio0Name;
					ttsManager.initQueue(textoNombreEj);
				}

				// Goes back to MainActivity11 after announcing ejercicio0Name; finish() closes
				// only this screen.
				Intent intent = new Intent(Pause_12.this, MainActivity11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView flechaderecha = (ImageView) findViewById(R.id.right);
		flechaderecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textoNombreEj = ejercicioName;
					ttsManager.initQueue(textoNombreEj);
				}

				// Skips the remaining rest and opens MainActivity12 at once, announcing the same
				// name as the natural end.
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible again, paired with the stop in onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Without a super call Back never closes the screen directly; instead it opens the close
		// dialog and pauses, just as the close button does.
		DialogCerrarRutina dialogo1 = new Pause_12.DialogCerrarRutina(Pause_12.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Both listener callbacks are empty, so loading or closing an ad triggers nothing here.
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLoaded() {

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
		// Cancelling here stops further ticks from touching the views of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Inner, non-static class, so its listeners can set isCanceled and call finish and
	 * startActivity on the enclosing activity; the constructor builds and shows the dialog in one
	 * go.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			// Creacion del cuadro de dialogo
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside or pressing Back dismisses it like the X button,
			// leaving isPaused set.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrarDialogo = (ImageView)dialog.findViewById(R.id.buttonCerrar);

			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			// Cerrar Dialogo
			buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Cerrar Rutina
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag goes up before finish(), so a timer still ticking until onDestroy
					// cancels itself instead of opening MainActivity12.
					isCanceled = true;
					dialog.dismiss();
					finish();
					// finish() only schedules the close, so starting the routine screen afterwards
					// still works from this activity.
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
				}
			});

			//Continuar Rutina
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses; the countdown stays stopped until the screen's own Continue
					// button clears isPaused.
					dialog.dismiss();
				}
			});

			// Mostrar Dialogo
			dialog.show();
		}
	}
}
