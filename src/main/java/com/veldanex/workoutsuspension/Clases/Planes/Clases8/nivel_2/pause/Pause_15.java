/*
 * Runs the 50-second rest screen before the exercise named by R.string.z63. It shows that
 * exercise's title and GIF and counts down on a text label and a progress bar. When the count ends
 * it plays a whistle and speaks the name (per the "pito" and "voz" preferences), then opens
 * MainActivity15 and finishes the task's earlier activities. Pause, continue, info, share, close
 * and back all work through shared fields. Setting isPaused or isCanceled makes the running timer
 * cancel itself on its next tick and blocks its finish. timeRemaining keeps the last ticked value,
 * and continue builds a fresh timer from it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

private TextView textView;
private ProgressBar progressBar;
private GifImageView gifImageView;
/**
 * ejercicio0Name is the previous exercise's name, announced by the left arrow. The other strings
 * describe the upcoming exercise and are passed to the detail screen.
 */
String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

private SharedPreferences sharedPref;

	/**
	 * duration is the pause length in seconds. Both timers' progress math divides by duration *
	 * 10, so it must stay above zero.
	 */
	private int duration;
	private TTSManager ttsManager = null;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private AdView mBottomBanner;
	/**
	 * While isPaused or isCanceled is set, ticks and finishing are blocked. isCanceled also marks
	 * that the screen is being left, and only continue clears both flags.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	/**
	 * This holds millisUntilFinished from the last tick that ran unpaused. It is 0 until the first
	 * such tick.
	 */
	private long timeRemaining  = 0;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
setContentView(R.layout.activity_clase_ejercicio);

// Opening the routine list sets isPaused, so the timer cancels at its next tick; after closing the
// dialog, the user resumes with the continue button.
ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
buttonInfoClases.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
gifImageView.stopAnimation();
isPaused=true;
new DialogInfoClases8Nivel2(Pause_15.this);
}
});

ejercicio0Name= getResources().getString(R.string.z88);
	ejercicioName= getResources().getString(R.string.z63);
ejercicioDesc= getResources().getString(R.string.Desc_z63);
	  ejercicioGif= "z63.gif";
// The video string is only passed along in the intent to DetailActivityClases.
ejercicioVideo= "W-whbDygCLM";

TextView titulo= findViewById(R.id.titulo);
titulo.setText(ejercicioName);

gifImageView= findViewById(R.id.gifImageView);
try {
byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
gifImageView.setBytes(bytes);
gifImageView.startAnimation();
} catch (IOException e) {
}

ImageView ejer15= findViewById(R.id.ejer15);
ejer15.setImageResource(R.drawable.ic_ejercicios);
// SRC_IN recolors only the icon's opaque pixels, so the ejer15 marker keeps its shape but turns
// red.
ejer15.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

ImageView image= findViewById(R.id.image);
image.setImageResource(R.drawable.clases_07);

// These final copies are needed because the anonymous listener below captures them.
final String titulo1= ejercicioName;
final String desc= ejercicioDesc;
final String gif= ejercicioGif;
final String video= ejercicioVideo;

LinearLayout info= findViewById(R.id.info);
info.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
	gifImageView.stopAnimation();
	isPaused=true;
	Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
	intent.putExtra("titulo", titulo1);
	intent.putExtra("desc", desc);
	intent.putExtra("gif", gif);
	intent.putExtra("video", video);
	startActivity(intent);
	}
});

	//Publicidad//

	mBottomBanner= findViewById(R.id.av_bottom_banner);

	setUpBottomBanner();

	TextView textPausa= findViewById(R.id.textPausa);
	textPausa.setText(R.string.preparate);

sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
// Parsing the literal gives 50 seconds; sharedPref is only read later for the on/off flags.
duration = Integer.parseInt("50");

progressBar = findViewById(R.id.progressBar);
// Rotating the bar 180 degrees makes it fill from the opposite end, so it drains toward that side
// as progress drops.
progressBar.setRotation(180);
textView = findViewById(R.id.timer);

ttsManager = new TTSManager();
ttsManager.init(this);

	// 50 becomes 50000 ms, counted in 100 ms steps. duration * 1000 is computed as an int before
	// widening, which holds for lengths under about 24 days.
	long millis = duration * 1000;
	long countDownInterval = 100L;

	countDownTimer = new CountDownTimer(millis, countDownInterval) {
		// A tick that sees either flag cancels its own timer instead of updating, which is how
		// every pause takes effect. The label then stays on the last shown second.
		public void onTick(long millisUntilFinished) {
			if (!isPaused && !isCanceled) {
		textView.setText(String.valueOf(millisUntilFinished / 1000L));

		// Progress is a percentage of the full pause. For example, millisUntilFinished / (50 * 10)
		// turns 50000 ms into 100, 25000 into 50 and 499 into 0.
		int progress = (int) (millisUntilFinished / (duration * 10));
		progressBar.setProgress(progress);
				timeRemaining = millisUntilFinished;
			} else {cancel();}
		}
		public void onFinish() {
		// This guard stops a pause or navigation that lands just before the end from also
		// advancing to the exercise.
		if (isPaused || isCanceled) return;
		if (sharedPref.getBoolean("pito", true)) {
		SoundPool.playWhistle(getApplicationContext());
		}

			if (sharedPref.getBoolean("voz", true)) {
				String ejercicioName0= ejercicioName;
				ttsManager.initQueue(ejercicioName0);
		}

		progressBar.setProgress(0);

			Intent intent = new Intent(Pause_15.this, MainActivity15.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			// finishAffinity also finishes the activities below this one in the task, so pressing
			// back from the exercise does not return here.
			finishAffinity();
	}
}.start();

ImageView buttonClose = findViewById(R.id.buttonClose);
buttonClose.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	// The dialog opens and isPaused is set in the same click, so the timer still stops at its next
	// tick.
	new Pause_15.DialogCerrarRutina(Pause_15.this);
	gifImageView.stopAnimation();
	isPaused=true;

		}
	});

