/*
 * Runs one timed exercise screen. It shows the exercise GIF and a 35‑second countdown with a
 * progress bar, and announces pause and resume by text‑to‑speech. When the countdown ends, it
 * whistles, names the next exercise and opens Pause_9. The shared flags isPaused and isCanceled
 * control the timer: each tick checks them and the timer cancels itself once either is set.
 * Resuming builds a new timer from timeRemaining, the last value a tick stored. The arrows, the
 * close dialog and the Back key leave the screen by setting those flags before navigating.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
	private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that stops the exercise. A running timer sees it on its next tick,
     * within about 100 ms, and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so that a tick or a finish already queued cannot update
     * views or call onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its
     * replacement timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	
	String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
			
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
		
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the workout paused before opening the info dialog, so the
        // countdown cancels itself while the dialog is up.
        info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno18(MainActivity8.this);
                }
            });	
		
		//EJERCICIO
		
		ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";
		ejercicioNext = getResources().getString(R.string.z78);
		
		ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
		
		TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. If the asset is missing, the
            // IOException is swallowed and the view stays blank while the timer still runs.
            InputStream gif = getAssets().open(ejercicioGif);		
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
		}
		catch (IOException ex) {}	
		
		// Copies the current exercise values into finals, which the listener below puts into the
		// detail intent.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;
		
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout infoTool = (LinearLayout) findViewById(R.id.info);
        infoTool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The detail screen opens on top of this one, which stays paused until the user
				// taps continue.
				Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
                }
            });
		
		//SHARED PREFERENCES	
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Length of the exercise in seconds. The timers and the progress formula all derive from
		// it.
		duration = Integer.parseInt("35");
		
		//ANUNCIOS
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
		
		//TEMPORIZADOR

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
				// Ignored unless paused, so tapping continue while the countdown runs cannot start
				// a second timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
					isPaused = false;
					isCanceled = false;

					// Cancels any earlier timer object before replacing it. Without this, two
					// timers could write to the same views.
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					countDownTimer = new CountDownTimer(timeRemaining, 100) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (!isPaused && !isCanceled) {
								long seconds = millisUntilFinished / 1000;
								textView.setText(String.valueOf(seconds));
								// Divisor is duration * 10, which is 350 for 35 s. So 35000 ms
								// gives 100 and 17500 ms gives 50, making the bar track the
								// remaining time as a percentage.
								int progress = (int) (millisUntilFinished / (duration * 10));
								progressBar.setProgress(progress);
								timeRemaining = millisUntilFinished;
							} else {
								// Cancels itself because pausing only sets a flag and does not
								// stop the timer directly.
								cancel();
							}
						}

						@Override
						public void onFinish() {
							if (isPaused || isCanceled) return;
							onCountdownFinish();
						}
					};
					countDownTimer.start();
					if (sharedPref.getBoolean("voz", true)) {
						String msg = getResources().getString(R.string.sn_weiter);
						ttsManager.initQueue(msg);
					}
                }
            });

        // Pauses without leaving the screen. The timer stops on its next tick and keeps
        // timeRemaining for resuming.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)){
					String msg = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(msg);
				}
					isPaused = true;
                }
			});

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
					// Sets both flags before navigating, so that neither timer callback acts on
					// this finishing activity.
					isPaused = true;
					isCanceled = true;
					if(sharedPref.getBoolean("voz", true)){
						String msg1 = getResources().getString(R.string.pausa);
						String msg2 = ejercicioName;
						ttsManager.initQueue(msg1 + msg2);
					}
					// The left arrow goes to Pause_8 and the right arrow, like the normal end of
					// the countdown, goes to Pause_9. The zero animations make the switch instant,
					// and finish() removes this screen from the back stack.
					Intent nextActivity = new Intent(MainActivity8.this, Pause_8.class);
					startActivity(nextActivity);
					overridePendingTransition(0, 0);
					finish();
                }
            });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
					isPaused = true;
					isCanceled = true;
					if(sharedPref.getBoolean("voz", true)){
						String msg1 = getResources().getString(R.string.pausa);
						String msg2 = ejercicioNext;
						ttsManager.initQueue(msg1 + msg2);
					}
					Intent nextActivity = new Intent(MainActivity8.this, Pause_9.class);
					startActivity(nextActivity);
					overridePendingTransition(0, 0);
					finish();
                }
            });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
				// The dialog shows right away. The workout is paused here and is not resumed by
				// dismissing the dialog, so the user must tap continue.
				new DialogCerrarRutina( MainActivity8.this);
				gifImageView.stopAnimation();
				isPaused = true;				
                }
            });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opens a share chooser with a plain‑text store link. The workout stays paused
				// afterwards.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

        //TEMPORIZADOR 
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // get TTSManager instance
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms. The tick interval is 100 ms, so the seconds label (millis / 1000,
        // e.g. 34999 shows 34) changes about once every ten ticks.
        int durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against navigating after a pause or cancel that happened just before the
                // end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties GIF playback to visibility. It restarts on every onStart, including when the
        // workout is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Deliberately skips super.onBackPressed, so Back never closes the screen directly. It
        // pauses and asks through the dialog instead.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncanceled timer's onFinish. It empties the bar, plays the
     * whistle and speaks the next exercise if the "pito" and "voz" preferences allow (both default
     * to true), then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
        if(sharedPref.getBoolean("voz", true)){
            String msg1 = getResources().getString(R.string.pausa);
            String msg2 = ejercicioNext;
            ttsManager.initQueue(msg1 + msg2);
        }
        Intent nextActivity = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }
	
    /**
     * Builds and shows the dialog from its constructor, so each `new` call displays a fresh
     * dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like the close and continue
            // buttons, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view0) {
                        dialog.dismiss();
					}});
            buttonSalir.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view1) {
					// Leaving the routine cancels the timer logic first. finishAffinity then
					// clears this task's activities before the routine overview starts again.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
					}});
            buttonContinuar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view2) {	
                        dialog.dismiss();
					}});
            dialog.show();
		}
	}

    /**
     * Loads one banner request. The listener callbacks are empty, so load results do not affect
     * the workout.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        {
            // Resumes the banner together with the activity. Pausing happens in onPause.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no tick or finish callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Releases the banner's resources when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
