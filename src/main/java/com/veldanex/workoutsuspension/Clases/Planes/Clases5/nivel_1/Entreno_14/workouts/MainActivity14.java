/*
 * Runs one timed exercise step of a workout: it loads the exercise name, description and GIF, then
 * counts down 35 seconds on a progress bar and a seconds label. When the count reaches zero it
 * optionally whistles and announces the next exercise, then replaces itself with Pause_15. The
 * fields isPaused, isCanceled and timeRemaining link the timer to the buttons. Pause, info, share,
 * close and back set isPaused, and the running timer cancels itself on its next tick. Continue
 * then builds a new timer from timeRemaining. The left and right buttons jump to Pause_14 or
 * Pause_15, and the banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise step. At most one countdown is meant to be live at a time, held in
 * countDownTimer; resuming replaces that timer rather than restarting it.
 */
public class MainActivity14 extends AppCompatActivity {

    /**
     * Filled in onCreate. ejercicioNext is the name of the following exercise, spoken whenever the
     * screen heads toward Pause_15.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also sets the divisor that turns remaining milliseconds into
     * a percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the current timer at its next tick and is the only state in which continue
     * acts. isCanceled marks that the screen is being left, so a timer reaching zero must not
     * navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a live tick; continue seeds the replacement
     * timer with it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public  static  final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown, so the user must
                // press continue afterwards to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z79);

        ImageView image = findViewById(R.id.image);
        TextView textView1 = findViewById(R.id.titulo);
        gifImageView = findViewById(R.id.gifImageView);

        image.setImageResource(R.drawable.clases_05);
        textView1.setText(ejercicioName);
        try {
            // Reads the whole GIF asset into memory. If it cannot be opened, the IOException is
            // swallowed: the view stays blank but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // inicialización para detailActivityClases
        final String title , desc, gif, video;
        // Final copies so the anonymous detail listener below can capture them.
        title = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;
        // fin inicialización para detailActivityClases
        ImageView imageView = findViewById(R.id.ejer14);
        imageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before opening the detail screen keeps the countdown from running out
                // while that screen covers this one. The data travels under the keys titulo, desc,
                // gif and video.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}

                        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 35 seconds, duration * 10 = 350, so millis / 350 maps 35000 ms to 100 and 17500 ms
        // to 50.
        duration = Integer.parseInt("35");

        // banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because the call loads an ad into it.
        setUpBottomBanner();
/// fin banner

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed. A tap while it runs is ignored, so no
                // second timer is started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never write into
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante al presionar CONTINUAR
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on the next tick once isPaused or isCanceled is set.
                        // The flags must be cleared before start() so the new timer keeps running.
                        if (!isPaused && !isCanceled ) {
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // Remaining percentage, for example 7000 / (35 * 10) = 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // If a pause or exit lands right at zero, the end handling is skipped and
                        // the screen waits for continue or navigation instead of advancing.
                        if (isPaused || isCanceled) return;
                        // Lógica para cuando el contador llega a cero

                        onCountdownFinish();



                    }
                };
                // Iniciar el nuevo CountDownTimer
                countDownTimer.start();

                // The voz preference, which defaults to true, gates every spoken cue in this
                // activity.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozz);
                }
            }
        });

        ImageView image2 = findViewById(R.id.pausa);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozz);
                }
                // The running timer sees this flag on its next tick and cancels itself, leaving
                // timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);// rutina anterior
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops and its onFinish cannot also
                // launch Pause_15 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.pausa);
                    String vozzz = ejercicioName;
                    ttsManager.initQueue(vozz + vozzz);
                }
                // Goes to the previous rest screen, Pause_14, without a transition animation.
                // Finishing drops this instance from the back stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);// siguiente rutina
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozz = getResources().getString(R.string.pausa);
                    String vozzz = ejercicioNext;
                    ttsManager.initQueue(vozz + vozzz);
                }
                // Takes the same route as a finished countdown, to Pause_15, but without the
                // whistle.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears first, then the step is paused, so the countdown stays frozen
                // whichever dialog button is chosen.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser after pausing the
                // exercise.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /// LÓGICA PARA EL PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite end as the remaining percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // This is created after the listeners above but before any tap can reach them, because
        // every tap arrives after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms. The initial timer built from it uses the same tick and finish
        // logic as the resume timer, with a 100 ms interval argument.
        long totalTimeInMillis = duration * 1000;

// Crear el CountDownTimer inicial con la duración total del ejercicio
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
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
                // Lógica para cuando el contador llega a cero
                onCountdownFinish();
            }
        };
        // Iniciar el nuevo CountDownTimer
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown is left as it
        // is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses the step.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside only dismisses it, like the close
            // and continue buttons, and the step stays paused in each case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first so a timer reaching zero cannot launch Pause_15 during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activities, then opens the plan screen
                    // Clase5Nivel1Entreno14 as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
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
    /**
     * End of the countdown: empties the bar, whistles if pito is on and announces the next
     * exercise if voz is on, then replaces this screen with Pause_15 without animation.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String vozz = getResources().getString(R.string.pausa);
            String vozzz = ejercicioNext;
            ttsManager.initQueue(vozz + vozzz);
        }
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The banner request is tagged with DEVICE_ID as a test device.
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
        // The null checks skip the banner lifecycle calls if the banner field is null.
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
        // Cancelling on destroy stops ticks from writing into the views of a finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
