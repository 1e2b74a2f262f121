/*
 * Runs a 40-second countdown before an exercise, showing the exercise title, its looping GIF and
 * an ad banner, then opens MainActivity11 when time runs out. All the click listeners and both
 * timers share two flags, isPaused and isCanceled. Each tick cancels the timer once either flag is
 * set, and onFinish moves on only when both are clear. Pause, info, share, close and back set
 * isPaused, and continue starts a new timer from timeRemaining, the last value a tick recorded.
 * The arrow buttons and the exit choice set isCanceled before leaving, so a timer still pending
 * cannot open a second screen. The "pito" and "voz" preferences, both defaulting to true, control
 * the whistle and the spoken cues.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {


    /**
     * Its animation is stopped whenever the countdown is paused and restarted by continue and
     * onStart.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Display strings fixed in onCreate; ejercicioName is also spoken when the countdown ends and
     * by the right arrow, and ejercicio0Name by the left arrow.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and is the divisor for the
     * progress bar scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; the active timer reads it on its next
     * tick, at most about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, so that a timer that still ticks or finishes cannot also
     * start MainActivity11.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each tick that is not paused, so it holds the last shown remaining time and is
     * the start value for the timer that continue creates.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it; the countdown stays paused until continue
                // is pressed.
                new DialogInfoClases6Nivel2Entreno22(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif  = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened the IOException
            // is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies capture the exercise data for the anonymous listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen so the countdown does not finish and
                // move on while that screen is shown.
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        Pause_11.this.setUpBottomBanner();


        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches that are read
        // at each cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the timer starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction to its normal fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is set up before the timer starts, because onFinish and the buttons
        // queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);

        long millisInput = duration * 1000;
        countDownTimer = new CountDownTimer(millisInput, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; it stops here on the next 100 ms tick,
                // leaving timeRemaining at the previous tick's value.
                if (isPaused||isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto 0–100 for a 40 s run: 40000 / 400 = 100, 20000
                    // / 400 = 50, 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after pause or leaving, so no cue is played
                // and no screen is started.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the arrow buttons, which finish only this screen.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // Shows the exit dialog and pauses; dismissing it without leaving keeps isPaused
                 // set, so the user resumes with the continue button.
                 new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses so the countdown cannot finish while the share chooser is open.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Y pulsa  para continuar
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {

                                            public void onClick(View view) {
                                                // Returning here when not paused means a second
                                                // press cannot start an extra timer.
                                                if (!isPaused) return;

                                                if (sharedPref.getBoolean("voz", true)) {
                                                    String snWeiter = getResources().getString(R.string.sn_weiter);
                                                    ttsManager.initQueue(snWeiter);
                                                }
                                                // Both flags are cleared before the new timer
                                                // starts, or its first tick would cancel it straight
                                                // away.
                                                gifImageView.startAnimation();
                                                isPaused = false;
                                                isCanceled = false;

                                                // Continue does nothing while the countdown runs, so only one timer counts down.
                                                long millisInput = timeRemaining;
                                                // Cancels the old timer in case it has not yet
                                                // reached the tick where it cancels itself.
                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }
                                                // Restarts from the saved time, e.g. a pause seen at
                                                // the 23500 ms tick resumes at 23500 ms and shows
                                                // 23; it repeats the first timer's tick and finish
                                                // logic.
                                                countDownTimer = new CountDownTimer(millisInput, 100) {

                                                    public void onTick(long millisUntilFinished) {
                                                        if (isPaused||isCanceled){
                                                            cancel();
                                                        } else {
                                                            textView.setText("" + millisUntilFinished / 1000);
                                                            // Still divides by the full duration, so the bar
                                                            // continues from where it stopped instead of
                                                            // refilling to 100.
                                                            int progress = (int) (millisUntilFinished / (duration*10));
                                                            progressBar.setProgress(progress);
                                                            timeRemaining = millisUntilFinished;
                                                        }
                                                    }

                                                    public void onFinish() {
                                                        // Same guard as the first timer: a pause or exit
                                                        // after the restart prevents navigation.
                                                        if (isPaused || isCanceled) return;
                                                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                        if (sharedPref.getBoolean("voz", true)) {
                                                            String ejercicioName = Pause_11.this.ejercicioName;
                                                            ttsManager.initQueue(ejercicioName);
                                                        }
                                                        progressBar.setProgress(0);
                                                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                                                        startActivity(intent);
                                                        overridePendingTransition(0, 0);
                                                        // Same exit path as the first timer: whistle and
                                                        // voice cues, progress bar emptied, then
                                                        // MainActivity11 opened without animation.
                                                        finishAffinity();
                                                    }
                                                }.start();

                                            }
                                        }
        );

        //Y pulsa  para pausar
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {

            // Pausing only sets the flag and stops the GIF; the running timer cancels itself on
            // its next tick.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPause);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Both flags are set so the running timer neither ticks on
                                        // nor finishes into MainActivity11 after this screen has
                                        // switched.
                                        isPaused = true;
                                        isCanceled = true;

                                        if (sharedPref.getBoolean("voz", true)) {
                                            // The left arrow announces ejercicio0Name and opens
                                            // MainActivity10, while the right arrow announces
                                            // ejercicioName and opens MainActivity11.
                                            String ejercicioName = ejercicio0Name;
                                            ttsManager.initQueue(ejercicioName);
                                        }

                                        Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }
        );

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

                                     @Override
                                     public void onClick(View v) {
                                         isPaused = true;
                                         isCanceled = true;

                                         if (sharedPref.getBoolean("voz", true)) {
                                             String ejercicioName = Pause_11.this.ejercicioName;
                                             ttsManager.initQueue(ejercicioName);
                                         }

                                         Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                                         startActivity(intent);
                                         overridePendingTransition(0, 0);
                                         finish();
                                     }
                                 }
        );

    }

    /**
     * Confirmation dialog for leaving the routine; constructing it shows it. Only the leave button
     * changes state, and the other two buttons just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it, with the countdown left
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinueDialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so a timer that is still pending cannot
                    // open the next exercise after the user leaves for Clase6Nivel2Entreno22.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
                }
            });


            buttonContinueDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible again, for example after returning
        // from the detail screen.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and shows the same exit dialog as the close
        // button.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner once from onCreate; the listener callbacks are empty, so load and
     * close events have no effect.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, each guarded against a missing view.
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
        // Cancels whichever timer is current so it cannot tick or finish and start MainActivity11
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
