/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise title, an animated
 * GIF read from assets and a countdown with a progress bar, and it hosts a bottom ad banner. The
 * isPaused and isCanceled flags are shared between the button listeners and the CountDownTimer
 * callbacks; the pause, info, share and close actions only set flags, and the running timer
 * cancels itself on its next tick. Resuming builds a new timer from timeRemaining, which the last
 * tick recorded. Finishing the countdown, or pressing the right button, moves on to Pause_3. The
 * left button moves to Pause_2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

	/**
	 * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private GifImageView gifImageView;

	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private TextView textView;
	private AdView mBottomBanner;

	/**
	 * Created near the end of onCreate, after the listeners that use it are registered; those
	 * listeners only reach it on a click, once onCreate has returned.
	 */
	private TTSManager ttsManager = null;

	/**
	 * Set by every action that leaves or covers the screen; a timer tick that sees it cancels that
	 * timer, and the continue button only acts while it is true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Unlike isPaused, this also stops onFinish from advancing to the next screen when the
	 * activity is being left by navigation or exit.
	 */
	private boolean isCanceled = false;
	private int duration;
	/**
	 * Milliseconds left at the last tick; it starts at 0 and is written only by onTick, so it is
	 * the start value for the timer built on resume.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The info dialog is constructed with this activity; pausing here freezes the
				// countdown on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel2Entreno3 dlginfo = new DialogInfoClases6Nivel2Entreno3(MainActivity2.this);

			}
		});

		// Establecemos los strings.
		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		// The GIF is loaded by this asset file name, and the name is also passed to the detail
		// screen.
		ejercicioGif = "z15.gif" ;
		ejercicioVideo ="SzlE8B9SV6U";
		ejercicioNext = getResources().getString(R.string.z78);

		// Establecemos la imagen principal
		ImageView imagenPrincipal = (ImageView) findViewById(R.id.image);
		imagenPrincipal.setImageResource(R.drawable.clases_06);

		// Establecemos el titulo
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		// Establecemos el Gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is swallowed and the GIF view stays empty;
		// the countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Leemos los datos
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif ;
		final String video = ejercicioVideo ;

		// Establecemos la imagen del ejercicio
		ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_tool_8);

		// Establecemos el OnClickListener para el boton de informacion.
		LinearLayout buttonInfo1 = (LinearLayout) findViewById(R.id.info);
		buttonInfo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				// Lanzamos la actividad para mostrar los detalles.
				Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);


				startActivity(intent);

			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The exercise length in seconds; the timer and the progress formula both scale from it.
		duration = Integer.parseInt("20");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		// ImageView boton continuar
		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored unless paused, so a double tap cannot start a second timer alongside a
				// running one.
				if (!isPaused) return;
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;
				// The old timer has usually cancelled itself already through its onTick check;
				// cancelling again makes sure only one timer drives the views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Temporizador con la cuenta atras
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Gives a percentage of the full duration: with duration 20 the
							// divisor is 200, so 20000 ms shows 100 and 10000 ms shows 50.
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
				// The "voz" preference, true by default, controls every spoken cue on this screen.
				if (sharedPref.getBoolean("voz", true)) {
					String sn_continuar = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_continuar);
				}

			}
		});

		// Establecer el OnClickListener para el boton de pausa
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}
		});

		// Establecemos el OnClickListener para el boton de retroceder.
		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Setting both flags makes the running timer cancel on its next tick without
				// calling onCountdownFinish, because this activity finishes.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String sn_pausa = getResources().getString(R.string.pausa);
					String sn_proximo = ejercicioName;
					// The spoken text joins the pause phrase with the current exercise name, while
					// the right button and onCountdownFinish use ejercicioNext.
					ttsManager.initQueue(sn_pausa + sn_proximo);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Establecemos el OnClickListener para el boton de siguiente.
		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String sn_pausa = getResources().getString(R.string.pausa);
					String sn_proximo = ejercicioNext;
					ttsManager.initQueue(sn_pausa + sn_proximo);
				}
				Intent intent = new Intent(MainActivity2.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Establecemos el OnClickListener para el boton de cerrar la rutina.
		ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
		buttonclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog builds and shows itself in its constructor; the countdown stays
				// paused after Cerrar or Continuar, until the continue button is pressed.
				DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity2.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// OnclickListener para compartir la rutina

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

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

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar is rotated half a turn, so its fill shrinks from the opposite side as the
		// progress value falls toward 0.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(MainActivity2.this);


		// Establecemos el temporizador
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
				// A timer cancelled by a flag may still reach onFinish, and this guard keeps that
				// from advancing the routine.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		gifImageView.startAnimation();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		gifImageView.stopAnimation();
	}

	// Dialogo cuando se pulsa la tecla de retroceso
	@Override
	public void onBackPressed() {

		// Back does not call super, so the activity stays open behind the exit dialog, and the
		// countdown is paused.
		DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity2.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}


	/**
	 * Wraps a one-off dialog: the constructor inflates the layout, wires the three buttons and
	 * shows it, and the instance itself keeps no state.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialogo = new Dialog(context);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setCancelable(true);
			dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogo.dismiss();


				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting isCanceled first stops any timer still running from opening Pause_3
					// after the task is cleared.
					isCanceled = true;
					dialogo.dismiss();
					// Every activity in this task is closed, and then the routine's overview
					// screen is started fresh.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogo.dismiss();
				}
			});

			dialogo.show();
		}
	}

	/**
	 * Called only from an uncancelled timer's onFinish. It empties the bar, plays the whistle when
	 * the "pito" preference is true by default, announces the next exercise, then replaces this
	 * screen with Pause_3 without a transition animation.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String sn_pausa = getResources().getString(R.string.pausa);
			String sn_proximo = ejercicioNext;
			ttsManager.initQueue(sn_pausa + sn_proximo);
		}
		Intent intent = new Intent(this, Pause_3.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Loads one banner ad when the screen is created; the listener callbacks are left empty.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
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
		// The null checks guard against lifecycle calls that come before onCreate has assigned the
		// banner.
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
		// Cancels only the timer currently referenced, so no tick touches the views of a destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}

		}

}
