/*
 * Runs one timed exercise screen of a workout sequence: a looping GIF, its title and a 35-second
 * countdown shown as seconds and a progress bar. A custom CountDownTimer drives the countdown, and
 * the shared isPaused and isCanceled flags control it. Pause, info, share, close and back set
 * isPaused, and each tick then cancels the timer while timeRemaining keeps the last remaining
 * time. The continue button starts a fresh timer from that value. When the countdown ends, or the
 * right arrow is pressed, the screen opens Pause_5; the left arrow opens Pause_4. Either way, this
 * activity finishes.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

	private ProgressBar progressBar;
	private TextView textView;

	private GifImageView gifImageView;
	private AdView mBottomBanner;


	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Set by every control that stops the countdown and cleared only by the continue button.
	 * Running timers read it on each tick and in onFinish.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks a countdown that must never resume or trigger navigation, as on leaving the screen
	 * through the arrows or the exit dialog. The continue button resets it.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran unpaused. It is the starting length of the
	 * timer the continue button creates.
	 */
	private long timeRemaining = 0;
	//Para Ejercicio
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
	/**
	 * Exercise length in seconds. It sets both the initial timer length and the divisor of the
	 * progress formula.
	 */
	private int duration;
	//PARA ADD
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		// Stopping the GIF and pausing happen before the info dialog opens, so the countdown stays
		// stopped until the continue button is pressed.
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true; // pausar la cuenta atrás
				//DIALOG
				new DialogInfoClases14(MainActivity4.this);
			}
		});


		//===========================================================
		//Ejercicos Lista
		ejercicioName = getResources().getString(R.string.trx_07);
		ejercicioDesc = getResources().getString(R.string.trx_07);
		ejercicioGif = "trx_07.gif";
		ejercicioVideo = "s-ImSgX1Fl4";
		ejercicioNext = getResources().getString(R.string.trx_17);

		// The shared layout has more exercise slots than this class uses, so slots ejer11 to
		// ejer15 are hidden.
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);


		//===========================================================
		//Cambio imagen
		ImageView imgEjer = (ImageView) findViewById(R.id.image);
		imgEjer.setImageResource(R.drawable.clases_b_10);
		//===========================================================
		//Con Textview Cambio titulo
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		//===========================================================
		//Ponemos el GIF animado
		gifImageView = findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
		// cannot be opened, the view is left without an animation and the screen still loads.
		try {
			InputStream gifInputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(gifInputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		//============================================================
		//Interfaz Ejer Sgt
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
		ejer4.setImageResource(R.drawable.ic_tool_8);
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.info);
		// The anonymous listener reads the final local copies made just above. The detail screen
		// receives title, description, GIF asset name and video id under the keys "titulo",
		// "desc", "gif" and "video".
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				//Detener el tiempo
				isPaused = true; // pausar la cuenta atrás
				Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		//============================================================
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Sets the exercise length to 35 seconds. The initial countdown below therefore runs 35000
		// ms.
		duration = Integer.parseInt("35");
		//============================================================
		//ADD
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//============================================================

		//Continuar
		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only while paused, so a tap during a running countdown cannot start a
				// second timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
				//Para empezar la cuenta
				isPaused = false;
				isCanceled = false;
				//================================
				long thetime = timeRemaining;
				// Cancels the stopped timer before replacing it, so only one timer at a time
				// writes to timeRemaining and the views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(thetime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Each tick checks the flags and cancels itself, so a pause takes effect at the next 100 ms
						// tick. The last shown second and timeRemaining are those of the tick before the pause.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps remaining time to a 0 to 100 scale. With duration 35 the
							// divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
							// gives 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						// A timer that was paused or canceled must not move on to the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference defaults to true, so speech plays unless the user has
				// turned it off.
				if (sharedPref.getBoolean("voz", true)) {
					Resources resources = getResources();
					String ejercicioContinu = resources.getString(R.string.sn_weiter);
					ttsManager.initQueue(ejercicioContinu);
				}
			}
		});
		//============================================================
		//Pausar
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					Resources resources = getResources();
					String ejercicioPauza = resources.getString(R.string.sn_pause);
					ttsManager.initQueue(ejercicioPauza);
				}
				// The timer is not cancelled here. The running timer sees the flag on its next
				// tick and cancels itself.
				isPaused = true; // pausar la cuenta atrás
			}
		});
		//============================================================
		//Clicks
		//Por izquierda
		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Para cancelar la cuenta atrás
				isPaused = true; // pausar la cuenta atrás
				// Setting isCanceled as well means the old timer's onFinish cannot also open the
				// next screen after this one has been left.
				isCanceled = true;
				//Tts
				if (sharedPref.getBoolean("voz", true)) {
					Resources resources = getResources();
					String ejercicioPausa = resources.getString(R.string.pausa);
					String ejercicioDesc = ejercicioName;
					ttsManager.initQueue(ejercicioPausa + ejercicioDesc);
				}
				//=============================================================
				Intent intent = new Intent(MainActivity4.this, Pause_4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//Por derecha
		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Para cancelar la cuenta atrás
				isPaused = true; // pausar la cuenta atrás
				isCanceled = true;
				//Tts
				if (sharedPref.getBoolean("voz", true)) {
					Resources resources = getResources();
					String ejercicioPausa = resources.getString(R.string.pausa);
					String ejercicioDesc = ejercicioNext;
					ttsManager.initQueue(ejercicioPausa + ejercicioDesc);
				}
				//=============================================================
				Intent intent = new Intent(MainActivity4.this, Pause_5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//============================================================
		//Botón cerrar
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The constructor builds and shows the dialog at once, so the object is not needed
				// afterwards.
				DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
				gifImageView.stopAnimation();
				isPaused = true; // pausar la cuenta atrás
			}
		});
		//============================================================


		ImageView botonShare = (ImageView) findViewById(R.id.buttonShare);
		botonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Para pausar
				gifImageView.stopAnimation();
				isPaused = true; // pausar la cuenta atrás
				//===============================
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				// Shares a plain-text store link through the system chooser. The countdown stays
				// paused when the user returns.
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		//============================================================
		//Timer
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turned 180 degrees, the bar drains from the other end as the progress value falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		//============================================================
		//TTS
		ttsManager = new TTSManager();
		ttsManager.init(this);
		//============================================================
		//Cuenta atrás inicial
		long millisInFuture = duration * 1000;
		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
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
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
		//============================================================
	}
	//==========================================================================
	//GIF INICIO
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the activity becomes visible again, matching the stop in
		// onStop. It does not resume the countdown.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	//GIF FIN
	//==========================================================================
    @Override
    public void onBackPressed() {
		// Back does not leave the screen directly. It pauses and asks through the exit dialog.
		DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
		gifImageView.stopAnimation();
		isPaused = true; // pausar la cuenta atrás
    }
    //==========================================================================
    //TIEMPO SIGUIENTE
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		// Whistle and speech are independent preferences. "pito" also defaults to true.
		if (sharedPref.getBoolean("pito", true))
			SoundPool.playWhistle(getApplicationContext());


		Resources resources = getResources();
		String ejercicioPausa = resources.getString(R.string.pausa);

		if (sharedPref.getBoolean("voz", true)) {
			String ejercicioDesc = ejercicioNext;
			ttsManager.initQueue(ejercicioPausa+ejercicioDesc);
		}
		// Reached only from an unpaused, uncanceled timer finish. It moves to the same pause
		// screen as the right arrow.
		Intent intent = new Intent(MainActivity4.this, Pause_5.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
    //==========================================================================
	private class DialogCerrarRutina {
		/**
		 * Close and continue in the dialog only dismiss it. isPaused stays true, so the user must
		 * still press the screen's continue button to resume the countdown.
		 */
		private DialogCerrarRutina(Context c) {

			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			// Reference Buttons
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


			//Buttons Atributes
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Detener el tiempo
					isCanceled = true;
					dialog.dismiss();
					// finishAffinity closes this activity and the activities below it in the task
					// before the class screen is opened as a fresh start.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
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
    //==========================================================================
	//Add
	private void setUpBottomBanner() {

		// The request marks DEVICE_ID as a test device. The listener callbacks below do nothing,
		// so ad load results have no effect on the screen.
		final AdRequest adRequest =
				new AdRequest.Builder()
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
    //==========================================================================
	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity's resume and pause calls so it can stop and restart its
		// work with the screen.
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}
    //==========================================================================
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}
    //==========================================================================
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops any remaining ticks after the activity is destroyed, including a
		// timer that was never paused.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}
    //==========================================================================
}
