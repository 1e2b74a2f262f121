/*
 * Runs one timed exercise screen of a workout plan. It loads the exercise text, gif and detail
 * data, counts down 50 seconds with a progress bar and spoken cues, then moves to the next pause
 * screen. One helper countdown timer drives the screen. Buttons never stop it directly; they set
 * the shared isPaused and isCanceled flags, which the timer reads on every tick and at finish.
 * Resuming builds a fresh timer from timeRemaining, the last value a tick stored. The screen is
 * left via Pause_15 (time up or right arrow), Pause_14 (left arrow), or a close dialog that
 * reopens the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Shows the whole seconds left; it is written only by a running timer's onTick.
     */
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate only after every click listener is set, but it is read only inside timer
     * callbacks, which start later.
     */
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It scales both the starting time (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Set by every pausing action and by both arrows. A set flag makes the next tick cancel its
     * timer and makes onFinish skip navigation.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left rather than paused. It is cleared again only by
     * continuar.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. A fresh timer on resume starts from
     * this value.
     */
    private long timeRemaining = 0;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * The first four values are passed as extras to the detail screen, and ejercicioNext is spoken
     * when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    private GifImageView gifImageView;

    // Test device id, used to get test ads on this device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock screen rotation (portrait)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created for its side effect of showing. Setting isPaused first
                // stops the countdown while the info is open.
                new DialogInfoClases4Nivel3Entreno5(MainActivity14.this);
            }
        });

        // Fixed data for this one exercise; the gif name must match a file in the assets folder.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        // Set the text in the view.
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set gif view depending on the workout name
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs with no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ButtonDetail = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen after pausing, so the countdown stops at its next tick and waits
        // for continuar.
        ButtonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                MainActivity14.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 50, giving a 50 000 ms countdown.
        duration = Integer.parseInt("50");

        // Find the ad view and load it with an ad request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts after a pause. Otherwise a second timer would start alongside the
                // running one.
                if (!isPaused) return;
                // Resume the countdown from the remaining time

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: if the pause came at 23 400 ms left, the new timer starts from 23 400,
                // and the display goes on from 23.
                long timeInMillis = timeRemaining;

                // Cancels any previous timer so at most one instance keeps firing callbacks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {

                            // Updating time remaining and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 50 the divisor is 500, so 50 000 ms maps to
                            // 100 and 25 000 ms to 50, counting down to 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a timer that reaches its end just as a pause lands, so no
                        // navigation happens while paused or leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue defaults to on when the "voz" preference was never saved.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String weiter_1 = MainActivity14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter_1);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Clic on pause button

                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String pausa_1 = MainActivity14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_1);
                }

                // Only this flag is set here; the running timer sees it within one tick and
                // cancels itself.
                isPaused = true;
            }
        });

        // Flecha 1 a la izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Clic on go to a previous workout button

                isPaused = true;
                // Both flags are set so the timer stays stopped while this activity moves on.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String pausa = MainActivity14.this.getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }

                // Goes back to the preceding pause screen. finish removes this screen so Back does
                // not return to a half-run timer.
                Intent nextActivity = new Intent(MainActivity14.this, Pause_14.class);
                MainActivity14.this.startActivity(nextActivity);
                // Passing zero for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                MainActivity14.this.finish();
            }
        });

        // Flecha 1 a la derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Clic on next workout button

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String pausa = MainActivity14.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Same step as the timer reaching zero, but without the whistle and without
                // resetting the progress bar.
                Intent nextActivity = new Intent(MainActivity14.this, Pause_15.class);
                MainActivity14.this.startActivity(nextActivity);
                overridePendingTransition(0, 0);
                MainActivity14.this.finish();
            }
        });

        // Close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses behind the confirmation dialog. Closing the dialog by its close icon or continue
        // button leaves the screen paused until continuar is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dialogo cancelar
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before the share chooser opens, so time does not run while the user is away.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String Text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, Text);
                MainActivity14.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it appear to shrink from the opposite side as the
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Must exist before any cue is queued; the resume, pause and arrow handlers all call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long: 50 * 1000 gives 50 000 ms.
        long timeInMillis = duration * 1000;

        // Timer counter
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer from outside; each tick checks the flags and cancels
                // itself. Any button that pauses only has to set isPaused, and the next tick (at
                // most 100 ms later) ends this timer. timeRemaining keeps the last value shown,
                // which is what continuar resumes from.
                if (!isPaused && !isCanceled) {
                    // Updating time remaining and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer. A paused or canceled run never reaches
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    // Iniciar el gif al iniciar la rutina
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen becomes visible again. The countdown itself stays
        // paused until continuar.
        gifImageView.startAnimation();
    }

    // Detener el gif al salir de la rutina
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Boton de ir atras del dispositivo
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the same confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        // Detener gif
        gifImageView.stopAnimation();
        // Poner pause
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish while neither flag is set. It clears the bar, plays the
     * whistle and speaks the next exercise (each if its preference allows), then replaces this
     * screen with Pause_15.
     */
    private void onCountdownFinish() {

        // The last tick can leave a small value such as 1 (at 999 ms / 500 = 1), so the bar is
        // cleared here.
        progressBar.setProgress(0);

        // Plays the workout finish sound
        boolean pitido = sharedPref.getBoolean("pito", true);

        if (pitido) {
            // The whistle uses the application context, so the sound does not depend on this
            // activity staying alive.
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);

        if (voz) {
            String pausa = MainActivity14.this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        MainActivity14.this.startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity14.this.finish();
    }

    /**
     * Setup the bottom banner ad from AdMob
     */
    private void setUpBottomBanner() {
        // Marks the device id as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // Desarrollo
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner's loading has no effect on the countdown or
        // navigation.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Respond to lifecycle events for the bottom banner ad
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity.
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
        // Cancels the current timer so no later callback can update views or start the next screen
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close confirmation when constructed. Because it is an inner class, its
     * buttons change this activity's flags and call its methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activityContext) {
            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog, with the same effect as the
            // continue button: the screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView CloseDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            CloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as canceled before leaving, so a timer still alive cannot
                    // navigate on finish.
                    isCanceled = true;
                    // finish
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then opens the
                    // plan screen as the new starting point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
