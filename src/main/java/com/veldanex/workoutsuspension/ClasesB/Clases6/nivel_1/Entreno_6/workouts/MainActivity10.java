/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and animated
 * GIF, counts down 35 seconds with a text readout and a progress bar, and then moves to the next
 * rest screen. A single countdown timer is shared through the fields isPaused, isCanceled and
 * timeRemaining. The pause, info, share and close actions only set flags, and the running timer
 * cancels itself on its next tick. Resuming builds a new timer from the saved remaining time. The
 * arrow buttons, the finish path and the exit dialog each set isCanceled before leaving, so no
 * stale tick or finish callback can navigate a second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen whose pause state lives in flags that the timer callbacks read on every tick.
 */
public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Exercise length in whole seconds. It is used both to build the first timer and as the
     * divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate. Every click handler that speaks through it runs only after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Exercise data that is shown on screen, sent to the detail screen, and spoken when leaving.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Wires every button to the shared pause flags and then starts the first 35-second countdown.
     * The timer and TTS setup come last, after all listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoRoutines = findViewById(R.id.buttonInfoClases);
        buttonInfoRoutines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to stop the countdown: the timer's next tick, at most
                // 100 ms later, sees it and cancels itself.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_22);

        ImageView ImagenFondo = findViewById(R.id.image);
        ImagenFondo.setImageResource(R.drawable.clases_b_06);

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app assets. If the file is missing, the exception is
            // swallowed and the view simply stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies, so the anonymous listener below can capture them for the detail intent
        // extras.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailintent = new Intent(MainActivity10.this, DetailActivityClases.class);
                detailintent.putExtra("titulo", titulo);
                detailintent.putExtra("desc", descripcion);
                detailintent.putExtra("gif", gif);
                detailintent.putExtra("video", video);
                MainActivity10.this.startActivity(detailintent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the exercise length to 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resuming only happens from a paused state, so a second tap cannot start a
                // parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the time left when it was paused
                long duration2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a fresh timer from timeRemaining, cancelling any earlier timer
                // first.
                countDownTimer = new CountDownTimer(duration2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 so that the full length maps to 100. For
                            // example, 35000/350 = 100 and 17500/350 = 50. Because the divisor
                            // keeps the full length, a resumed timer continues the bar from where
                            // it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands on the final tick must not trigger the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextoVoz);
                }
            }
        });

        ImageView Pausar = findViewById(R.id.pausa);
        Pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pausing stops the GIF and sets the flag, but keeps the timer object. Its next
                // tick cancels it, leaving timeRemaining at the last value it displayed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextoVoz);
                }
                isPaused = true;
            }
        });


        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also navigate.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextoVoz = getResources().getString(R.string.pausa);
                    String ActualName = ejercicioName;
                    ttsManager.initQueue(TextoVoz + ActualName);
                }
                // Goes back to the Pause_10 rest screen. Finishing this activity keeps it off the
                // back stack, and the zero transitions remove the switch animation.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                MainActivity10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextoVoz = getResources().getString(R.string.pausa);
                    String NextName = ejercicioNext;
                    ttsManager.initQueue(TextoVoz + NextName);
                }
                // Skips ahead to the same Pause_11 screen that the natural end of the countdown
                // opens.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                MainActivity10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the exit dialog and pauses. Whether the routine is actually left is
                // decided inside the dialog.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking progress value draws from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds for the timer: 35 * 1000 = 35000.
        final long duration1 = duration * 1000;
        CountDownTimer countDownTimer1 = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks every 100 ms. The display and timeRemaining update only while running;
                // otherwise the timer cancels itself.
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
                onCountdownFinish();
            }
        };
        countDownTimer1.start();
        // Stored in the field so that a later resume and onDestroy can cancel it.
        countDownTimer = countDownTimer1;
    }

    /**
     * Read by every tick and finish callback. Any action that leaves or interrupts the exercise
     * sets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Holds the milliseconds left at the last running tick. It starts at 0 and is the starting
     * value for the next resume.
     */
    private long timeRemaining = 0;

    /**
     * Restarts the GIF whenever the screen becomes visible again. The countdown stays in whatever
     * state the flags leave it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the same exit dialog as the close button and pauses
     * the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is the
     * whole call.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog myDialog = new Dialog(context);

            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back just dismisses it. Like Cerrar and Continuar,
            // this leaves the exercise paused until the resume button is used.
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = myDialog.findViewById(R.id.buttonCerrar);

            Button buttonContinuar = myDialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = myDialog.findViewById(R.id.buttonSalir);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so a pending tick or finish
                    // cannot open a rest screen.
                    isCanceled = true;
                    myDialog.dismiss();
                    // Clears this task's activities and then opens the routine's overview screen
                    // fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            // Despite its label, this only closes the dialog. The timer resumes only through the
            // resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }

    /**
     * Natural end of the exercise. It empties the bar, plays the whistle and announces the next
     * exercise, each governed by its preference ("pito" and "voz", both defaulting to on), and
     * then replaces this screen with the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity10.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TextoVoz = getResources().getString(R.string.pausa);
            String NextName = ejercicioNext;
            ttsManager.initQueue(TextoVoz + NextName);
        }

        // Same destination and transition handling as the right arrow, so finishing and skipping
        // lead to the same place.
        Intent siguiente = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(siguiente);
        MainActivity10.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner request. The listener callbacks are left empty.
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

    /**
     * The banner is paused and resumed with the activity lifecycle. The null checks cover a layout
     * without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Cancels whichever timer is current, so no tick or finish callback runs against a destroyed
     * activity, and then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
