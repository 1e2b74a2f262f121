/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's name,
 * looping GIF and a link to its details while a bottom banner ad follows the activity lifecycle.
 * Each timer tick writes the whole seconds left and a progress value, and stores the milliseconds
 * left in timeRemaining. Pause, info, share, close and back only set isPaused, so the running
 * timer cancels itself on its next tick; Continue then builds a fresh timer from timeRemaining.
 * When a timer finishes unpaused, it optionally whistles and speaks the exercise name, then opens
 * MainActivity5. Previous and Next leave at once, and they set isCanceled so that no timer can
 * advance the screen afterwards.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, set once in onCreate; it also scales the progress value, so
	 * both timers use it.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that interrupts the countdown and cleared only by Continue; the timers
	 * check it on every tick and in onFinish.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is left through Previous, Next or the exit dialog, so that a timer still
	 * running cannot start MainActivity5 a second time.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that was not paused; Continue restarts from this
	 * value, so any time shorter than one tick interval is lost.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;

	//Ejercicio
	String ejercicioGif;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicio0Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pauses the same way the other controls do: the GIF stops now, and the timer
				// cancels itself on its next tick, within about 100 ms.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno10(Pause_5.this);
			}
		});

		//Ejercicio
		ejercicio0Name = getResources().getString(R.string.z01);
		ejercicioName = getResources().getString(R.string.z38);
		ejercicioDesc = getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
		ejercicioVideo = "8XToAM3I8YE";

		TextView title = findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole GIF asset into memory; if the read fails the view stays empty and
			// the countdown still runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejercicios = findViewById(R.id.ejer5);
		ejercicios.setImageResource(R.drawable.ic_ejercicios);
		ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		//Boton Info Video
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//Banner inferior
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//Preparate
		TextView prepare = findViewById(R.id.textPausa);
		prepare.setText(R.string.preparate);

		//Cogemos la informacion
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//Cronometro
		duration = Integer.parseInt("10");
		progressBar = findViewById(R.id.progressBar);
		// Turned 180 degrees, so a falling progress value shrinks the bar from the other end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		//Inicializamos TTS
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Ticks every 100 ms. Paused or cancelled ticks only stop the timer and keep timeRemaining
		// unchanged, so a resume picks up from the last tick that was shown.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					this.cancel();
				} else {
					// Integer division truncates the value, so 9950 ms shows as 9.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Divides the milliseconds left by duration times 10, which gives the
					// percentage of time left. With ten seconds the divisor is 100, so 10000 ms
					// gives 100 and 5000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				// Guards against a timer that reaches its end between a pause and the next tick,
				// and against one that outlives a Previous or Next jump.
				if (isPaused || isCanceled) return;
				// Both preferences default to true, so the whistle and the speech play unless they
				// are turned off.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
				progressBar.setProgress(0);
				Intent i = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finishAffinity, unlike the finish call used by Previous and Next, also closes
				// the activities below this one in the task.
				finishAffinity();
			}
		}.start();

		//Cerrar
		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog only pauses the countdown. Its Continue and close buttons just
				// dismiss it, so the countdown stays paused until the screen's own Continue button
				// is pressed.
				new Pause_5.DialogCerrarRutina(Pause_5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//compartir en rrss
		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Pauses before opening the chooser, so the countdown does not run out while the
				// user shares.
				isPaused = true;
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		//Continuar
		ImageView buttonContinue = findViewById(R.id.continuar);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only acts after a pause. Without this check, a second timer could start next to
				// one that is still running.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String sn_weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_weiter);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer has usually already cancelled itself on a paused tick; cancelling
				// it again makes sure only one timer drives the screen.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Mirrors the first timer, but it starts from timeRemaining. The progress still
				// divides by the full duration, so the bar resumes at the level where it stopped.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							this.cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						//Si termina, pasamos al siguiente ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
						progressBar.setProgress(0);
						Intent i = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		//Boton Pause
		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String sn_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_pause);
				}
			}
		});

		//Boton Previous
		ImageView previous = findViewById(R.id.left);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set before leaving, so the old timer is stopped on its next tick
				// and its onFinish does nothing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// Speaks the name of the previous exercise, not the one shown here, because
					// that is the screen being opened.
					String ejercicioName = ejercicio0Name;
					ttsManager.initQueue(ejercicioName);
				}
				Intent i = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Boton Next
		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skips the rest of the countdown and opens the same next screen that the timer
				// would open.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = Pause_5.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}
				Intent i = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF when the screen comes back into view, even if the countdown is paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	//No dejar volver
	@Override
	public void onBackPressed() {
		// Back never leaves the screen directly; it pauses and asks for confirmation through the
		// exit dialog.
		new Pause_5.DialogCerrarRutina(Pause_5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//DIALOG CERRAR RUTINA
	private class DialogCerrarRutina{
		private DialogCerrarRutina(Context context){
			final Dialog cerrar  = new Dialog(context);
			cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable lets a tap outside the dialog or the back key dismiss it, which
			// leaves the countdown paused, just as Continue does.
			cerrar.setCancelable(true);
			cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cerrarCuadro = cerrar.findViewById(R.id.buttonCerrar);
			Button bSalir = cerrar.findViewById(R.id.buttonSalir);
			Button bContinuar = cerrar.findViewById(R.id.buttonContinuar);

			//Boton cerrar el cuadro
			cerrarCuadro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cerrar.dismiss();
				}
			});

			//Boton salir
			bSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sets isCanceled before finishing, so that a timer still pending cannot start
					// MainActivity5 after the user chose to exit.
					isCanceled = true;
					cerrar.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(),Clase5Nivel3Entreno10.class));

				}
			});

			//Boton continuar
			bContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cerrar.dismiss();
				}
			});

			cerrar.show();
		}
	}

	//Banner inferior
	private void setUpBottomBanner(){
		// Builds the ad request with the DEVICE_ID constant registered as a test device.
		AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(request);
		// Both callbacks are empty, so load and close events have no effect on the screen.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	//Banner inferior
	@Override
	public void onResume() {
		super.onResume();
		// The null checks guard against the lifecycle calls running when the banner is unset.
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
		// Cancels the timer so that its onFinish cannot start another activity after this one is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null){
			mBottomBanner.destroy();
		}
	}
}
