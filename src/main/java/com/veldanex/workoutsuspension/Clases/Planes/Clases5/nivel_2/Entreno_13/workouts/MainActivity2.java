/*
 * Runs one timed exercise. It shows the exercise title, an animated GIF read from the assets, and
 * a 40-second countdown that updates a text label and a progress bar every 100 ms. The button
 * handlers and both timer instances share two flags, isPaused and isCanceled. Setting either flag
 * makes the running timer cancel itself on its next tick and stops onFinish from moving on. The
 * continue button builds a new timer from timeRemaining, which is the last value stored by onTick.
 * When the countdown ends, or an arrow is pressed, spoken text is queued if the "voz" preference
 * is on, and another activity opens before this one finishes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
	//los id de los ejercicios
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	/**
	 * Text and asset values for the current exercise, set once in onCreate and read by the detail
	 * screen, the GIF loader and the spoken announcements.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	//cargar gif
	private GifImageView gifImageView;
	//para el countdown
	private ProgressBar progressBar;
	private TextView textView;
	//para el tts
	private TTSManager ttsManager = null;
	/**
	 * True while the workout is stopped by pause, a dialog, the detail screen or share; the
	 * timer's onTick checks it and cancels itself.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen; like isPaused it stops the timer, and it also keeps onFinish
	 * from opening the next screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick, which the continue button uses as the length of its new
	 * timer; it stays 0 until onTick first runs.
	 */
	private long timeRemaining = 0;
	//ajustes
	private SharedPreferences sharedPref;
	/**
	 * Exercise length in seconds, also used to scale the remaining time into a progress value.
	 */
	private int duration;
	//Admob
	private AdView mBottomBanner;
	//Device ID
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		//Fijar en posición vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView (R.layout.activity_clase_ejercicio);
		/** buttonInfoClases */
		ImageView buttonInfoClases = findViewById (R.id.buttonInfoClases);
		// Opening the info dialog freezes the GIF and the countdown, and nothing in this handler
		// restarts them, so the continue button is needed afterwards.
		buttonInfoClases.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				gifImageView.stopAnimation ();
				isPaused = true;
				new DialogInfoClases5Nivel2Entreno13 (MainActivity2.this);
			}
		});
		
		//los nombres
		ejercicioName = getResources ().getString (R.string.z15);
		ejercicioDesc = getResources ().getString (R.string.Desc_z15);
		ejercicioGif = "z15.gif";
		ejercicioVideo = "SzlE8B9SV6U";
		ejercicioNext = getResources ().getString (R.string.z23);
		
		
		//los id de los ejercicios
		ejer11 = find (R.id.ejer11);
		ejer12 = find (R.id.ejer12);
		ejer13 = find (R.id.ejer13);
		ejer14 = find (R.id.ejer14);
		ejer15 = find (R.id.ejer15);
		//ocultarlos
		ejer11.setVisibility (View.GONE);
		ejer12.setVisibility (View.GONE);
		ejer13.setVisibility (View.GONE);
		ejer14.setVisibility (View.GONE);
		ejer15.setVisibility (View.GONE);
		
		
		//cargar imagen
		ImageView image = find (R.id.image);
		image.setImageResource (R.drawable.clases_05);
		//cargar titulo
		TextView titulo = find (R.id.titulo);
		titulo.setText (ejercicioName);
		
		//cargar gif
		gifImageView = find (R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed, no GIF bytes are set and
		// startAnimation is skipped.
		try {
			InputStream inputStream = getAssets ().open (ejercicioGif);
			byte[] bytes = IOUtils.toByteArray (inputStream);
			gifImageView.setBytes (bytes);
			gifImageView.startAnimation ();
		} catch (IOException ignored) {}
		
		//pasar más datos para el detalle
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		
		//ejercicios
		ImageView ejer2 = find (R.id.ejer2);
		ejer2.setImageResource (R.drawable.ic_tool_8);
		
		/**Abrir detail_activity_clases**/
		LinearLayout info = find (R.id.info);
		// The detail activity receives the title, description, GIF asset name and video id under
		// these four keys; the countdown stays paused when the user comes back.
		info.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				//detener gif
				gifImageView.stopAnimation ();
				isPaused = true;
				//pasar datos
				Intent i = new Intent (MainActivity2.this, DetailActivityClases.class);
				i.putExtra ("titulo", titu);
				i.putExtra ("desc", des);
				i.putExtra ("gif", g);
				i.putExtra ("video", v);
				startActivity (i);
			}
		});
		
		//settings
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The length is fixed at 40 seconds here; the preferences object is read only for the
		// "voz" and "pito" switches.
		String dura = "40";
		
		
		duration = Integer.parseInt (dura);

		
		/**admob*/
		mBottomBanner = find(R.id.av_bottom_banner);
		setUpBottomBanner();
		/***********btn_continuar*******/
		ImageView btn_continuar = find (R.id.continuar);
		btn_continuar.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				gifImageView.startAnimation ();
				isPaused = false;
				isCanceled = false;
				// Example: pausing with 23,400 ms left makes the new timer run 23,400 ms, not the
				// full 40 s.
				long millisInFuture = timeRemaining; // Continue from the remaining time
				// The old timer is cancelled first so two timers never update the same views at
				// once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer (millisInFuture, 100) {
					public void onTick(long millisUntilFinished) {
						// A pause is only noticed at a tick, so up to 100 ms can pass before the
						// timer actually stops.
						if (isPaused || isCanceled) {
							// The countdown is paused or canceled, pause the timer by canceling it
							cancel();
						} else {
							// Update the TextView and ProgressBar as necessary
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}
					public void onFinish() {
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				// ttsManager, textView and progressBar are assigned later in onCreate, but click
				// handlers only run after onCreate returns, so they are set by then.
				if (sharedPref.getBoolean("voz",true)){
					String texto = getResources ().getString (R.string.sn_weiter);
					ttsManager.initQueue (texto);
				}
			}
		});
		/***********btn_pause*****/
		ImageView btn_pause = find (R.id.pausa);
		btn_pause.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; the timer keeps its last timeRemaining and cancels
				// itself at its next tick.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)){
					String texto = getResources ().getString (R.string.sn_pause);
					ttsManager.initQueue (texto);
				}
				isPaused = true;
			}
		});
		/***********btn_left*******/
		ImageView btn_left = find (R.id.left);
		btn_left.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving so the running timer cancels itself and its
				// onFinish does nothing once this activity has finished.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)){
					String texto = getResources ().getString (R.string.pausa);
					// The left arrow announces the current exercise name after the "pausa" text,
					// while the right arrow and the end of the countdown announce the next one.
					texto += ejercicioName;
					ttsManager.initQueue (texto);
				}
				Intent ejercicios_detalle = new Intent (MainActivity2.this, Pause_2.class);
				startActivity (ejercicios_detalle);
				// Passing 0 for both animations makes the switch to the next screen instant.
				overridePendingTransition(0,0);
				finish();
			}
		});
		/***********btn_right*****/
		ImageView btn_right = find (R.id.right);
		btn_right.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)){
					String texto = getResources ().getString (R.string.pausa);
					texto += ejercicioNext;
					ttsManager.initQueue (texto);
				}
				Intent ejercicios_detalle = new Intent (MainActivity2.this, Pause_3.class);
				startActivity (ejercicios_detalle);
				overridePendingTransition(0,0);
				finish();
			}
		});
		/*******button_close*****/
		ImageView buttonClose = find (R.id.buttonClose);
		buttonClose.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				new MainActivity2.DialogCerrarRutina (MainActivity2.this);
				// The close button behaves like back: it asks through the dialog and pauses the
				// workout meanwhile.
				gifImageView.stopAnimation ();
				isPaused = true;
			}
		});
		/*******ButtonShare*****/
		ImageView btnShare = find (R.id.buttonShare);
		btnShare.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				gifImageView.stopAnimation ();
				isPaused = true;
				// Shares a plain-text store link through the system chooser; the countdown stays
				// paused afterwards.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity (Intent.createChooser(sharingIntent, "Share with"));
			}
		});
		
		
		/**Creamos nuestro countdowntimer**/
		progressBar = (ProgressBar) findViewById (R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite side as the remaining
		// time falls.
		progressBar.setRotation (180);
		textView = (TextView) findViewById (R.id.timer);
		
		// The TTS manager must exist before any handler or onCountdownFinish queues speech.
		ttsManager = new TTSManager ();
		ttsManager.init (this);
		
		// 40 s × 1000 gives 40,000 ms, counted down in 100 ms ticks.
		long millisInFuture = duration * 1000;
		countDownTimer = new CountDownTimer (millisInFuture, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					// The countdown is paused or canceled, pause the timer by canceling it
					cancel();
				} else {
					// Update the TextView and ProgressBar as necessary
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000 ms gives
					// 50 and the value falls toward 0 as time runs out.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}
			public void onFinish() {
				// A pause that lands after the last tick still blocks the move to the next screen.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
		
		
		
	}
	
	@Override
	protected void onStart () {
		super.onStart ();
		// Restarts the GIF whenever the screen becomes visible again, for example after the detail
		// screen; isPaused is not reset, so the countdown stays stopped.
		gifImageView.startAnimation ();
	}
	
	@Override
	protected void onStop () {
		super.onStop ();
		gifImageView.stopAnimation ();
	}
	@Override
	public void onBackPressed () {
		// Back does not leave directly; it opens the close dialog and pauses the workout
		// meanwhile.
		new MainActivity2.DialogCerrarRutina (MainActivity2.this);
		gifImageView.stopAnimation ();
		isPaused = true;
	}
	/**
	 * Generic wrapper so the result can be assigned to any View subtype without a cast.
	 */
	private <T extends View> T find (int id) {
		return findViewById (id);
	}
	private void onCountdownFinish() {
		// Sets the bar to its end state before the whistle, speech and navigation.
		progressBar.setProgress(0);
		
		// Play whistle
		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle (getApplicationContext ());
		}
		
		if (sharedPref.getBoolean("voz",true)){
			String texto = getResources ().getString (R.string.pausa);
			texto += ejercicioNext;
			ttsManager.initQueue (texto);
		}
		
		// Ending the countdown leads to the same screen as the right arrow.
		Intent ejercicios_detalle = new Intent (MainActivity2.this, Pause_3.class);
		startActivity (ejercicios_detalle);
		overridePendingTransition(0,0);
		finish();
	}
	
		/**admob*/
	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device before the banner loads.
		AdRequest adRequest = new AdRequest.Builder ()
				.addTestDevice(DEVICE_ID)
				.build();
		
		mBottomBanner.loadAd(adRequest);
		
		// Both callbacks are empty, so loading or closing the ad has no effect on the workout.
		mBottomBanner.setAdListener(new AdListener () {
			@Override
			public void onAdClosed() {
			}
			
			@Override
			public void onAdLoaded() {
			}
		});
	}
	//********* resume ************
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			// Forwards the activity's resume and pause to the banner so its ad refresh follows the
			// screen's lifecycle.
			mBottomBanner.resume();
		}
	}
	//********* pause ************
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}
	/********** destroy ************/
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			// Cancelling the timer here stops callbacks from touching views of a destroyed
			// activity.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	/**cerrar entreno**/
	private class DialogCerrarRutina {
		/**
		 * The constructor alone builds and shows the dialog; callers create it with new and keep
		 * no reference.
		 */
		private DialogCerrarRutina (Context context) {
			final Dialog customDialogCerrarRutina = new Dialog(context);
			customDialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialogCerrarRutina.setCancelable(true);
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			customDialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			customDialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView buttonCerrar = (ImageView) customDialogCerrarRutina.findViewById(R.id.buttonCerrar);
			Button  buttonSalir = (Button) customDialogCerrarRutina.findViewById(R.id.buttonSalir);
			Button  buttonContinuar = (Button) customDialogCerrarRutina.findViewById(R.id.buttonContinuar);
			
			buttonCerrar.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					// Closing or continuing only dismisses the dialog; isPaused stays true, so the
					// countdown and GIF stay stopped until the continue button is pressed.
					customDialogCerrarRutina.dismiss();
				}
			});
			
			buttonSalir.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					// isCanceled stops the timer, finishAffinity closes this task's activities,
					// and then Clase5Nivel2Entreno13 is started fresh.
					isCanceled = true;
					customDialogCerrarRutina.dismiss ();
					finishAffinity ();
					startActivity (new Intent (getApplicationContext (), Clase5Nivel2Entreno13.class));
				}
			});
			
			buttonContinuar.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					customDialogCerrarRutina.dismiss();
				}
			});
			
			customDialogCerrarRutina.show();
		}
	}
}
