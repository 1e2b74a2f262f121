/*
 * Runs the timed screen for another exercise in the same routine. It loads the exercise GIF from
 * assets, counts down 45 seconds with a text view and a rotated progress bar, and gives spoken and
 * whistle cues based on the "voz" and "pito" preferences. Interruptions only set isPaused or
 * isCanceled; the timer checks these on each 100 ms tick and cancels itself, and the resume button
 * starts a replacement timer from timeRemaining. A natural finish or the right arrow opens
 * Pause_8, the left arrow opens Pause_7, and the close dialog can leave for Clase5Nivel3Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
	
	private GifImageView gifImageView;
	
	private TextView textView;
	private int duration;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	
	/**
	 * Pause flag shared by every timer callback. It is set by info, details, pause, share, close
	 * and back, and cleared only by the resume button.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when this screen is being left, so a late tick or onFinish cannot navigate a second
	 * time. The resume button resets it.
	 */
	private boolean isCanceled = false;
	/**
	 * Remaining time seen by the last unpaused tick. It becomes the length of the timer built on
	 * resume.
	 */
	private long timeRemaining = 0;
	
	private TTSManager ttsManager = null;
	
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	
	/**
	 * Name announced when moving on, both by the right arrow and by the natural finish.
	 */
	String ejercicioNext;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

  	ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The countdown stays stopped after the dialog closes, until resume is tapped.
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno11(MainActivity7.this);
			}
		});
		
		ejercicioName  = getResources().getString(R.string.trx_19);
		ejercicioDesc  = getResources().getString(R.string.trx_19);
		ejercicioGif  = "trx_19.gif";
		ejercicioVideo = "IOi_UpRf5a4";
		
		ejercicioNext = getResources().getString(R.string.trx_10);
		
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);
		
		
		final TextView titu = (TextView) findViewById(R.id.titulo);
		titu.setText(ejercicioName);
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		
		// The whole asset is read into a byte array for GifImageView. A failed open or read is
		// ignored, leaving no animation while the countdown still runs.
		InputStream inputStream = null;
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		
		
		// Effectively final copies, captured by the detail click listener.
		final String title = ejercicioName;
		final String desc  = ejercicioDesc;
		final String gif   = ejercicioGif;
		final String video = ejercicioVideo;
		
		
	ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
	ejer7.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
		infoEjercicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The detail screen pauses the countdown. On return, onStart restarts the GIF but
				// not the timer.
				isPaused = true;
				Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
				
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				
				startActivity(intent);
				
			}
		});
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		String recoveredValue = "45";
		// This local shadows the field and is copied into it. Code later in onCreate, including
		// the timer callbacks, reads the local, which holds the same 45 as the field.
		int duration = Integer.parseInt(recoveredValue);
		this.duration = duration;
		
		// init banner ad
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		
		
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Taps are ignored while the timer is running, so only one timer is live at a
				// time.
				if (!isPaused) return;
				
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remainingTime = timeRemaining;
				
				// The old timer is cancelled before being replaced, in case its self-cancelling
				// tick has not happened yet.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Replacement timer for only the remaining milliseconds. The field is assigned the
				// value returned by start().
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							
							// percentage of the exercise time left
							int progress = (int) (millisUntilFinished / (duration * 10));
							// With duration 45 the divisor is 450, so 45000 ms gives 100 and 9000
							// ms gives 20.
							progressBar.setProgress(progress);
							
							timeRemaining = millisUntilFinished;
						}
					}
					
					public void onFinish() {
						// A pause or cancel arriving just before the end keeps the screen from
						// advancing.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				
				// The resume cue is spoken only when "voz" is true or unset.
				boolean soundEnabled = sharedPref.getBoolean("voz", true);
				if (soundEnabled) {
					Resources res = getResources();
					String sonidoValue = res.getString(R.string.sn_weiter);
					ttsManager.initQueue(sonidoValue);
				}
				
			}
		});
		
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				gifImageView.stopAnimation();
				
				boolean stateSound = sharedPref.getBoolean("voz", true);
				if (stateSound == true) {
					Resources res = getResources();
					String sonidoValue = res.getString(R.string.sn_pause);
					ttsManager.initQueue(sonidoValue);
				}
				// This only sets the flag. The timer stops at its next tick, and timeRemaining
				// keeps the value to resume from.
				isPaused = true;
				
			}
		});
		
		ImageView ejer11 = (ImageView) findViewById(R.id.left);
		ejer11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both flags stop the running timer and block its onFinish before this screen is
				// replaced.
				isPaused = true;
				isCanceled = true;
				
				boolean stateSound = sharedPref.getBoolean("voz", true);
				if (stateSound == true) {
					Resources res = getResources();
					String sonidoValue = res.getString(R.string.pausa);
					String nombreValue = ejercicioName;
					// The cue text is the pausa string immediately followed by the current
					// exercise name.
					ttsManager.initQueue(sonidoValue + nombreValue);
				}
				
				// The previous-exercise arrow goes to Pause_7. The next arrow and the natural
				// finish both go to Pause_8.
				Intent pausa = new Intent(MainActivity7.this, Pause_7.class);
				startActivity(pausa);
				// No transition animation. finish() keeps this screen out of the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView ejer12 = (ImageView) findViewById(R.id.right);
		ejer12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				
				boolean stateSound = sharedPref.getBoolean("voz", true);
				if (stateSound == true) {
					Resources res = getResources();
					String sonidoValue = res.getString(R.string.pausa);
					String nombreValue = ejercicioNext;
					ttsManager.initQueue(sonidoValue + nombreValue);
				}
				
				Intent pausa = new Intent(MainActivity7.this, Pause_8.class);
				startActivity(pausa);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView exit1 = (ImageView) findViewById(R.id.buttonClose);
		exit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Shows the confirmation dialog and pauses. If the dialog is dismissed, the
				// countdown stays paused.
				new DialogCerrarRutina(MainActivity7.this);
				
				gifImageView.stopAnimation();
				isPaused = true;
				
			}
		});
		
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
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
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar empties from the opposite side as the value falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Must be ready before any click handler speaks.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		// 45 * 1000 = 45000 ms for the first countdown.
		int durationInMilliseconds = duration * 1000;
		
		// First timer, stored from the value start() returns, so onDestroy and the resume button
		// can cancel it.
		countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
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
			
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen becomes visible again; the countdown's pause state
		// is unchanged.
		gifImageView.startAnimation();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	
	
	/**
	 * Constructing an instance shows the dialog; the class has no other members.
	 */
	private class DialogCerrarRutina {
		
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or a tap outside dismisses it just like the close and continue
			// buttons.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView mBtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			
			mBtnCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stops any pending tick or onFinish from opening a pause screen while the
					// routine is being left.
					isCanceled = true;
					
					dialog.dismiss();
					// Closes this activity and those below it in the task, then starts
					// Clase5Nivel3Entreno11.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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
	
	
	@Override
	public void onBackPressed() {
		
		// Back opens the confirmation dialog instead of leaving.
		new DialogCerrarRutina(MainActivity7.this);
		
		gifImageView.stopAnimation();
		isPaused = true;
		
	}
	
	/**
	 * Runs when a countdown reaches zero without being paused. It empties the bar, plays the
	 * optional whistle ("pito", default true) and the spoken cue, then replaces this screen with
	 * Pause_8.
	 */
	private void onCountdownFinish() {
		// Forces the bar to zero, whatever value the last tick left.
		progressBar.setProgress(0);
		
		boolean stateWhistle = sharedPref.getBoolean("pito", true);
		if (stateWhistle == true) {
			SoundPool.playWhistle(getApplicationContext());
		}
		
		boolean stateSound = sharedPref.getBoolean("voz", true);
		if (stateSound == true) {
			Resources res = getResources();
			String sonidoValue = res.getString(R.string.pausa);
			String nombreValue = ejercicioNext;
			ttsManager.initQueue(sonidoValue + nombreValue);
		}
		
		Intent following = new Intent(MainActivity7.this, Pause_8.class);
		startActivity(following);
		overridePendingTransition(0, 0);
		finish();
	}
	
	private void setUpBottomBanner() {
		
		// Marks DEVICE_ID as a test device for this request.
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
		mBottomBanner.loadAd(adRequest);
		
		// The callbacks are empty, so loading or closing an ad changes nothing on screen.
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
		// Cancels the timer so that no tick touches the views after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
