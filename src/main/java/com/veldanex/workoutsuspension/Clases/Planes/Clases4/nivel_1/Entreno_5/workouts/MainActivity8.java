/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and a looping GIF,
 * counts down 40 seconds with a text readout and a progress bar, and then moves on to a rest
 * screen. Every button and both countdown timers share two flags, isPaused and isCanceled. A
 * running timer cancels itself on its next tick once either flag is set, and its onFinish then
 * does nothing. Pausing keeps the last remaining time in timeRemaining, and Continue builds a
 * fresh timer from that value. Previous, Next and a finished countdown each start a rest screen
 * and finish this activity, optionally with a whistle and speech depending on the "pito" and "voz"
 * preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
	

//ejercicio//

String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;



	private AdView mBottomBanner;
	/**
	 * Passed to addTestDevice in the ad request built by setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private TextView textView;
	/**
	 * Countdown length in seconds, also used as the base of the progress divisor.
	 */
	private int duration;	
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * Set by Pause and by every button that covers or leaves the exercise; only Continue clears
	 * it.
	 */
	private boolean isPaused = false;
	private CountDownTimer timer;
	/**
	 * Set when leaving for another screen or exiting, so the timer stops ticking and onFinish does
	 * not navigate.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the latest tick. Because it is only saved on ticks, it can be up to one
	 * 100 ms interval older than the moment of pausing.
	 */
	private long timeRemaining = 0;
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);
	
	ImageView boton5 = (ImageView) findViewById(R.id.buttonInfoClases);
	boton5.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			gifImageView.stopAnimation();
			// Opening the info dialog pauses the countdown at its next tick, so Continue is needed
			// afterwards.
			isPaused = true;
			DialogInfoClases4Nivel1Entreno5 dialog = new DialogInfoClases4Nivel1Entreno5(MainActivity8.this);
		}
	});


//ejercicio//

ejercicioName = getResources().getString(R.string.z37);
ejercicioDesc = getResources().getString(R.string.Desc_z37);
ejercicioGif = "z37.gif";
ejercicioVideo = "rOmAC7jScvU";
ejercicioNext = getResources().getString(R.string.z32);


		
		ImageView clase = (ImageView) findViewById(R.id.image);
		clase.setImageResource(R.drawable.clases_04);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		
		//ejercicio//
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		
		try {
			// GifImageView takes raw bytes, so the whole asset is read into memory before the
			// animation starts.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

ImageView tool8 = (ImageView) findViewById(R.id.ejer8);
tool8.setImageResource(R.drawable.ic_tool_8);

LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
ejercicio.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View view) {
	gifImageView.stopAnimation();
	// Opening the detail screen also pauses the countdown.
	isPaused = true;
	Intent intent = new Intent(MainActivity8.this,
		DetailActivityClases.class);
	intent.putExtra("titulo", titu);
	intent.putExtra("desc", des);
	intent.putExtra("gif", g);
	intent.putExtra("video", v);
	startActivity(intent);}
});
		
		//ejercicio//		
		
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The length is fixed at 40 seconds. sharedPref is read only for the whistle and voice
		// switches.
		String duChange = "40";
		int duCh = Integer.parseInt(duChange);
		duration = duCh;
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		
		
		
		ImageView play = (ImageView) findViewById(R.id.continuar);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timeRemaining = MainActivity8.this.timeRemaining;
				// The old timer is cancelled directly, because a Continue within 100 ms of Pause
				// would otherwise leave it running when its next tick sees isPaused false again.
				if (timer != null) {
					timer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				timer = new CountDownTimer(timeRemaining,100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(""+ millisUntilFinished / 1000);
							// Percent of time left using integer division: with duration 40 the
							// divisor is 400, so 30000 ms gives 75 and 2000 ms gives 5.
							int progress = (int)( millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							MainActivity8.this.timeRemaining = millisUntilFinished;
						}
					}
					@Override
					public void onFinish() {
						// A timer paused right at its end must not advance to the rest screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				timer.start();
				
				// "voz" defaults to true, so speech stays on until the setting is stored as false.
				if (sharedPref.getBoolean("voz",true)) {
					String sayComplete = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sayComplete);
				}
			}
		});
		
		
		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)) {
					String sayComplete = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sayComplete);
				}
				// The flag is set after speaking, and the timer notices it on its next tick.
				isPaused = true;
			}
		});
		
ImageView previous = (ImageView) findViewById(R.id.left);
previous.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View view) {
Intent intent = new Intent(MainActivity8.this, Pause_8.class);
isPaused = true;
// Both flags are set so the running timer neither updates views nor calls onCountdownFinish after
// finish().
isCanceled = true;
if (sharedPref.getBoolean("voz",true)) {
	// Unlike Next, this announces the current exercise name.
	String sayComplete = getResources().getString(R.string.pausa)+ejercicioName;
	ttsManager.initQueue(sayComplete);
}
startActivity(intent);
// Passing zero for both animations makes the switch between exercise and rest screens instant.
overridePendingTransition(0, 0);
finish();
}
});

