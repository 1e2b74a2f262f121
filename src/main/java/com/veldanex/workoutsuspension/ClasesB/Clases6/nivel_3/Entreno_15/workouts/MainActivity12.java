/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * counts down a fixed 35 seconds on a circular progress bar and a text label, and when time runs
 * out it plays a whistle, speaks the next exercise and opens Pause_13. Every button and both timer
 * callbacks share two flags, isPaused and isCanceled. A handler that pauses only sets a flag, and
 * the running CountDownTimer cancels itself on its next 100 ms tick. Continue builds a new timer
 * from timeRemaining, the last value stored by onTick. Voice prompts and the whistle depend on the
 * "voz" and "pito" default preferences, which count as true when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The lifecycle callbacks only keep the GIF animation and the banner in step with visibility. The
 * countdown follows the flags alone and is not paused by onPause or onStop.
 */
public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every handler that leaves or covers the exercise, and cleared only by Continue.
     * onFinish also checks it, so a pause caught at the last moment does not advance to the next
     * screen.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is left for good, by the skip buttons or the dialog's exit button, and
     * cleared again by Continue. A plain pause never sets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick, so it lags the real value by at most 100 ms. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * ejercicioNext is the name spoken with the pausa prefix before moving on to Pause_13.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Exercise length in seconds. It also sets the progress divisor, so changing it rescales both
     * the countdown and the bar.
     */
    private int duration;

    // BANNER
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on each banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set screen orientation portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only pauses. The timer stops on its next tick, and the
                // user must press Continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity12.this);
            }
        });

        // ANIMACIÓN DE IMAGEN / GIF
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_20);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is ignored and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView12 = (ImageView) findViewById(R.id.ejer12);
        imageView12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, asset name and video id to the detail screen as
                // extras under these four keys.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so durationMillis below comes to 35000.
        duration = Integer.parseInt ("35");

        // Obtener identificador AdView desde la vista
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up on the line above.
        setUpBottomBanner();

        // CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;

                // The old timer has normally cancelled itself already on a paused tick. Cancelling
                // it here also covers a pause that was set between two ticks.
                if (timer != null) {
                    timer.cancel();
                }
                // Crear un nuevo cronómetro con el tiempo restante y una tasa de 100 milisegundos
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Si la actividad está en pausa o el temporizador ha sido cancelado, cancelar el temporizador y salir del método
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Actualizar el tiempo restante cada vez que se llama a onTick()
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // A pause or exit that arrives after the last tick has run must still not
                        // trigger the move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Iniciar el temporizador
                timer.start();

                // Speaks the resume prompt only when "voz" is on. A missing key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // PAUSE
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only a flag. The timer sees it on its next tick, and timeRemaining keeps the
                // value from the tick before.
                isPaused = true;
            }
        });

        // LEFT
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps its onFinish from starting
                // a second screen change after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // The prompt joins the pausa string with this exercise's own name. Right and
                    // the normal finish use ejercicioNext instead.
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animations make the jump to the pause screen instant, and finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // The same destination as a normal finish of the countdown: both open Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON EXIT
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog, then pauses. The dialog's own buttons decide whether the user
                // leaves.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // Wraps the send intent in a chooser titled Share with, so the user picks the
                // target app each time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESSBAR CIRCLE TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, which changes where the ring starts and the direction it shrinks
        // in.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Get TTS Instance
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first countdown.
        long durationMillis = duration * 1000;

        // Crear un nuevo cronómetro con la duración total y una tasa de 100 milisegundos
        timer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Si la actividad está en pausa o el temporizador ha sido cancelado, cancelar el temporizador y salir del método
                if (isPaused || isCanceled) {
                    // Cancelling inside onTick ends this timer for good, so resuming needs the new
                    // timer that Continue builds.
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Gives a percentage of the full length. With duration 35 the divisor is 350, so
                // 35000 ms gives 100 and 17500 ms gives 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Actualizar el tiempo restante cada vez que se llama a onTick()
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while isPaused is set,
        // because the flag is not checked here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. Nothing is finished here; the dialog offers the way
        // out instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm dialog inside its constructor. Callers just create an instance
     * and do not keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog can be cancelled, tapping outside it or pressing back simply
            // dismisses it and leaves the exercise paused.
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
                    // Makes the timer stop on its next tick in case it is still running while the
                    // activity is being finished.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task before opening the
                    // routine screen, so going back from there does not return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses. isPaused stays set, so the
                    // countdown resumes only through the Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish after both flags have been checked. It empties the bar,
     * plays the whistle and speaks the next exercise if the preferences allow, then opens Pause_13
     * with no transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // BANNER
    private void setUpBottomBanner() {
        // Solicitar bloque de banner
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el bloque de banner con la respuesta
        mBottomBanner.loadAd(adRequest);

        // Escuchador banner
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so load and close events change nothing on this
            // screen.
            @Override
            public void onAdLoaded() {
                // Anuncio cargado
            }

            @Override
            public void onAdClosed() {
                // Anuncio cerrado
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reanuda el anuncio cuando la actividad se reanuda
        if (mBottomBanner != null) {
            // Only the banner follows onResume and onPause; the countdown is not tied to them.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausa el anuncio cuando la actividad se pone en segundo plano
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no later tick writes to the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        // Destruye el anuncio
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
