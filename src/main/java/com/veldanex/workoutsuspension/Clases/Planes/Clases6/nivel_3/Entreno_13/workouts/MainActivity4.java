/*
 * Runs one timed exercise step of a workout: it shows the exercise title and looping GIF, counts
 * down 20 seconds with a progress bar and a seconds readout, then moves on to a rest screen. A
 * single CountDownTimer field serves both the first start and every resume. The isPaused and
 * isCanceled flags are read on each tick, so any handler that sets them freezes or ends the
 * countdown without touching the timer itself. Pausing keeps the last remaining time in
 * timeRemaining, and the play button builds a fresh timer from it. Spoken cues go through
 * TTSManager whenever the "voz" preference is on, which is its default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the initial timer length and is also the divisor in the
     * progress formula, so both scale together.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise; a tick that sees it true cancels the
     * timer, and the play button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left rather than just paused; onFinish checks it so a stopped
     * countdown does not also open the rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity, which would rerun
        // onCreate and restart the countdown at the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Opening the info dialog pauses the countdown, and it stays paused until the play
            // button is pressed.
            gifImageView.stopAnimation();
            MainActivity4.this.isPaused = true;
            new DialogInfoClases6Nivel3Entreno13(MainActivity4.this);
        }
    });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The GIF asset is read fully into memory because the view takes raw bytes rather than
            // a stream.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into final locals so the detail listener sends exactly these values as intent
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView herramienta = findViewById(R.id.ejer4
        );
        herramienta.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout =  findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the detail screen opens, so time does not run out
                // while the user reads.
                Intent intent  = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Obtener SharedPreferences y duración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so the exercise lasts 20 seconds whatever the stored
        // preferences say.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping play while the countdown runs does not stack a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingDuration = timeRemaining;
                // The old timer is cancelled before being replaced so two timers never write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with 100 ms ticks; the tick and finish logic matches
                // the initial timer below.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every tick checks the flags and the timer cancels itself, so after a
                        // pause the display freezes at the last shown value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else { // Si se pressiona el botón de pausa, cancela el CountDownTimer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Stops a timer that ends after the user paused or left from navigating to
                        // the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" key defaults to true when unset, so the resume cue is spoken unless
                // the user turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                     String text = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(text);
                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Pause only stops the GIF and sets the flag; the timer is cancelled on its next tick,
            // about 100 ms later at most.
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
            isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both flags are set before leaving so ticks stop and onFinish cannot also open
            // Pause_5 while this screen closes.
            isPaused = true;
            isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String Text = text1 +ejercicio;
                    ttsManager.initQueue(Text);
                }

            // The left arrow leads to Pause_4, while the right arrow and the timer's end lead to
            // Pause_5. A zero transition hides the switch, and finish removes this screen from the
            // back stack.
            Intent intent = new Intent(MainActivity4.this, Pause_4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            MainActivity4.this.finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            isPaused = true;
            isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // Unlike the left arrow, the spoken cue here names ejercicioNext, matching
                    // what onCountdownFinish announces.
                    String ejercicio = ejercicioNext;
                    String Text = text1 +ejercicio;
                    ttsManager.initQueue(Text);
                }

            Intent intent = new Intent(MainActivity4.this, Pause_5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            MainActivity4.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the confirm dialog and pauses; choosing continue only
                // dismisses it, so the user must press play to resume.
                new DialogCerrarRutina(MainActivity4.this);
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
                // Sharing pauses the countdown first, then offers a fixed plain-text message
                // through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa textToSpeech
        ttsManager = new TTSManager();
        // TTSManager is created here before any click can use it, since Android delivers clicks
        // only after onCreate returns.
        ttsManager.init(this);

        // 20 s × 1000 = 20000 ms; the int product is widened to long for the timer.
        long initialDuration = duration * 1000;
        // First run of the countdown with 100 ms ticks; pausing cancels it, and the play button
        // replaces it.
        countDownTimer = new CountDownTimer(initialDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else { // Si se pressiona el botón de pausa, cancela el CountDownTimer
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

    //Inicia la imagen GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, such as on return from the detail
        // screen. It restarts only the GIF, so the countdown stays paused until play is pressed.
        gifImageView.startAnimation();
    }

    //Para la Imagen GIF
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Muestra el diálogo para cerrar la rutina
    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it pauses and asks for
        // confirmation.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor, so callers just create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back dismisses it just as continue
            // does, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a pending tick or onFinish cannot open Pause_5
                    // while the app jumps away.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task sharing
                    // its affinity; Clase6Nivel3Entreno13 is then started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Reached only from a timer's onFinish that was neither paused nor cancelled. It sets the bar
     * to 0 explicitly, then plays the whistle if the "pito" preference allows it, which it does by
     * default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String Text = text1 +ejercicio;
            ttsManager.initQueue(Text);
        }
        // Opens the same rest screen as the right arrow, with no transition, and finishes this
        // step.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests an ad with DEVICE_ID registered as a test device and loads it into the bottom
     * banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity4.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity so it does not keep refreshing
            // while the screen is hidden.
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
        if (countDownTimer != null) {
            // Cancelling here stops ticks from reaching the views of a destroyed activity if the
            // screen closes while the countdown is still running.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
