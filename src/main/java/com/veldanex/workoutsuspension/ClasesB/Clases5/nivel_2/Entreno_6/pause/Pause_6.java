/*
 * Runs a 40-second rest screen that leads into MainActivity6, with the exercise GIF, title,
 * countdown number, progress bar and banner ad. A 100 ms CountDownTimer drives the number and the
 * bar and saves the time left in timeRemaining. If nothing stops it, its onFinish may whistle and
 * speak, opens MainActivity6 and clears the task. Buttons and dialogs set isPaused or isCanceled,
 * and the next tick cancels the timer. Continue restarts from timeRemaining, and the arrows jump
 * to MainActivity5 or MainActivity6, finishing only this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

	private TTSManager ttsManager = null;
	private boolean isPaused;
	private CountDownTimer countDownTimer;
	private ProgressBar progressBar;
	/**
	 * Rest length in seconds (40). It builds the first timer and divides every progress value, so
	 * the bar always measures against the full rest.
	 */
	private int duration;
	private TextView textView;
	private GifImageView gifView;

	private boolean isCanceled;
	/**
	 * Last millisecond count seen by a running tick; the Continue timer starts from it.
	 */
	private long timeRemaining;

	private SharedPreferences sharedPref;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //prueba
	private AdView mBottomBanner;

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	/**
	 * Starts neither paused nor cancelled, with nothing saved; onCreate then starts the countdown.
	 */
	public Pause_6() {
		isPaused = false;
		isCanceled = false;
		timeRemaining = 0L;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifView.stopAnimation();
				isPaused = true;

				// The info dialog opens with the countdown halted by isPaused on its next tick.
				DialogInfoClases5Nivel2Entreno6 dialogInfoClases5Nivel2Entreno6 = new DialogInfoClases5Nivel2Entreno6(Pause_6.this);
			}
		});

		ejercicio0Name = this.getResources().getString(R.string.trx_20);
		ejercicioName = this.getResources().getString(R.string.trx_11);
		ejercicioDesc = this.getResources().getString(R.string.trx_11);
		ejercicioGif = "trx_11.gif";
		ejercicioVideo = "Fk57kheTfgQ";

		TextView textoTitulo = (TextView) findViewById(R.id.titulo);
		textoTitulo.setText(ejercicioName);

		gifView = findViewById(R.id.gifImageView);

		// The asset is read whole into memory. If it cannot be opened the exception is dropped and
		// the view stays blank, while setup goes on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifView.setBytes(bytes);
			gifView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView imageEjer5 = findViewById(R.id.ejer6);
		imageEjer5.setImageResource(R.drawable.ic_ejercicios);
		int colorActiveTitle = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
		// SRC_IN paints the icon solid red, marking ejer6 among the exercise icons.
		imageEjer5.setColorFilter(colorActiveTitle, PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);

		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout buttonInfo = findViewById(R.id.info);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		this.setUpBottomBanner();

		TextView pause = findViewById(R.id.textPausa);
		pause.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

		duration = Integer.parseInt("40");
		progressBar = findViewById(R.id.progressBar);
		// Turned half a turn, so the filled part shrinks toward the opposite end as time runs out.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		//Voz
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 * 1000 = 40000 is computed as an int, then widened to long.
		long timerDuration = duration * 1000;

		countDownTimer = new CountDownTimer(timerDuration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing only sets a flag; this check cancels the timer from within its own tick.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Actualizamos el texto del CountDownTimer
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					//Actualizar barra de progreso
					int progress = (int) (millisUntilFinished / (duration * 10));
					// The divisor is duration * 10 = 400, giving the percentage left: 40000 ms
					// gives 100, 10000 gives 25. The text above truncates, so 9900 ms shows as 9.
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// A pause or cancel that arrives after the last tick keeps this screen from moving
				// on.
				if (isPaused || isCanceled) return;
				// A missing preference counts as true, so whistle and voice are on by default.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					final String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);

				Intent pause = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(pause);
				overridePendingTransition(0, 0);
				// Closes this screen and the ones below it in the task, so Back from MainActivity6
				// does not return here.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit dialog opens and the countdown halts. Dismissing the dialog does not
				// restart it; only Continue does.
				new DialogCerrarRutina(Pause_6.this);

				gifView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");

				Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
				startActivity(shareIntent);
			}
		});

		/*
			BOTONES
		 */

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					final String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifView.startAnimation();
				isPaused = false;
				// Both flags are cleared before the new timer starts, or its first tick would
				// cancel it immediately.
				isCanceled = false;

				// The old timer may still be scheduled if it has not ticked since the pause;
				// cancelling it keeps two from running.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					// Counts down from the saved remainder but still divides by the full 400, so a
					// pause at 15000 ms resumes the bar at 37, not 100.
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							// Actualizamos el texto del CountDownTimer
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							//Actualizar barra de progreso
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							final String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);

						Intent pause = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(pause);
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
				gifView.stopAnimation();
				// The timer runs until its next tick sees this flag. timeRemaining keeps the last
				// running value for Continue.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					final String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// isCanceled makes the pending timer cancel on its next tick, and its onFinish
				// will not open MainActivity6 over MainActivity5.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					final String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent pause = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(pause);
				overridePendingTransition(0, 0);
				// Only this screen is finished, unlike the timer's finishAffinity.
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Same flags as the left arrow, so the timer's onFinish cannot start a second
				// MainActivity6.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					final String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent pause = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(pause);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the GIF moves again even while the countdown
		// is halted.
		gifView.startAnimation();
	}

	protected void onStop() {
		super.onStop();
		gifView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Without super, Back opens the exit dialog and halts the countdown instead of closing the
		// screen.
		new DialogCerrarRutina(Pause_6.this);

		gifView.stopAnimation();
		isPaused = true;
	}

    /*
		BANNER
	 */

	private void setUpBottomBanner() {
		// addTestDevice(DEVICE_ID) makes that device receive test ads.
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
			// Stops the timer so no tick touches the views and no onFinish starts MainActivity6
			// after destruction.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/*
		CERRAS LA RUTINA PRÁCTICA
	 */

	private class DialogCerrarRutina {
		/**
		 * Building the dialog also shows it; callers do not keep the instance.
		 */
		private DialogCerrarRutina(Context activity) {
			final Dialog dialog = new Dialog(activity);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or a tap outside dismisses it like the cross, with the countdown still halted.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
				public void onClick(View view) {
					// Cancelling first keeps the pending timer from opening MainActivity6 after
					// the user leaves. finish() returns at once, so the start of
					// Clase5Nivel2Entreno6 still runs.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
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
}
