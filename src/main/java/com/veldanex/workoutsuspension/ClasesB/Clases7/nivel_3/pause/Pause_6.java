/*
 * Shows a 50-second rest countdown for the trx_01 exercise and then opens MainActivity6. onCreate
 * fills in the title, GIF and detail link, loads the bottom banner and starts a timer whose ticks
 * update the seconds text and a rotated progress bar. When the timer finishes it plays a whistle
 * and speaks the exercise name, depending on preferences, before moving on. The info, detail,
 * share, close, pause and back actions set isPaused, so the timer cancels itself on its next tick
 * while timeRemaining keeps the last value. The play button then builds a new timer from that
 * value, and the left and right arrows also set isCanceled and jump to MainActivity5 or
 * MainActivity6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity{

	/**
	 * ejercicio0Name is spoken when the left arrow goes back; ejercicioName titles the screen and
	 * is spoken when moving forward.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;

	/**
	 * Added with addTestDevice to every banner request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private AdView mBottomBanner;
	
	/**
	 * Countdown length in seconds, set to 50 in onCreate; it also scales the progress value of
	 * every timer, including resumed ones.
	 */
	private int duration;
	
	private ProgressBar progressBar;
	
	private TextView textView;

	private TTSManager ttsManager = null;
	
	private SharedPreferences sharedPref;
	
	/**
	 * Shared with the timer callbacks; set by every control that interrupts the rest and cleared
	 * only by the play button.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by the arrows and by the exit dialog so that a timer still pending neither ticks the UI
	 * nor navigates from onFinish.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen while running; it stays 0 until the first tick and is the
	 * length the play button resumes from.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		
		ImageView clasesInfoButton = findViewById(R.id.buttonInfoClases);
		clasesInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases7Nivel3(Pause_6.this);
			}
		});
		
		// All three texts come from the same string resource, so the detail screen receives the
		// name as its description as well.
		ejercicio0Name = getResources().getString(R.string.trx_01);
		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";

		final TextView textViewName = (TextView) findViewById(R.id.titulo);
		textViewName.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// The whole GIF asset is read into memory; on IOException the animation is skipped and
			// setup carries on.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}
		
		ImageView imageView6 = (ImageView) findViewById(R.id.ejer6);
		imageView6.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's own shape and alpha but paints it in the red colour.
		imageView6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		
		ImageView imageView = (ImageView) findViewById(R.id.image);	
		imageView.setImageResource(R.drawable.clases_b_07);

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		LinearLayout linear = (LinearLayout)findViewById(R.id.info);
		linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",g);
				intent.putExtra("video",v);
				startActivity(intent);
			}
		});
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		setUpBottomBanner();
		
		final TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
		textViewPausa.setText(R.string.preparate);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("50");
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees flips the bar, so its fill shrinks from the other end as
		// progress falls.
		progressBar.setRotation(180);
		
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// Initialised before the timer starts, so onFinish and the controls can queue speech.
		ttsManager.init(this);
		
		// Countdown before the next exercise; stops itself once paused or canceled
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
		
			public void onTick(long millisUntilFinished) {
				if ( isPaused || isCanceled ) {
					this.cancel();
				} else {
					// Integer division truncates, e.g. 49 900 ms shows "49".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// With duration 50 this is ms / 500: 50 000 → 100, 25 000 → 50, 400 → 0, so
					// the bar spans 0–100 over the whole rest.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					// Stored only on a live tick, so once paused the value freezes at the last
					// shown time.
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
			    // Without this guard, a timer reaching zero after a pause or an arrow tap would
			    // still whistle and open the next screen.
			    if (isPaused || isCanceled) return;

				// "pito" and "voz" both default to true when the preference was never saved.
				if(sharedPref.getBoolean("pito",true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				
				progressBar.setProgress(0);
				
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task that share
				// its affinity, so back from MainActivity6 does not return here.
				finishAffinity();
			}
		}.start();
		
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares the app's store page address as plain text through a chooser.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		
		// Resuming starts a new timer for the time left, after cancelling the old one.
		ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored unless paused, so a tap during a running countdown cannot start a second
				// timer.
				if (!isPaused) return;
			
				if(sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				
				gifImageView.startAnimation();
				
				isPaused = false;
				// Clearing isCanceled as well lets the new timer tick and finish normally.
				isCanceled = false;
				
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Resume the countdown from where it was paused
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
		
					public void onTick(long millisUntilFinished) {
						if ( isPaused || isCanceled ) {
							this.cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Same scale as the first timer, so the bar continues where it
							// stopped, e.g. resuming at 30 000 ms shows 60.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if(sharedPref.getBoolean("voz",true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Pausing only sets the flag; the running timer notices it on its next tick and
				// cancels itself.
				if(sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});
		
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Only this screen is finished here, unlike the timer's finishAffinity, so earlier
				// screens stay in the task.
				finish();
			}
		});
		
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Restarts the GIF whenever the screen becomes visible, even while isPaused holds; the
		// countdown is not touched.
		gifImageView.startAnimation();
	}   
	
	@Override
	protected void onStop() {
		super.onStop();
		
		gifImageView.stopAnimation();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave the screen; it shows the exit dialog and pauses the countdown.
		new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Building an instance shows the dialog right away; the object itself is not kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by back or outside touch leaves isPaused set, so the countdown waits for
			// the play button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
					// Set before finishing so a pending timer cannot open MainActivity6 after the
					// user has left.
					isCanceled = true;
					dialog.dismiss();
					finish();
					Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
					startActivity(intent);
					
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only dismisses; the countdown stays stopped until play is tapped.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
	
	private void setUpBottomBanner() {

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		
		// The listener callbacks do nothing; the banner just shows whatever loadAd returns.
		mBottomBanner.setAdListener(new AdListener() {
	
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {}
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
  		// Cancelling here keeps timer callbacks from touching views or starting activities after
  		// this screen is destroyed.
  		if (countDownTimer != null) {
  		    countDownTimer.cancel();
  		}
  		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
  	}
}
