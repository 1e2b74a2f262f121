/*
 * Runs a 55-second rest countdown before the next exercise of a suspension-training routine. It
 * shows that exercise's GIF, title and description, and can speak cues aloud or play a whistle.
 * The isPaused and isCanceled flags are shared by every button handler, by the back key and by the
 * timers, and they decide whether a running timer stops or moves on. When the countdown ends it
 * opens MainActivity6. The left and right arrows jump to MainActivity5 or MainActivity6. A banner
 * ad is shown at the bottom, and an interstitial ad is shown when the user quits the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

	/**
	 * Added as a test device to every AdRequest built by setUpBottomBanner and
	 * requestNewInterstitial.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds. It sets the timer's starting milliseconds and is the divisor
	 * that turns milliseconds into progress.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * ejercicio0Name is spoken when going back to MainActivity5. ejercicioName is spoken when
	 * moving on to MainActivity6.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	/**
	 * Every handler that interrupts the rest sets isPaused. Only the left and right arrows and the
	 * quit button also set isCanceled, so a timer that is still pending never starts another
	 * screen.
	 */
	private boolean isPaused = false, isCanceled = false;
	private CountDownTimer countDownTimer;
	/**
	 * Updated on each tick while running, so that "continuar" can start a new timer from the point
	 * where the old one stopped.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		//info Clases
		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the info dialog pauses the rest, and the user must tap "continuar" to
				// resume it.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno2(Pause_6.this);
			}
		});

		//nombre del ejercicio
		ejercicio0Name = getResources().getString(R.string.z38);
		ejercicioName = getResources().getString(R.string.z73);
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		ejercicioGif = "z73.gif";
		ejercicioVideo = "CfPpScpPQVc";

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		//imagen ejercicio
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// If the asset can't be read, the IOException is caught and the screen keeps going
			// without an animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		//iconos del menu
		ImageView[] iconos =  {
				(ImageView) findViewById(R.id.ejer6)
		};
		for (ImageView item : iconos) {
			item.setImageResource(R.drawable.ic_ejercicios);
			item.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		}

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

		//cuadro descrpcion del ejercicio
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Pause_6.this, DetailActivityClases.class);

				i.putExtra("titulo", title);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

		//ocultar progreso de las rutinas
		findViewById(R.id.ejer11).setVisibility(View.GONE);
		findViewById(R.id.ejer12).setVisibility(View.GONE);
		findViewById(R.id.ejer13).setVisibility(View.GONE);
		findViewById(R.id.ejer14).setVisibility(View.GONE);
		findViewById(R.id.ejer15).setVisibility(View.GONE);

		//banner de publicidad (abajo)
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

		//texto
		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

		//temporizador y tts
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("55");
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The bar is rotated 180 degrees on screen while its value counts down.
		progressBar.setRotation(180);
		textView = (TextView)findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The timer gets its total as duration * 1000, which is 55 000 ms here, and ticks every
		// 100 ms.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				// A pause doesn't stop the timer directly: on the next tick the timer sees the
				// flag and cancels itself, leaving timeRemaining at its last running value.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Milliseconds divided by duration * 10 give a percentage. For example, 55 000
					// / 550 = 100 at the start, and 27 500 / 550 = 50 halfway through.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
			    // Guards against a timer that finishes after the user has paused or navigated
			    // away, which would otherwise open a second screen.
			    if (isPaused || isCanceled) return;

				// The whistle and voice preferences are both on when they have never been set.
				if(sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}

				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);

				Intent siguiente = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(siguiente);
				overridePendingTransition(0,0);
				// finishAffinity closes this screen and the related ones below it in the task, so
				// the exercise screen begins without the rest screens behind it.
				finishAffinity();
			}
		}.start();

		//cerrar rutina o entrenamiento
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//compartir app
		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		//seguir con el timpo
		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing unless the rest is paused, so a second running timer is never
				// started.
				if (!isPaused) return;

				if(sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.sn_weiter);

					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled before it is replaced, because it may not have ticked
				// since the pause was set.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Resumes from timeRemaining. For example, a pause at 30 400 ms remaining starts a
				// new 30 400 ms timer, whose progress then continues from 55 (30 400 / 550).
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration, so the bar carries on from where
							// it stopped instead of starting over at 100.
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
    						String text = ejercicioName;
    						ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);

						Intent mainActivity = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(mainActivity);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();

			}
		});

		//poner en pausa
		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pauses the same way as the other handlers. Resuming happens only through the
				// "continuar" button.
				gifImageView.stopAnimation();
				isPaused = true;

				if(sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
			}
		});

		// atras
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags stops the running timer on its next tick and makes any
				// pending onFinish return early, so it can't open MainActivity6 as well.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent siguiente = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(siguiente);
				overridePendingTransition(0,0);
				// Unlike a natural finish, this calls plain finish, so only this screen is closed.
				finish();
			}
		});
		// adelante
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent siguiente = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(siguiente);
				overridePendingTransition(0,0);
				finish();
			}
		});

		//publicidad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();
		//request new ad immediately after ad close
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// The first interstitial is loaded as soon as the screen is created, ahead of any quit
		// action.
		requestNewInterstitial();
	}

	//gif
	@Override
	protected void onStart() {
		super.onStart();
		// The animation follows the screen's visibility. The countdown does not: only the flags
		// stop it.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}


	//funcion de atras (cuadro de dialogo cerrar rutina o entrenamiento)
	@Override
	public void onBackPressed() {

		// The back key opens the quit dialog instead of leaving, and pauses the rest.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;

	}


	/**
	 * Builds and shows the quit dialog as soon as it is constructed. The closing icon and
	 * "continuar" only dismiss it, so the rest stays paused until the user taps "continuar" on the
	 * screen.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialogCerrar = new Dialog(context);
			dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside the dialog dismisses it as well, again leaving the rest paused.
			dialogCerrar.setCancelable(true);
			dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


			dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogCerrar.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialogCerrar.dismiss();
					// Closes the routine's screens, goes back to the workout's overview, shows the
					// interstitial and marks the timer as cancelled so it can't go on to the next
					// exercise.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
					mInterstitialAd.show();
                    isCanceled = true;

				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogCerrar.dismiss();
				}
			});

			dialogCerrar.show();

		}
	}

	//funciones del banner
    private void setUpBottomBanner() {
		// Both ad requests are built the same way, each with the test device attached.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing the banner have no effect on
        // the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Keeps the banner's state in step with the activity's lifecycle.
     */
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
        // Cancels whichever timer is current, the first one or the last one started by
        // "continuar", so that it can't fire after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //publicidad
	private void requestNewInterstitial() {
		// Called once from onCreate and again after each interstitial is closed.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
