/*
 * Runs one timed exercise step: onCreate loads this exercise's text and GIF, wires the buttons and
 * starts a 35-second countdown. The buttons reach the running timer only through the isPaused and
 * isCanceled fields, which the timer checks on each tick and cancels itself when either is set.
 * Play replaces the timer with a new one that starts from timeRemaining. The left button leads to
 * Pause_9, the right button and the end of the countdown both lead to Pause_15, and the close
 * dialog's exit clears the task and opens Clase6Nivel2Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners that use it. Those listeners only call
     * it when clicked, which happens after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds (35). Both timers sit beside local variables also named duration
     * that hold milliseconds, so inside them the field is written as MainActivity9.this.duration.
     */
    private int duration;
    /**
     * Set by Info, Pause, Share, Close and Back, and cleared only by Play. The running timer
     * cancels itself on its next tick when this or isCanceled is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left, right or exit buttons, so late timer callbacks do
     * nothing. Play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last displayed tick, and 0 until the first tick. Play starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer9, ejer8, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Exercise data set once in onCreate: the name, the description, the GIF's asset file name,
     * the video value passed to the detail screen, and the name of the following exercise,
     * announced on skip and on finish.
     */
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Btn Información clases
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Info stops the GIF and pauses. The countdown stays stopped until Play is
                // pressed.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno14 dialogInfoClases = new DialogInfoClases6Nivel2Entreno14(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Must name a file in assets. Otherwise the load below fails without any message and the
        // GIF view gets no bytes.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        // Hides slots ejer11 through ejer15 of the shared layout. ejer9 gets this screen's icon
        // further down.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory and hands the bytes to the view. On IOException
        // nothing is set and onCreate goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the anonymous Info listener, holding the values assigned above.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                                        // Opens the detail screen with the extras titulo, desc,
                                        // gif and video. After returning, the exercise stays
                                        // paused until Play.
                                        Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                                        i.putExtra("titulo", finalEjercicioName);
                                        i.putExtra("desc", finalEjercicioDesc);
                                        i.putExtra("gif", finalEjercicioGif);
                                        i.putExtra("video", finalEjercicioVideo);
                                        startActivity(i);
                                    }
                                }
        );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the initial timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Initialize bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Buttons
        ImageView button4 = findViewById(R.id.continuar);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing Play during a running countdown cannot start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of timeRemaining. It shadows the field of the same name, which is why
                // the progress formula uses MainActivity9.this.duration.
                long duration = timeRemaining;
                // The old timer is cancelled before the reference is replaced, so only one timer
                // updates the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full exercise: millis / (35 * 10) = millis / 350.
                            // A resume from 20000 ms shows 57 (integer division) and falls to 0.
                            // The bar therefore picks up where it stopped instead of jumping back
                            // to 100.
                            int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Only displayed ticks update timeRemaining, so a pause keeps the last
                            // value the user saw.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after pausing or leaving returns here, so it
                        // cannot open Pause_15.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken only when the "voz" preference is on, which is true when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView button5 = findViewById(R.id.pausa);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly. The flag makes the timer cancel on its
                // next tick and leaves timeRemaining at the last displayed value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        });

        ImageView button6 = findViewById(R.id.left);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the timer stops and a late onFinish
                // returns early instead of also opening Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The left button goes back to Pause_9 and announces this screen's own
                    // exercise, while the right button and the end of the countdown announce
                    // ejercicioNext.
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // No transition animation. finish() takes this screen off the back stack, so it is
                // not kept behind Pause_9.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView button7 = findViewById(R.id.right);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Same destination as the end of the countdown, but with no whistle and no
                // progress reset.
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Boton cerrar y salir de la rutina con Dialog
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog pauses the exercise. Its close icon and Continue only dismiss it, so
                // Play is still needed to resume.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser, after the exercise
                // has been paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the full bar empties from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar cuenta atrás
        long duration = this.duration * 1000;
        // Here the local duration is in milliseconds (35000), which is why the tick formula names
        // the field explicitly. The tick and finish logic match the Play timer, so either timer
        // stops on the same flags.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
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
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible and stops when it is hidden. The
        // countdown flags are left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Boton back
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared end of a countdown, reached from either timer's onFinish. It always moves on to
     * Pause_15, the same screen the right button opens, and announces the next exercise.
     */
    private void onCountdownFinish() {

        // The bar is set to 0 because the last displayed tick may have left a higher value. The
        // whistle plays only if "pito" is on, which is true when unset.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // addTestDevice registers DEVICE_ID as a test device for this request. The listener
        // callbacks below are empty.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner is null only if the layout had no banner view with that id. Its pause and
        // resume follow the activity's own callbacks.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here prevents callbacks that would touch views or start Pause_15
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Mostramos el Dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows the close confirmation as soon as it is constructed. Callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it just like Continue, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled is set first so late timer callbacks do nothing.
                            // finishAffinity then finishes this activity and those below it with
                            // the same affinity, and Clase6Nivel2Entreno14 is started through an
                            // intent built on the application context.
                            isCanceled = true;
                            dialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                        }
                    });

            buttonContinuar.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }
}