ImageView next = (ImageView) findViewById(R.id.right);
next.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View view) {
Intent intent = new Intent(MainActivity8.this, Pause_9.class);
isPaused = true;
isCanceled = true;
if (sharedPref.getBoolean("voz",true)) {
	String sayComplete = getResources().getString(R.string.pausa)+ejercicioNext;
	ttsManager.initQueue(sayComplete);
}
startActivity(intent);
overridePendingTransition(0, 0);
finish();
}
});
		
ImageView boton2 = (ImageView) findViewById(R.id.buttonClose);
boton2.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View arg0) {
	// The helper builds and shows its dialog inside its constructor, and the reference is not used
	// again.
	final DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
	gifImageView.stopAnimation();
	isPaused = true;
}
});
		
ImageView boton4 = (ImageView) findViewById(R.id.buttonShare);
boton4.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View arg0) {
gifImageView.stopAnimation();
isPaused = true;
Intent sendIntent = new Intent();
sendIntent.setAction(Intent.ACTION_SEND);
sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
sendIntent.setType("text/plain");
startActivity(Intent.createChooser(sendIntent, "Share with"));}
});

progressBar = (ProgressBar) findViewById(R.id.progressBar);
// Turned 180 degrees, so the bar is drawn mirrored as it empties.
progressBar.setRotation(180);
textView = (TextView) findViewById(R.id.timer);

// Created here, before the first timer starts and before any click can arrive, because the
// listeners above call initQueue.
ttsManager = new TTSManager();
ttsManager.init(MainActivity8.this);
		
		// Same tick logic as the Continue timer. The views and ttsManager it touches are already
		// assigned at this point.
		CountDownTimer cTimer = new CountDownTimer(duration * 1000, 100) {
		@Override
		public void onTick(long millisUntilFinished) {
			if (isPaused || isCanceled) {
				cancel();
			} else {
				textView.setText(""+millisUntilFinished / 1000);
				int progress = (int)( millisUntilFinished / (duration * 10));
				progressBar.setProgress(progress);
				MainActivity8.this.timeRemaining = millisUntilFinished;
				}
		}
		@Override
		public void onFinish() {
			if (isPaused || isCanceled) return;
			onCountdownFinish();
		}
		};
		cTimer.start();
		// Kept in timer so that Continue and onDestroy can cancel it.
		timer = cTimer;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every return to the foreground, including the first start after onCreate. onStop
		// below leaves the countdown untouched.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop(){
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
public void onBackPressed() {
	final DialogCerrarRutina dialog = new DialogCerrarRutina(this);
	gifImageView.stopAnimation();
	isPaused = true;
}

/**
 * Builds a borderless, cancelable dialog with three buttons and shows it from the constructor.
 */
private class DialogCerrarRutina {
private DialogCerrarRutina(Context context){
final Dialog dialog = new Dialog(context);
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
dialog.setCancelable(true);
dialog.getWindow().setBackgroundDrawable(
new ColorDrawable(Color.TRANSPARENT));
dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
ImageView boton1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
Button boton2 = (Button) dialog.findViewById(R.id.buttonSalir);
Button boton3 = (Button) dialog.findViewById(R.id.buttonContinuar);

boton1.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View arg0) {
// Closing only dismisses the dialog; isPaused stays true.
dialog.dismiss();
}
});

boton2.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View arg0) {
// Canceling first ensures no finish event navigates away. finishAffinity then clears this task's
// activities before Clase4Nivel1Entreno5 is started.
isCanceled = true;
dialog.dismiss();
finishAffinity();
Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class);
startActivity(intent);
}
});

boton3.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View arg0) {
// Continuing only dismisses the dialog. isPaused stays true, so the countdown resumes only through
// the Continue button.
dialog.dismiss();
}
});
dialog.show();
}
}

	private void onCountdownFinish() {
		// Clears whatever value the last tick left on the bar.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz",true)) {
			String sayComplete = getResources().getString(R.string.pausa)+ejercicioNext;
			ttsManager.initQueue(sayComplete);
		}
		// Same destination as Next, so finishing the countdown and skipping forward both lead to
		// Pause_9.
		Intent intent = new Intent(this, Pause_9.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
		
	private void setUpBottomBanner() {		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		// Both listener callbacks are empty, so loading and closing ads have no effect on the
		// screen.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdClosed() {}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused and resumed together with the activity.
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
		// Cancelling here stops pending ticks from touching views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
