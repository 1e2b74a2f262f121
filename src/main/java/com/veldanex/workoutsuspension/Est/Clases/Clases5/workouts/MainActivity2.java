/*
 * Runs one timed exercise step of a suspension-training class: it shows the exercise's animated
 * GIF, counts down 25 seconds with a progress bar and a seconds label, and then moves on to the
 * next pause screen. The countdown runs on a CountDownTimer that ticks every 100 ms and reads the
 * shared flags isPaused and isCanceled on each tick, so every button only sets those flags instead
 * of stopping the timer directly. While running, the timer stores its last remaining time in
 * timeRemaining, and the continue button starts a new timer from that value. Spoken cues go
 * through TTSManager and a whistle through SoundPool, each depending on the "voz" and "pito"
 * preferences. A bottom ad banner is loaded once and then follows the activity's resume, pause and
 * destroy calls.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise in the class sequence; the left button leads to Pause_2 and the
 * right button or the end of the countdown leads to Pause_3.
 */
public class MainActivity2 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base that turns milliseconds into the
     * progress bar value.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and next; a running timer checks it on each tick and
     * cancels itself, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer tick or finish that is still pending does
     * nothing more.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last remaining milliseconds seen by a running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Exercise icon slots that this exercise does not use; onCreate hides them all.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_13);
        ejercicioDesc = getResources().getString(R.string.Desc_est_13);
        // Asset file name, read as raw bytes for the GIF view and passed to the detail screen.
        ejercicioGif = "est_13.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "7e3JrYVCCVI";
        // Spoken after the pause cue when moving forward, so the next exercise is announced.
        ejercicioNext = getResources().getString(R.string.est_15);

        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous info click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView herramientas = (ImageView) findViewById(R.id.ejer2);
        herramientas.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it resumes only when the
                // continue button is pressed after returning.
                isPaused = true;

                // Abre el detalle del ejercicio
                Intent link = new Intent(MainActivity2.this, DetailActivityClases.class);
                link.putExtra("titulo", titulo1);
                link.putExtra("desc", desc1);
                link.putExtra("gif", gif1);
                link.putExtra("video", video1);
                startActivity(link);
            }
        });

        //Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtengo los d valores de tiempo
        duration = Integer.parseInt("25");

        // Anuncios adMob: inicializo Admob, mBottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field is assigned on the line above, and it must be set before this call
        // because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        /** - Botón continuar (sonido 2) - */
        ImageView button_continuar = (ImageView) findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored while already running, so repeated taps cannot start a second concurrent
                // timer.
                if (!isPaused) return;
                // Start the countdown timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time instead of the full duration, with the
                // same 100 ms tick and the same pause and cancel checks as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Si pulso botón "pausa", cancela animación y cuenta atrás
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Seguimos con la cuenta atrás
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar progress based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same mapping as the first timer, so the bar continues from where it
                            // stopped.
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante cuando se cancela el contador
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones cuando finaliza la cuenta atrás
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to true when it was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(continuar);
                }
            }
        });

        /** - Botón pausa, pone pausa la animación y la cuenta atrás - */
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) { //Si hablo esta opción habilitad
                    // Di 'Pausa'
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is set here; the timer notices it on its next tick, within about
                // 100 ms, and cancels itself, leaving timeRemaining at the last ticked value.
                isPaused = true;
            }
        });

        /** - Botón izquierda (sonido 2) - */
        ImageView button_back = (ImageView) findViewById(R.id.left);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set before finishing, so a tick or onFinish that is already
                // queued cannot also open Pause_3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { //Si hablo esta opción habilitad
                    // Di 'Pausa | NombreEjercicio
                    String atras = getResources().getString(R.string.pausa);
                    String NombreEjer = ejercicioName;
                    // Speaks the pause cue followed by the current exercise name.
                    ttsManager.initQueue(atras + NombreEjer);
                }

                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Zero animations make the switch between steps look immediate.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so Back on the pause screen
                // does not return to it.
                finish();
            }
        });

        /** - Botón derecha (sonido 2) - */
        ImageView button_next = (ImageView) findViewById(R.id.right);
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { //Si hablo esta opción habilitad
                    // Di 'Pausa | NombreEjercicio
                    String siguiente = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    // Announces the next exercise, the same phrase onCountdownFinish uses.
                    ttsManager.initQueue(siguiente + nombreEjer);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused however the dialog is dismissed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación
                gifImageView.stopAnimation();
                isPaused = true;

                // Crea el intent para compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares a plain-text store link through the system chooser.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Start the ProgressBar at the bottom of the screen and set its rotation to 180 degrees
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar and label are looked up here, before the first timer starts, because every tick
        // writes to both.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Init
        ttsManager = new TTSManager();
        // Created after the click listeners but before any of them can run.
        ttsManager.init(this);


        // 25 * 1000 = 25000 ms.
        long durationInMilliseconds = duration * 1000;


        // Start the countdown timer
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            // Each tick either cancels a paused or cancelled timer or updates the label, the bar
            // and timeRemaining.
            public void onTick(long millisUntilFinished) {
                // Si pulso botón "pausa", cancela animación y cuenta atrás
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seguimos con la cuenta atrás
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar progress based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Divisor is duration*10 = 250, so 25000 ms left gives 100, 12500 ms gives 50,
                    // and less than 250 ms gives 0; the label shows whole seconds, so 24999 ms
                    // shows 24.
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante cuando se cancela el contador
                    timeRemaining = millisUntilFinished;
                }
            }

            // Skipped when paused or cancelled, so only an uninterrupted countdown moves on
            // automatically.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones cuando finaliza la cuenta atrás
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the value of
        // isPaused; the countdown itself still waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }

    //Huboton Back Click
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses just like the close
        // button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish after an uninterrupted run; it clears the bar, plays the
     * optional whistle and voice cue, and moves on to Pause_3.
     */
    private void onCountdownFinish() {
        // Acciones cuando finaliza la cuenta atrás

        progressBar.setProgress(0);
        // The whistle preference also defaults to true when it was never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Di 'Pausa | NombreEjercicio
            String siguiente = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(siguiente + nombreEjer);
        }
        Intent i = new Intent(this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Ends this step so it is not kept under the pause screen.
        finish();
    }

    /**
     * AdMob Bottom Banner.
     */
    private void setUpBottomBanner() {
        // banner bottom
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is built once here; onResume and onPause only resume and pause the same
        // banner.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad have no effect on the workout.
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
        // banner_bottom
        if (mBottomBanner != null) {
            // The null check keeps this lifecycle call harmless if the banner was not found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // banner_bottom
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a timer that may still be running so it does not tick after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // banner_bottom
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*
    Diálogo para cerrar la rutina
     */
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in one go; the instance itself is not kept by
         * callers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it, with the same result as the close
            // icon or the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish so no pending tick or finish of the timer acts on the
                    // screen that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Abre la lista de la clase
                    Intent opcion = new Intent(getApplicationContext(), Clase5Activity.class);
                    // Returns to the class exercise list after finishing this step.
                    startActivity(opcion);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Showing happens inside the constructor, so creating the object is enough to open the
            // dialog.
            dialog.show();
        }
    }
}
