/*
 * Runs one timed exercise step of a workout. It shows the exercise title, image and GIF, counts
 * down 35 seconds with a number and a progress bar, and then moves on to a pause screen. Two
 * flags, isPaused and isCanceled, are shared by the click handlers and the timer callbacks. Ticks
 * cancel the timer once either flag is set, and onFinish navigates only when both are clear.
 * Resume builds a new timer from timeRemaining, the value stored by the last tick. Spoken cues
 * through TTSManager and a whistle follow the "voz" and "pito" preferences, and a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Restarts the GIF whenever the screen becomes visible again, for example after returning from
     * the detail screen or the share chooser. gifImageView is already set because onCreate runs
     * before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF while the screen is hidden; the countdown is halted only through isPaused
     * or isCanceled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back. A running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (previous, next, or exit in the close dialog), so a timer
     * still running neither updates views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused or cancelled; resume starts its
	 * new timer from this value, so the countdown continues where it stopped.
	 */
	private long timeRemaining = 0;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

	//ADMOB
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	/**
	 * Found in onCreate before setUpBottomBanner loads it, then resumed, paused and destroyed
	 * together with the activity.
	 */
	private AdView mBottomBanner;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View p1)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				// Opening the info dialog pauses the countdown, and nothing here resumes it; the
				// user continues with the resume button.
				new DialogInfoClases5Nivel1Entreno6(MainActivity13.this);
			}
		});

        ejercicioName  = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        // ejercicioNext is spoken when moving forward (next button or finished countdown), while
        // the previous button speaks ejercicioName.
        ejercicioNext = getResources().getString(R.string.z32);

		final ImageView ejercicio = (ImageView) findViewById(R.id.image);
		ejercicio.setImageResource(R.drawable.clases_05);

        final TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        // If the GIF asset cannot be read, the exception is swallowed and the rest of the screen
        // is still set up.
        gifImageView.startAnimation(); } catch (IOException ignored) { };

        // Final copies that the anonymous click listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

		final ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer13);
		imagenEjercicio.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

        // Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);
		// Duración
        duration = Integer.parseInt("35");

		mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
		ImageView reanudar = findViewById(R.id.continuar);
		reanudar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resume acts only while paused, so pressing it during a running countdown
					// does not start a second timer.
					if (!isPaused) return;
					gifImageView.startAnimation();
					isPaused = false;
					isCanceled = false;
					// The paused timer has already cancelled itself, so a new one is built for the
					// time left. For example, paused with 20400 ms left, the new timer starts at
					// 20400 and the bar continues from 20400 / 350 = 58.
					long aux = timeRemaining;
                    if (countDownTimer != null) {
                        // Cancelling the old timer first keeps two timers from updating the views
                        // and reaching onCountdownFinish at once.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(aux, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0 over the 35 seconds as millis / (35 *
                            // 10): 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; 
							}
							else{
									// Once paused or cancelled, the timer stops itself; resuming
									// creates a fresh timer rather than restarting this one.
									cancel();
								}
                        }
                        @Override
                        public void onFinish() {
                            // Keeps a timer that reaches its end after a pause or a navigation
                            // from opening Pause_14 as well.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();
                    // Voice cues are on when the "voz" preference has never been set.
                    if(sharedPref.getBoolean("voz", true)){
                        String wort = getResources().getString(R.string.sn_weiter);
						ttsManager.initQueue(wort);
                    }
			};
		});
		
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					if(sharedPref.getBoolean("voz", true)){
						String wort = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(wort);
					}
					// The timer notices this flag on its next tick and cancels itself, keeping
					// timeRemaining for resume.
					isPaused = true;
				};
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPaused = true;
					// Both flags are set before leaving, so the running timer stops and cannot
					// also navigate through onCountdownFinish. finish() then removes this screen,
					// and overridePendingTransition(0, 0) switches without animation.
					isCanceled = true;
					if(sharedPref.getBoolean("voz", true)){
						String wort1 = getResources().getString(R.string.pausa);
						String wort2 = ejercicioName; 
						ttsManager.initQueue(wort1 + wort2);
					}
					// The previous button goes to Pause_13, and the next button and a finished
					// countdown go to Pause_14.
					Intent intent = new Intent(MainActivity13.this, Pause_13.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				};
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPaused = true;
					isCanceled = true;
					if(sharedPref.getBoolean("voz", true)){
						String wort1 = getResources().getString(R.string.pausa);
						String wort2 = ejercicioNext;
						ttsManager.initQueue(wort1 + wort2);
					}
					Intent intent = new Intent(MainActivity13.this, Pause_14.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				};
		});

		ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close opens the leave dialog and pauses; dismissing the dialog leaves the
					// countdown paused until resume is pressed.
					new DialogCerrarRutina(MainActivity13.this);
					gifImageView.stopAnimation();
					isPaused = true;
				};
		});

		ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
					startActivity(Intent.createChooser(i, "Share with"));
				};
		});

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it shrinks toward the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created after the listeners that use it are attached; this works because
        // those listeners run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35 * 1000 = 35000 ms.
        long durationInMillis = (duration) * 1000;

		// First countdown, with 100 ms ticks. Its callbacks match those of the resume timer, so
		// both behave the same before and after a pause.
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
				}
				else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
	}
	
	/**
	 * Leave-routine confirmation dialog. Constructing it shows it immediately, and as an inner
	 * class it sets the activity's isCanceled and calls its methods directly.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonOFF = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonON = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

			buttonOFF.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// isCanceled keeps a running timer from navigating. finishAffinity closes
						// this screen and the activities below it with the same affinity in the
						// task, and then the plan screen Clase5Nivel1Entreno6 is started.
						isCanceled = true;
						dialog.dismiss();
						finishAffinity();
						startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));

					}
				});

			// Continue only closes the dialog; isPaused stays true, so the countdown and GIF stay
			// stopped until resume is pressed.
			buttonON.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

			dialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back shows the leave dialog instead of closing the screen, and pauses like the close
		// button.
		new DialogCerrarRutina(MainActivity13.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called only from a timer's onFinish with both flags clear. It zeroes the bar, whistles if
	 * "pito" is on (on when unset), announces the next exercise and opens Pause_14 without
	 * animation.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
       if(sharedPref.getBoolean("pito", true)){
               SoundPool.playWhistle(getApplicationContext());
           } 
		if(sharedPref.getBoolean("voz", true)){
			String wort1 = getResources().getString(R.string.pausa);
			String wort2 = ejercicioNext;
			ttsManager.initQueue(wort1 + wort2);
		}
		Intent intent = new Intent(MainActivity13.this, Pause_14.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
    }

	private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
			.build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
			{

				@Override
				public void onAdLoaded()
				{
				}

				@Override
				public void onAdClosed()
				{
				}
			});
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the banner in step with the activity: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (mBottomBanner != null) 
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) 
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling the timer keeps later ticks or a late onFinish from touching views or
            // opening Pause_14 after the screen is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
	
}
