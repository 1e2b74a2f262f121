/*
 * Runs one timed exercise of a workout plan as a 40-second countdown screen that shows an animated
 * GIF, a progress bar and the remaining seconds. The countdown can speak cues through TTSManager
 * and play a whistle, depending on the "voz" and "pito" preferences. Pause, Continue, the info
 * views and the exit dialog share the isPaused and isCanceled flags with the running timer. Each
 * tick checks these flags, so the buttons control the timer only through them. The side arrows and
 * the end of the countdown all replace this screen with a pause screen and finish it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	/**
	 * Exercise length in seconds, set once in onCreate. It feeds both the starting milliseconds
	 * and the percentage divisor of the timer.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	/**
	 * Set by every control that leaves or covers the exercise. A timer that sees it on its next
	 * tick cancels itself, and its onFinish does nothing.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks the exercise as abandoned (arrow navigation or exit), so a timer still running cannot
	 * call onCountdownFinish afterwards.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick, stored so Continue can start a fresh timer from that
	 * point.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	
	private SharedPreferences sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is locked to portrait before it is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		setContentView(R.layout.activity_clase_ejercicio);
		
		ImageView buttonInfoClase = this.findViewById(R.id.buttonInfoClases);
		buttonInfoClase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases7Nivel2(MainActivity4.this);
			}
		});
		
		ejercicioName=getResources().getString(R.string.z44);
		ejercicioDesc=getResources().getString(R.string.Desc_z44);
		ejercicioGif="z44.gif";
		ejercicioVideo="47MsLuknI1w";
		ejercicioNext=getResources().getString(R.string.z23);
		
		ImageView image = this.findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_07);
		
		TextView titulo = (TextView) this.findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		
		// Final copies fix the values the info listener sends to the detail screen.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		
		ImageView mImageButton = this.findViewById(R.id.ejer4);
		mImageButton.setImageResource(R.drawable.ic_tool_8);
		LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
				i.putExtra("titulo",titu);
				i.putExtra("desc",des);
				i.putExtra("gif",gif);
				i.putExtra("video",video);
				startActivity(i);
			}
		});
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The countdown always lasts 40 seconds here; changing it rescales both the start time and
		// the progress math.
		duration = Integer.parseInt("40");
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		
		ImageView buttonContinuar = this.findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isPaused) return;
				// Continue does nothing while the countdown runs, so only one timer counts down.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// A new timer is built from the saved remainder. The old one is cancelled first,
				// because otherwise it would keep writing the text, the progress bar and
				// timeRemaining.
				long startTime = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(startTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 40 the divisor is 400, so 20000 ms left gives 50 and
							// the bar runs from 100 down to 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}
					
					public void onFinish() {
						// A paused or abandoned run must not advance to the next screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				// Speech defaults to on when the "voz" preference has never been stored.
				if (sharedPref.getBoolean("voz", true)) {
					String weitere = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weitere);
				}
			}
		});
		
		ImageView buttonPausa = this.findViewById(R.id.pausa);
		// Pause only sets the flag; the running timer stops itself within one 100 ms tick, and
		// timeRemaining keeps its last tick value.
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String weitere = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(weitere);
				}
				isPaused = true;
			}
		});
		
		ImageView buttonLeft = this.findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags are set before leaving, so ticks that arrive before the activity is
				// destroyed neither update views nor trigger onCountdownFinish.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(pausa);
				}
				// The left arrow goes to Pause_4 and announces the current exercise. The right
				// arrow and the natural finish go to Pause_5 and announce the next one.
				Intent i = new Intent(MainActivity4.this, Pause_4.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView buttonRight = this.findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(pausa);
				}
				Intent i = new Intent(MainActivity4.this, Pause_5.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView buttonClose = this.findViewById(R.id.buttonClose);
		// The dialog opens first and the run is paused behind it. Dismissing the dialog leaves
		// isPaused true, so the user must press Continue to resume.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		ImageView buttonShare = this.findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The rotation makes the draining bar empty from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		
		// The speech manager is created before the first timer starts. Click handlers reach it
		// only after onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(MainActivity4.this);
		
		long startTime = (long) duration * 1000;
		// The first timer starts at the full duration (40000 ms) and ticks every 100 ms, so the
		// seconds label shows whole seconds by integer division.
		countDownTimer = new CountDownTimer(startTime, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Remaining time as a percentage of the full duration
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
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts whenever the screen becomes visible, whether or not the run is
		// paused.
		gifImageView.startAnimation();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(MainActivity4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
	 * reference to it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context contexto) {
			final Dialog mDialog = new Dialog(contexto);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside dismisses the dialog like the close button, keeping the paused
			// state.
			mDialog.setCancelable(true);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView closeButton = mDialog.findViewById(R.id.buttonCerrar);
			Button salirButton = (Button) mDialog.findViewById(R.id.buttonSalir);
			Button continuarButton = (Button) mDialog.findViewById(R.id.buttonContinuar);
			
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
			
			salirButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Canceling first stops the timer path. finishAffinity then closes this task's
					// activities, and the plan screen is started fresh.
					isCanceled = true;
					mDialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
				}
			});
			
			continuarButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
			
			mDialog.show();
		}
	}
	
	/**
	 * Ends a completed run. It zeroes the bar, plays the whistle unless "pito" is false, announces
	 * the next exercise, then swaps in Pause_5 without a transition animation.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(pausa);
		}
		Intent i = new Intent(MainActivity4.this, Pause_5.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}
	
	/**
	 * Loads the bottom banner ad with a test-device entry. The listener callbacks are left empty.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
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
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