ImageView buttonShare= findViewById(R.id.buttonShare);
buttonShare.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
	gifImageView.stopAnimation();
	isPaused=true;
	// The screen is paused before the chooser opens, so the countdown cannot finish and jump away
	// while the user is sharing.
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
shareIntent.setType("text/plain");
shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
startActivity(Intent.createChooser(shareIntent, "Share with"));
	}
});

ImageView continuar= findViewById(R.id.continuar);
continuar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
		if (!isPaused) return;
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.sn_weiter);
			ttsManager.initQueue(text);
		}
gifImageView.startAnimation();
	isPaused=false;
	isCanceled= false;

	// Restarts from the saved remaining time. For example, paused at 32400 ms, the new timer
	// counts 32400 ms and its first progress is 32400 / 500 = 64, because the divisor still uses
	// the full 50 seconds.
	long millis = timeRemaining;
	long countDownInterval = 100L;

	// This cancels the old timer in case it has not yet reached the tick that would cancel it,
	// e.g. when continue follows pause within the same 100 ms.
	if (countDownTimer != null) {
		countDownTimer.cancel();
	}
	// Continue does nothing while the countdown runs, so only one timer counts down.
	countDownTimer = new CountDownTimer(millis, countDownInterval) {
		public void onTick(long millisUntilFinished) {
			if (!isPaused && !isCanceled) {
		textView.setText(String.valueOf(millisUntilFinished / 1000L));

		int progress = (int) (millisUntilFinished / (duration * 10));
		progressBar.setProgress(progress);
				timeRemaining = millisUntilFinished;
			} else {cancel();}
		}
		// Like the first timer's finish, this one follows the "pito" and "voz" settings.
		public void onFinish() {
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
				if (sharedPref.getBoolean("voz", true)) {
    				String ejercicioName0= ejercicioName;
    				ttsManager.initQueue(ejercicioName0);
				}
		progressBar.setProgress(0);

			Intent intent = new Intent(Pause_15.this, MainActivity15.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			finishAffinity();
	}
}.start();
	}
});

ImageView pausa= findViewById(R.id.pausa);
pausa.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
	// Only the GIF and the flag change here; the timer ends at its next tick, and the time saved
	// on its last tick is where continue resumes.
	gifImageView.stopAnimation();
	isPaused=true;
if (sharedPref.getBoolean("voz", true)) {
	String text = getResources().getString(R.string.sn_pause);
	ttsManager.initQueue(text);
}
	}
});

ImageView left= findViewById(R.id.left);
left.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// Both flags are set before leaving, so a tick or finish that runs before onDestroy cancels the
// timer does nothing. The name spoken is the previous exercise's. Using finish rather than
// finishAffinity keeps earlier activities.
isPaused=true;
isCanceled=true;
		if (sharedPref.getBoolean("voz", true)) {
			String ejercicioName0= ejercicio0Name;
			ttsManager.initQueue(ejercicioName0);
}
		Intent intent = new Intent(Pause_15.this, MainActivity9.class);
		startActivity(intent);
		overridePendingTransition(0,0);

		finish();

	}
});
	ImageView right= findViewById(R.id.right);
	right.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// Skips the rest of the pause. It works like the timer ending but without the whistle or progress
// reset, and it calls finish instead of finishAffinity.
isPaused=true;
isCanceled=true;
		if (sharedPref.getBoolean("voz", true)) {
			String ejercicioName0= ejercicioName;
			ttsManager.initQueue(ejercicioName0);
}
		Intent intent = new Intent(Pause_15.this, MainActivity15.class);
		startActivity(intent);
		overridePendingTransition(0,0);

		finish();

	}
});
}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts whenever the screen becomes visible again, e.g. after the detail
		// screen. The countdown does not resume here, only through continue.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens the close dialog and pauses, like the close icon.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * An inner class, so its buttons can set the activity's isCanceled and call finish. The
	 * constructor alone builds and shows it. Dismissing with the X or the continue button leaves
	 * the screen paused until the activity's continue button is used.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// isCanceled is set first so any pending tick cancels the timer and its finish
					// cannot open the exercise after leaving for the plan screen.
					isCanceled=true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Loads a banner with DEVICE_ID registered as a test device in the request. Both listener
	 * callbacks are empty, so the load result changes nothing else on screen.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice( DEVICE_ID)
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

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the timer from ticking or finishing after the activity is gone,
		// whichever path closed it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
