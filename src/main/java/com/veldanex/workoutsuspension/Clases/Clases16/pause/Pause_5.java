/*
 * Shows a timed rest screen for a workout class: a looping exercise GIF, a title, and a 40-second
 * countdown drawn as both seconds text and a progress bar, with a bottom ad banner. Control leaves
 * the screen in one of four ways: the timer finishing or the right arrow opens MainActivity5, the
 * left arrow opens MainActivity4, and the close dialog's exit button returns to Clase16Activity.
 * Pausing, the info and share buttons, the close button and Back all set the shared isPaused flag,
 * which stops the running timer on its next tick. The continue button then rebuilds the timer from
 * the last remaining time. Voice and whistle cues depend on the "voz" and "pito" default
 * preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Hosts the countdown, its pause and resume handling, navigation to neighbouring screens and the
 * exit dialog, all within one activity instance.
 */
public class Pause_5 extends AppCompatActivity {
	
	/**
	 * Default shared preferences, read on each cue so a changed "voz" or "pito" setting takes
	 * effect without restarting the screen.
	 */
	private SharedPreferences sharedPref;
	
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	
	/**
	 * Speaks exercise names and the pause and resume prompts; created and initialised in onCreate
	 * before any cue can play.
	 */
	private TTSManager ttsManager = null;
	
	/**
	 * When true, the next timer tick cancels the timer and onFinish does nothing, so setting this
	 * flag alone is enough to freeze the countdown.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when leaving the screen so that a tick or finish still queued cannot start a second
	 * navigation.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last accepted tick; the continue button restarts from this value,
	 * so up to one tick interval of time is repeated after a resume.
	 */
	private long timeRemaining = 0;
	
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	
	String ejercicio0Name;
	
	private GifImageView gifImageView;
	
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	
	private AdView mBottomBanner;
	
	private ProgressBar progressBar;
	/**
	 * Full countdown length in seconds, kept after a resume so progress is always scaled against
	 * the whole 40 seconds rather than the shortened restart.
	 */
	private int duration;
	
	private TextView textView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_clase_ejercicio);
		
		// Name of the previous exercise, spoken when the left arrow goes back to MainActivity4.
		ejercicio0Name = getResources().getString(R.string.z70);
		ejercicioName = getResources().getString(R.string.z63);
		ejercicioDesc = getResources().getString(R.string.Desc_z63);
		ejercicioGif = "z63.gif";
		ejercicioVideo = "W-whbDygCLM";
		
		// The shared layout has slots for more exercises than this class uses, so the last five
		// indicators are removed from view.
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);
		
		TextView tv = findViewById(R.id.titulo);
		tv.setText(ejercicioName);
		
		gifImageView = findViewById(R.id.gifImageView);
		byte[] bytes;
		// If the asset cannot be read the exception is swallowed and the screen runs without an
		// animation.
		try {
			bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}
		
		// Colours the fifth indicator to mark the current position in the routine.
		ImageView ima5 = findViewById(R.id.ejer5);
		ima5.setImageResource(R.drawable.ic_ejercicios);
		ima5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		
		ImageView img = findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_16);
		
		// Final copies so the anonymous click listener can capture them.
		final String ti = ejercicioName;
		final String de = ejercicioDesc;
		final String gi = ejercicioGif;
		final String vi = ejercicioVideo;
		
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				
				Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
				intent.putExtra("titulo", ti);
				intent.putExtra("desc", de);
				intent.putExtra("gif", gi);
				intent.putExtra("video", vi);
				startActivity(intent);
			}
		});
		
		
		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				
				// Constructing the dialog object is what shows it; the reference is not kept.
				DialogInfoClases16NoEquip dialog = new DialogInfoClases16NoEquip(Pause_5.this);
			}
		});
		
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		String time = "40";
		
		// Parsed from a fixed string, so duration is always 40 here.
		duration = Integer.parseInt(time);
		
		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		// 40 seconds times 1000 gives 40000 milliseconds.
		long time2 = duration * 1000;
		countDownTimer = new CountDownTimer(time2, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 39999 ms shows "39" and the final second
					// shows "0".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					
					// Divides by duration times 10, which is 400 here: 40000 ms gives 100, 20000
					// ms gives 50, and the value falls toward 0 as time runs out.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing cancels the timer here rather than in the click handler, which
					// leaves timeRemaining at the last accepted tick.
					cancel();
				}
			}
			
			@Override
			public void onFinish() {
				// The guard keeps a paused or abandoned countdown from playing the whistle or
				// navigating.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(Pause_5.this.getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String string = ejercicioName;
					ttsManager.initQueue(string);
				}
				progressBar.setProgress(0);
				
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Closes this screen together with the activities below it in the task, so Back
				// from the next exercise does not return to this countdown.
				finishAffinity();
			}
		}.start();
		
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing here keeps the countdown from reaching onFinish and navigating away
				// while the dialog is open.
				DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		
		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored unless paused, so a second timer is never started over a running one.
				if (!isPaused) return;
				
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(string);
				}
				
				gifImageView.startAnimation();
				
				isPaused = false;
				isCanceled = false;
				
				long time2 = timeRemaining;
				// Cancels the old timer before replacing it, in case it has not ticked since the
				// pause and so has not cancelled itself.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, started with the saved remaining
				// time instead of the full duration.
				countDownTimer = new CountDownTimer(time2, 100) {
					@Override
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
					
					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_5.this.getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String string = ejercicioName;
							ttsManager.initQueue(string);
						}
						progressBar.setProgress(0);
						
						Intent intent = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		
		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag and the animation change here; the timer stops itself on its next
				// tick.
				isPaused = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String string = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(string);
				}
			}
		});
		
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both flags are set so no pending tick or finish can open MainActivity5 after
				// this jump.
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String string = ejercicio0Name;
					ttsManager.initQueue(string);
				}
				
				Intent intent = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Only this activity is finished, unlike the timer's finishAffinity, so screens
				// below stay in the task.
				finish();
			}
		});
		
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String string = ejercicioName;
					ttsManager.initQueue(string);
				}
				
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF when the screen becomes visible again, even if the countdown is still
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
		// Back opens the exit dialog and pauses instead of leaving at once.
		DialogCerrarRutina dialog = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Builds and shows the exit-confirmation dialog as a side effect of its constructor; it reads
	 * and writes the activity's flags directly.
	 */
	private class DialogCerrarRutina {
		
		private DialogCerrarRutina(Context actividad) {
			final Dialog dialog = new Dialog(actividad);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView cerrarButton = dialog.findViewById(R.id.buttonCerrar);
			Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
			Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);
			
			cerrarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing leaves isPaused true, so the user must press continue to resume
					// the countdown.
					dialog.dismiss();
				}
			});
			
			buttonsalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown cancelled before leaving so a late tick cannot navigate
					// elsewhere.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
				}
			});
			
			buttoncontinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
	
	private void setUpBottomBanner() {
		// The builder registers the DEVICE_ID constant as a test device for this request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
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
		// Stops the current timer so its callbacks do not run against a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	
	
}
