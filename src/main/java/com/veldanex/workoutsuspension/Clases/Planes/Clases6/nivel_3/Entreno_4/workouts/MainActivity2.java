/*
 * Runs one timed exercise inside a workout sequence. It shows the exercise name, a GIF and a
 * 20-second countdown with a progress bar, and it speaks cues or whistles when the "voz" and
 * "pito" preferences allow. The handlers and the timer share three fields: isPaused, isCanceled
 * and timeRemaining. Interrupting actions set a flag, the ticking CountDownTimer cancels itself
 * once it sees one, and Continue starts a new timer from timeRemaining. The left button goes to
 * Pause_2. The right button and the natural end of the countdown both go to Pause_3 and announce
 * the next exercise. The close dialog returns to the plan screen with an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
	/**
	 * ejercicioNext is the name spoken by the right button and at the end of the countdown.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	/**
	 * Exercise length in seconds and the base of the progress divisor. It must be set before the
	 * first tick and must not be zero.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by info, pause, left, right, share, close and back. Only Continue clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set on leaving the screen, so the stopped timer's onFinish does not move on a second time.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick. Continue restarts the countdown from this
	 * value.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	//Publicidad
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);
		ImageView btnInfo = findViewById(R.id.buttonInfoClases);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno4(MainActivity2.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z33);
		ejercicioDesc = getResources().getString(R.string.Desc_z33);
		ejercicioGif = "z33.gif";
		ejercicioVideo = "R4repvKqAmw";
		ejercicioNext = getResources().getString(R.string.z38);

		//Siguiente Imagen
		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_06);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			//Convert gif InputStream to Byte array
			byte[] bytes = IOUtils.toByteArray(inputStream);
			//Set resource byte[] to imageView
			gifImageView.setBytes(bytes);
			//Start animation
			gifImageView.startAnimation();
		} catch (IOException ex) {
			// the gif is optional, the workout continues without it
		}
		// Final copies that the anonymous info listener captures for the detail screen's extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		ImageView imageTool = findViewById(R.id.ejer2);
		imageTool.setImageResource(R.drawable.ic_tool_8);


		LinearLayout layoutInfoEjer = findViewById(R.id.info);
		layoutInfoEjer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Opening the detail screen freezes the countdown, and it stays paused on return
				// until Continue is pressed.
				isPaused = true;
				//Cargamos los parametros en este intent
				Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});
		//pitido
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		//Reanudar reloj
		(findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Continue does nothing while the countdown runs, so only one timer counts down.
				long time = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(time, 100) {
					public void onTick(long millisUntilFinished) {
						// The timer cancels itself on the next tick once a pause or cancel flag is
						// set, so a pause takes effect within about 100 ms and the last shown value
						// and timeRemaining stay as of the previous tick.
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress falls from 100 to 0. With duration 20 the divisor is 200,
							// so 15500 ms gives 77 while the text shows "15".
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						// Covers a pause or exit between the last tick and the finish, which would
						// otherwise still jump to Pause_3.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				//voz
				if (sharedPref.getBoolean("voz", true)){
					String sn_continuar = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, but clicks only arrive after
					// onCreate returns.
					ttsManager.initQueue(sn_continuar);
				}
			}
		});
		//Tiempo del ejercicio en segundos
		duration = Integer.parseInt("20")	;
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//Pausar reloj
		(findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				//voz
				if (sharedPref.getBoolean("voz", true)){
					String sn_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_pause);
				}
				// Only the flag changes here. The running timer cancels itself on its next tick.
				isPaused = true;
			}
		});
		//Click izquierdo
		(findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so the old timer neither updates views nor
				// triggers onCountdownFinish.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					//Leemos voz en Pausa
					String txt = getResources().getString(R.string.pausa);
					String aux = ejercicioName;
					String total = txt + aux;
					ttsManager.initQueue(total);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// The switch has no transition animation, and finish removes this screen from the
				// back stack.
				finish();
			}
		});
		//Click derecho
		(findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the left button, but it advances to Pause_3 and announces the next
				// exercise instead of the current one.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					//Leemos voz en Pausa
					String txt = getResources().getString(R.string.pausa);
					String aux = ejercicioNext;
					String total = txt + aux;
					ttsManager.initQueue(total);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//Cerrar rutina
		(findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exit dialog and pauses the exercise while it is shown.
				new MainActivity2.DialogCerrarRutina(MainActivity2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		//Compartir
		(findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains from the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		int DURATION = duration * 1000;
		// Full-length timer started on entry. Its logic matches the Continue timer and writes the
		// same shared fields.
		countDownTimer = new CountDownTimer(DURATION, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				if (isPaused || isCanceled) return;
				// A countdown that runs out unpaused moves on to Pause_3 by itself.
				onCountdownFinish();
			}
		}.start();
		//Anuncios inertisiales
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAd.isLoaded();
		// A new ad is loaded after each close, so a later show() has one available.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// Loading starts at once so an ad can be ready when the user exits.
		requestNewInterstitial();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible. It does not resume the timer.
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of leaving, and pauses the countdown.
		new MainActivity2.DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * End of the exercise: clear the bar, play the whistle and speak the next exercise if those
	 * preferences are on (both default to true), then move to Pause_3 and close this screen so it
	 * is not left on the back stack.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)){
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)){
			//Leemos voz en Pausa
			String txt = getResources().getString(R.string.pausa);
			String aux = ejercicioNext;
			String total = txt + aux;
			ttsManager.initQueue(total);
		}
		Intent intent = new Intent(MainActivity2.this, Pause_3.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	/**
	 * Publicidad
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private void setUpBottomBanner() {
		AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// The banner loads once on creation and then follows onResume, onPause and onDestroy.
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
	/**
	 * Called before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views or starting Pause_3 after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
	/*Dialogo de Cerrar rutina */
	private class DialogCerrarRutina {
		/**
		 * The constructor builds and shows the exit confirmation. Callers keep no reference to it.
		 */
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView BtnDialogCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button BtnDialogSalir = dialog.findViewById(R.id.buttonSalir);
			Button BtnDialogContinuar = dialog.findViewById(R.id.buttonContinuar);

			BtnDialogCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Dismissing leaves isPaused set, so Continue is needed to resume.
					dialog.dismiss();
				}
			});
			BtnDialogSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Starts the plan screen, shows the interstitial, then sets isCanceled so the
					// stopped timer cannot move on to Pause_3 before finish closes this screen.
					final Intent intent = new Intent(MainActivity2.this.getApplicationContext(), Clase6Nivel3Entreno4.class);
					startActivity(intent);
					mInterstitialAd.show();
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			BtnDialogContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only dismisses, and the countdown stays paused until Continue.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
