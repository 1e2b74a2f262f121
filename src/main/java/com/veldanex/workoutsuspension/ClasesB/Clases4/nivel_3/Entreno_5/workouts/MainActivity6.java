/*
 * Runs one timed exercise screen of a suspension-training routine. It shows the exercise title,
 * image and looping GIF, counts down fifty seconds on a text label and a progress bar, and then
 * opens the next rest screen. The buttons and the countdown callbacks share two flags, isPaused
 * and isCanceled. A running timer that sees either flag cancels itself on its next tick, and
 * timeRemaining keeps the last ticked value so the resume button can start a fresh timer from
 * there. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Default preferences, read on every cue so that changes to "voz" or "pito" take effect
     * without restarting the screen.
     */
    private SharedPreferences sharedPref;
    
    /**
     * Exercise length in seconds, set to 50 in onCreate. It sets the starting milliseconds and
     * also scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped. Set by pause, info, share, close and back;
     * cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a pending timer neither updates the UI nor navigates
     * in onFinish.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that was applied. The resume button restarts from this
     * value instead of the full duration.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Title, description, GIF asset name and video id of this exercise, forwarded as extras to
     * DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken after the "pausa" text when moving forward.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags a pause so the running timer cancels itself while the
                // info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 myDialog = new DialogInfoClases4Nivel3Entreno5(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        ejercicioNext = getResources().getString(R.string.trx_05);


        // Tittle - Imagen - GIF
        ImageView imagen = findViewById(R.id.image);
        // Static picture for the exercise, separate from the animated GIF loaded below.
        imagen.setImageResource(R.drawable.clases_b_04);

        TextView tittle = findViewById(R.id.titulo);
        tittle.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets into a byte array because GifImageView is fed raw bytes
            // with setBytes. If the asset cannot be read, the screen keeps working with no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error al cargar el gif
        }


        // Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);



        // Boton Info
        LinearLayout boInfo = findViewById(R.id.info);
        boInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so the countdown does not run out and
                // navigate away while the user reads.
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 50 seconds, giving 50000 ms for the first timer.
        duration = Integer.parseInt("50");


        // banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        /******************************************************************/
        /************************   Botones   ************************/
        /******************************************************************/


        // Start
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume only acts when paused, so a tap while running does not restart the
                // countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Resumir/Reiniciar countdown
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never drive the same
                    // label and bar.
                    countDownTimer.cancel();
                }
                // Timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0-100 scale: 50000 / (50 * 10) = 100 at
                            // the start, and 25000 / 500 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualizar tiempo restante
                        } else {
                            // A pause or cancel seen here stops this timer, and timeRemaining
                            // keeps the last value applied.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends while flagged must not move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    final String sonidoText = getResources().getString(R.string.sn_weiter);
                    // The resume cue is only queued to speech. The timer above is already running.
                    ttsManager.initQueue(sonidoText);
                }
            }
        });

        // Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not cancel the timer directly. Setting isPaused makes it cancel itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String sonidoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidoText);
                }

                isPaused = true;
            }
        });

        // Back
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el countdown
                isPaused = true;
                // Both flags are set so neither the live timer's ticks nor its onFinish act after
                // this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjer);
                }

                // Back goes to the rest screen before this exercise (Pause_6). finish() removes
                // this screen from the stack, and the zero transition swaps screens without
                // animation.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skip/ Next
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el countdown
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjer);
                }

                // Skipping goes to the same rest screen as a finished countdown (Pause_7), and it
                // speaks the next exercise name instead of this one.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds and shows the exit confirmation, then pauses. Only its exit button leaves
                // the routine.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown does not advance while
                // another app is in front.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that, as the value falls from 100 to 0, the bar empties from the
        // opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are registered but before any can fire, since clicks are
        // only delivered once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication uses a long literal, so duration * 1000 is computed in long
        // arithmetic.
        long initialMillis = duration * 1000L;

        // The first countdown starts as soon as the screen is created. Its tick and finish logic
        // mirrors the timer built by the resume button.
        countDownTimer = new CountDownTimer(initialMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar tiempo restante
                } else {
                    // Pausar el countdown
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /******************************************************************/
    /*********************   Lifecycle Override   **********************/
    /******************************************************************/


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. The countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina myDialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /******************************************************************/
    /************************   Methods   *****************************/
    /******************************************************************/


    // Countdown Finish
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick may have left a small remaining value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Whistle on completion unless the "pito" preference is off. Missing keys default to
            // true.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjer);
        }

        // A finished countdown moves on to the following rest screen and finishes this one, so the
        // exercise is not left on the back stack.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner
    private void setUpBottomBanner() {
        // The banner is requested once at creation and uses the test device id constant.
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
        if (mBottomBanner != null) {
            // Forwards lifecycle events to the AdView, guarded because the banner may not be set
            // if creation failed before it was found.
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
        // Cancels any pending timer so callbacks do not touch views or start Pause_7 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog, built and shown from its constructor. It is an inner class so its
     * buttons can set isCanceled and call activity methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog. The screen stays paused
                    // until the resume button is tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelar el countdown
                    isCanceled = true;

                    dialog.dismiss();
                    // Ends this activity and every activity below it in the task, then starts the
                    // routine's overview screen as a new entry.
                    finishAffinity(); // Cerrar todas las actividades de la aplicación
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
