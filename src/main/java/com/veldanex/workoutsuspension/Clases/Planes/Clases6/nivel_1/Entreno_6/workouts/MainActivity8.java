/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a looping GIF
 * read from the app's assets, and a 35-second countdown drawn as seconds text and a progress bar,
 * then hands off to a pause screen. The countdown, the buttons and the exit dialog share four
 * fields: isPaused and isCanceled stop any running timer on its next tick, timeRemaining keeps the
 * last ticked value so Continue can resume from it, and countDownTimer holds the current timer.
 * When a timer ends unhindered, or the user skips forward, the screen opens Pause_9; skipping back
 * opens Pause_8, and both paths finish this activity. Spoken cues and the whistle follow the "voz"
 * and "pito" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

        private TextView textView;
        private GifImageView gifImageView;
        private ProgressBar progressBar;
        /**
         * Countdown length in seconds, set once in onCreate; it also sets the divisor for the
         * progress value.
         */
        private int duration;

        private SharedPreferences sharedPref;

        private AdView mBottomBanner;
        /**
         * Passed to the ad request builder as a test device identifier.
         */
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        /**
         * Exercise data set in onCreate; ejercicioNext holds the next exercise's name, which is
         * spoken when moving forward.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;
        /**
         * Created and initialised near the end of onCreate; every speaking button uses it, which
         * works because clicks are only delivered after onCreate returns.
         */
        private TTSManager ttsManager = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Establecer la orientación en vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio);


            ImageView btnInfo = findViewById(R.id.buttonInfoClases);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isPaused lets the running timer cancel itself on its next tick while
                    // timeRemaining keeps its last value, so Continue can resume after the dialog.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel1Entreno6(MainActivity8.this);
                }
            });



            // The exercise's fixed content: name and description from resources, the GIF's asset
            // file name, and a video identifier passed on to the detail screen.
            ejercicioName = getResources().getString(R.string.z78);
            ejercicioDesc = getResources().getString(R.string.Desc_z78);
            ejercicioGif = "z78.gif";
            ejercicioVideo = "P4JLDGwpY1w";
            ejercicioNext = getResources().getString(R.string.z01);

            ImageView img = findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_06);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);


            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            try {
                // Reads the whole asset into memory, because the GIF view is fed a byte array
                // rather than a stream.
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            // Final copies so the anonymous click listener below can capture them.
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer8 = findViewById(R.id.ejer8);
            ejer8.setImageResource(R.drawable.ic_tool_8);
            LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
            linearInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Pauses the same way as the info button, then opens the detail screen with
                    // the title, description, GIF name and video identifier as extras.
                    isPaused = true;
                    Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });


            // Obtener las preferencias
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Fixed at 35 seconds: the first timer runs 35 * 1000 = 35000 ms and the progress
            // divisor becomes 350.
            String string = "35";
            duration = Integer.parseInt(string);

            // Banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            // Botón Continuar
            ImageView btn_continuar = findViewById(R.id.continuar);
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a paused screen can resume, so tapping Continue while a timer runs does
                    // not create a second one.
                    if (!isPaused) return;
                    // Controlar el inicio del temporizador
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Resumes from the value stored by the last tick, e.g. 21400 ms if paused
                    // there, not from the full duration.
                    long millis = timeRemaining;
                    // The old timer may still be waiting for its self-cancel tick; cancelling it
                    // here keeps a single timer driving the views.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Ticks every 100 ms, with the same tick and finish logic as the first timer
                    // in onCreate.
                    countDownTimer = new CountDownTimer(millis, 100) {
                        public void onTick(long millisUntilFinished) {
                            // Each timer stops itself on its next tick once either flag is set, so
                            // setting the flags is enough to stop it.
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                // Shows whole seconds left, rounded down: 34999 ms displays 34.
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Integer division maps the remaining time onto 100 down to 0:
                                // with duration 35 the divisor is 350, so 35000 ms gives 100 and
                                // 17500 ms gives 50.
                                int progress = (int) ((millisUntilFinished / (duration * 10)));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }
                        public void onFinish() {
                            // A timer that reaches its end after being paused or cancelled must
                            // not advance to the next screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();

                    if (sharedPref.getBoolean("voz", true)) {
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }
                }
            });

            ImageView btn_pausa = findViewById(R.id.pausa);
            btn_pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only stops the animation and sets isPaused; the running timer cancels itself
                    // on its next tick, and timeRemaining keeps where it stopped.
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                    isPaused = true;
                }
            });

            ImageView btn_atras = findViewById(R.id.left);
            btn_atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set before leaving so the running timer neither updates views
                    // nor calls onCountdownFinish after this activity finishes.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioName;
                        // Speaks the pause phrase followed by this exercise's name.
                        ttsManager.initQueue(pausa + ejercicio);
                    }
                    Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                    startActivity(intent);
                    // Zero animations make the swap to the pause screen instant; finish removes
                    // this screen from the back stack.
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            // Works like the back button, but names the next exercise and opens Pause_9, the same
            // screen onCountdownFinish opens.
            ImageView btn_siguiente = findViewById(R.id.right);
            btn_siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;
                        ttsManager.initQueue(pausa + ejercicio);
                    }
                    Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            ImageView btn_cerrar = findViewById(R.id.buttonClose);
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows itself from its constructor; pausing here keeps the timer
                    // stopped while it is open.
                    new DialogCerrarRutina(MainActivity8.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView btnShare = findViewById(R.id.buttonShare);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Shares the app's store link as plain text through the system chooser.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String url = String.format("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

            // These views must be assigned before the first timer starts below, since its first
            // tick writes to them.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated half a turn so the bar is drawn mirrored.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            /*
             * Initialize TTS engine
             */
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // The int product is widened to long: a duration of 35 gives 35000 ms for the first
            // run.
            long millis1 = duration*1000;
            countDownTimer = new CountDownTimer(millis1, 100) {
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
        }

        /**
         * Shared with all timers and click handlers: any interruption sets isPaused and only
         * Continue clears it; leaving sets isCanceled and Continue clears it.
         */
        private boolean isPaused = false;
        private CountDownTimer countDownTimer;
        private boolean isCanceled = false;
        /**
         * Last remaining milliseconds seen by a tick; it stays 0 until the first tick runs.
         */
        private long timeRemaining = 0;
        @Override
        protected void onStart() {
            super.onStart();
            // Restarts only the GIF when the screen becomes visible again; the timer state is left
            // as it was.
            gifImageView.startAnimation();
        }
        @Override
        protected void onStop() {
            super.onStop();
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Replaces the default back action, so back never closes the screen directly; it
            // pauses the timer and asks through the exit dialog.
            new DialogCerrarRutina(MainActivity8.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        private void onCountdownFinish() {
            // Empties the bar at the end, whatever value the last tick left.
            progressBar.setProgress(0);

            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String ejercicio = ejercicioNext;
                ttsManager.initQueue(pause + ejercicio);
            }

            Intent intent = new Intent(MainActivity8.this, Pause_9.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }

        // Control de Anuncios
        private void setUpBottomBanner() {
            // Load the ad and set the AdListener.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            // The banner is loaded once, from onCreate.
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the banner ad is closed.
                }
            });
        }
        // Reactivate banner Ad if onResume.
        @Override
        public void onResume() {
            super.onResume();
            // Resume and pause follow the activity lifecycle so the banner refreshes only while
            // the screen is in the foreground.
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
            // Stops the current timer so it cannot touch views or start a screen after
            // destruction.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

        /**
         * Builds and shows the exit confirmation in its constructor; callers just create it and
         * keep no reference.
         */
        private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                // Declaración de la ventana
                final Dialog dialog = new Dialog(context);
                // No title bar and a transparent background, so only the custom layout's own shape
                // shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back can dismiss it too, which, like the two close buttons, leaves isPaused set.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
                Button btnSalir = dialog.findViewById(R.id.buttonSalir);
                Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

                // Evento del botón cerrar ventana
                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing only closes the dialog; the workout stays paused until
                        // Continue on the screen is tapped.
                        dialog.dismiss();
                    }
                });

                // Evento para borrar todo y salir
                btnSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the timer, closes this activity and those below it in the task
                        // with the same affinity, then opens Clase6Nivel1Entreno6.
                        isCanceled = true;
                        dialog.dismiss();
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    }
                });

                // Evento para cerrar la ventana y continuar
                btnContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Muestra la ventana
                dialog.show();
            }
        }
    }
