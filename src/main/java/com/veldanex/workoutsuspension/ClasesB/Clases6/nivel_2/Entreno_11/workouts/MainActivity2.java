/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and a GIF read
 * from the app assets, counts down a fixed number of seconds with a text readout and a progress
 * bar, and then opens the next pause screen. Every button handler and both timer callbacks share
 * the isPaused and isCanceled flags. A handler only sets a flag; the next tick then cancels the
 * running timer, and timeRemaining keeps the last value so the continue button can build a fresh
 * timer from it. Spoken cues and a whistle follow the "voz" and "pito" preferences, and a bottom
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, parsed from DEFAULT_DURATION. It also scales the progress
     * calculation in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts or leaves the exercise. Each tick checks it and cancels
     * the timer, and onFinish checks it before navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving for another screen or quitting the routine, so onFinish returns without
     * opening Pause_3.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running. It starts at 0 and becomes the length of the
     * timer that the continue button creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    //Cargar datos del ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; it stays paused until the continue
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity2.this);

            }
        });

        // Exercise data is fixed here. The name and the description both read the same string
        // resource.
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView tituloAyuda = (TextView) findViewById(R.id.titulo);
        tituloAyuda.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF file is read into memory and handed to the view as bytes. On an
            // IOException the view is simply left without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ej2 = (ImageView) findViewById(R.id.ejer2);
        ej2.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF file name and video id as
                // string extras under the keys it reads.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With DEFAULT_DURATION "40", duration is 40 seconds, so the first timer below runs 40000
        // ms.
        duration = Integer.parseInt(DEFAULT_DURATION);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonEmpezar = (ImageView) findViewById(R.id.continuar);
        buttonEmpezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise was paused, which prevents a second
                // timer from starting while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Calculate the remaining time and start the countdown again
                long remainingTime = timeRemaining;
                // Cancels any previous timer before the field is replaced, so only one timer
                // drives the text and the progress bar.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: with duration 40 the
                            // divisor is 400, so 20000 ms left gives 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save time remaining
                        } else {
                            // A tick that finds the exercise paused or canceled stops this timer,
                            // leaving timeRemaining at the last running value.
                            cancel(); // Cancel timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ensures that only a countdown that ran out on its own moves to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The voice cue is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter_voz);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_voz);
                }
                isPaused = true; // Timer is paused
            }
        });

        ImageView buttonPreview = (ImageView) findViewById(R.id.left);
        buttonPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or finish callback that still
                // arrives neither updates views nor navigates.
                isPaused = true;
                isCanceled = true; // Timer is canceled

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_voz = getResources().getString(R.string.pausa);
                    String ejecucion = ejercicioName;
                    ttsManager.initQueue(pausa_voz + ejecucion);
                }

                // Going back opens Pause_2 with no transition animation and closes this screen.
                // Only the current exercise name is announced.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward mirrors going back, but it opens Pause_3 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true; // Timer is canceled

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_voz = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa_voz + ejercicio);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog object shows it; the reference itself is not used
                // further. The exercise stays paused whatever the user chooses.
                DialogCerrarRutina dlg = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise, then offers a plain-text store link through the system
                // share chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite end as progress drops from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered; the listeners only
        // read it when a button is clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds converted to milliseconds for the timer; it ticks every 100 ms.
        long countdownTime = 1000 * duration;


        timer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer: the text shows whole seconds, so 39500 ms
                // displays "39".
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save time remaining
                } else {
                    cancel(); // Cancel timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    // Start the animation in onStart
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    // Stop the animation in onStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks for confirmation through the close dialog and
        // pauses the exercise meanwhile.
        DialogCerrarRutina dlg = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit confirmation as a side effect of its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or Back dismisses the dialog, with the same effect as
            // "No": the exercise remains paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the visible dialog
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //ASIGNAR LAYOUT
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting marks the timer canceled, clears the task's activities with
                    // finishAffinity, and then opens the routine's overview screen.
                    isCanceled = true; // Timer is canceled
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Duration in seconds, kept as a string and parsed in onCreate.
     */
    private static final String DEFAULT_DURATION = "40";
    private AdView mBottomBanner;


    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Called only from onFinish of a timer that was neither paused nor canceled. It empties the
     * bar, plays the whistle and speaks the next exercise when those preferences are on, then
     * replaces this screen with Pause_3 with no animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa_voz = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa_voz + ejercicio);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Anuncio inferior
    private void setUpBottomBanner() {

        // Loads a banner for the registered test device; the listener callbacks are left empty.
        AdView bannerView = mBottomBanner;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {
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
        // Forwards the lifecycle to the AdView; the null check covers a call before onCreate has
        // assigned it.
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
        // Cancels the countdown so its callbacks cannot touch views or start screens after the
        // activity is destroyed, then releases the banner.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
