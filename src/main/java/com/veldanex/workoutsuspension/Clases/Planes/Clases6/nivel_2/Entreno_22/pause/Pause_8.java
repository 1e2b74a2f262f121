/*
 * Runs a 40-second rest screen before the next exercise of a workout. It shows that exercise's GIF
 * and title and counts down; when the timer ends it whistles, speaks the name and opens
 * MainActivity8, closing the task below it. All handlers share the flags isPaused and isCanceled
 * with the timer callbacks: a handler sets a flag, and the timer cancels itself on its next tick.
 * The last tick's remainder is kept in timeRemaining for the continue button to build a
 * replacement timer. The arrows jump to MainActivity7 or MainActivity8, and the exit dialog
 * returns to Clase6Nivel2Entreno22. Only a bottom banner ad is used here, tied to the lifecycle
 * callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private AdView mBottomBanner;

    // TTS object
    private TTSManager ttsManager = null;

    /**
     * The GIF view is stopped by every pause action and by onStop, and restarted by continue and
     * onStart.
     */
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Rest length in seconds. It sets the timer length and is the divisor for progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    // For pause
    private boolean isPaused = false;
    /**
     * This always refers to the most recent timer. Continue cancels it before replacing it, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    // For cancel timer
    private boolean isCanceled = false;

    /**
     * The value from the last tick that ran unpaused. It is the starting length for the timer
     * built by continue, and it is 0 before any tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				// Stop gif´s
                gifImageView.stopAnimation();
                // Opening the tutorial dialog pauses the countdown. The countdown resumes only
                // through the continue button.
                isPaused = true;
				openDialogTutorial();
            }
        });

        // The previous exercise's name, spoken only by the left arrow before going to
        // MainActivity7.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z62);
        ejercicioDesc = getResources().getString(R.string.Desc_z62);
        ejercicioGif = "z62.gif";
        ejercicioVideo = "8bOE-awwvdc";

        TextView titulo = ((TextView) findViewById(R.id.titulo));
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // The GIF asset is read fully into memory. If it fails to open, the view shows nothing
            // and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer8);
        imageViewEjercicio.setImageResource((R.drawable.ic_ejercicios));
        imageViewEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase_imagen = ((ImageView) findViewById(R.id.image));
        clase_imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the info-row listener can capture them for the DetailActivityClases
        // extras.
        final String titulo_intent = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Returning only restarts the GIF
                // through onStart.
                isPaused = true;
                Intent detalle_intent = new Intent(Pause_8.this, DetailActivityClases.class);
                detalle_intent.putExtra("titulo", titulo_intent);
                detalle_intent.putExtra("desc", desc);
                detalle_intent.putExtra("gif", gif);
                detalle_intent.putExtra("video", video);
                startActivity(detalle_intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Set text of pause
        String pause = getString(R.string.preparate);
        ((TextView) findViewById(R.id.textPausa)).setText(pause);

        // Shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause time in seconds
        String timeVar = "40";
        // Parsing the literal gives 40 seconds, so the timer below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(timeVar);

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);

        // Show time in textview
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS manager
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, so the end and button paths can queue
        // speech.
        ttsManager.init(this);

        // We initially set the time countdown and the interval
        long millisInFuture = duration * 1000;
        // The timer ticks every 100 ms, which bounds how long a pause takes to stop it.
        long countDownInterval = 100;

        // Timer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisLeft) {
                //if the button was not pressed, continue to count down, else if pause or cancel, stop the timer
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisLeft / 1000));
                    // Progress is millisLeft / (duration * 10) = millisLeft / 400. For example,
                    // 40000 ms gives 100 and 10000 ms gives 25, and the text shows whole seconds,
                    // truncated (10000 ms shows "10").
                    int m = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(m);
                    // Only unpaused ticks update the remainder, so the value kept is the one from
                    // the tick before the flag was seen.
                    timeRemaining = millisLeft;
                } else this.cancel();
            }

            public void onFinish() {
                // After a pause or cancel, the ending timer does nothing, so it cannot open
                // MainActivity8 on its own.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent continuar = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity8 cannot return here.
                finishAffinity();
			}
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back both open the exit dialog and pause the countdown. Dismissing the
                // dialog does not resume it.
                cuadroDialogo();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A fixed store link is shared as plain text through a chooser, after the
                // countdown is paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue works only after a pause. Otherwise it would start a second timer
                // beside the running one.
                if (!isPaused) return;
                // Speak text
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);

                }

                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;
                // The replacement timer runs for the saved remainder. For example, 23400 ms left
                // gives a first progress of 23400 / 400 = 58.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer can still be live if no tick has run since the pause. Cancelling
                // it prevents two timers from counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //New timer
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisLeft) {
                        //if the button was not pressed, continue to count down, else if pause or cancel, stop the timer
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisLeft / 1000));
                            int m = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(m);
                            timeRemaining = millisLeft;
                        } else this.cancel();
                    }

                    public void onFinish() {
                        // This end path repeats the first timer's checks, sounds and move to
                        // MainActivity8.
                        if (isPaused || isCanceled) return;
                        // Speak text
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String myText = ejercicioName;
                            ttsManager.initQueue(myText);
                        }

                        progressBar.setProgress(0);
                        Intent continuar = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(continuar);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and may speak. The timer stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the live timer cancels itself rather than opening
                // MainActivity8 after this screen has moved back.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                Intent continuar = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this activity, not the rest of the task.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead also cancels the live timer, so MainActivity8 is started only
                // once.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent continuar = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible. The timer and the flags are
        // left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of closing the screen.
        cuadroDialogo();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Show dialog to leave the routine
    private void cuadroDialogo() {
        // The constructor shows the dialog, so the new instance is not kept.
        new DialogCerrarRutina(this);
    }

    private class DialogCerrarRutina {
	    private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable means a tap outside or Back closes the dialog like the close icon, and
			// the countdown stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			//buttonCerrar
			buttonCerrar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			//buttonSalir
			buttonSalir.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
                    // isCanceled is set before finishing so any timer still running cannot start
                    // MainActivity8. Only this activity is finished before the workout screen
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
				}
			});

			//buttonContinuar
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					dialog.dismiss();
				}
			});
			dialog.show();
	    }
    }

    // AdMob
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for the banner request.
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
        // Cancelling the timer on destroy stops its callbacks from running after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Pop for tutorial
    private void openDialogTutorial() {
        // The info dialog is opened with this activity as its context.
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
