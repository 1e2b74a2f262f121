/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * assets, counts down 20 seconds with a number and a progress bar, and then replaces itself with
 * the Pause_15 screen. The flags isPaused and isCanceled are shared state: click handlers only set
 * them, and each tick of the running timer reads them to cancel itself, while onFinish reads them
 * to decide whether to move on. Continuing after a pause creates a new timer of length
 * timeRemaining, the last value stored by a running tick. Voice cues through TTSManager and a
 * whistle through SoundPool depend on the voz and pito preferences, and the bottom banner ad is
 * paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

        /**
         * Assigned late in onCreate, after the listeners that call it are registered; it is only
         * used on clicks or timer events, which come after onCreate returns.
         */
        private TTSManager ttsManager = null;
        private GifImageView gifImageView;
        private android.content.SharedPreferences sharedPref;
        /**
         * Set true by pause, info, share, close, back and the navigation handlers; only continuar
         * sets it back to false, and the running timer checks it on each tick.
         */
        private boolean isPaused = false;
        private CountDownTimer timer;
        /**
         * Set when the step is abandoned through left, right or the dialog's exit button, so a
         * timer still pending cannot also call onCountdownFinish; continuar clears it.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer
         * with this length, and it remains 0 until a first tick has run.
         */
        private long timeRemaining = 0;
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Seconds in the step, also the divisor that turns milliseconds into the progress value
         * inside onTick.
         */
        private int duration;

        private AdView mBottomBanner;

        /**
         * Filled in onCreate; ejercicioNext is the name announced when the right button or the end
         * of the countdown moves on.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;


    /**
     * Given to addTestDevice in setUpBottomBanner so that requests from that device are treated as
     * test requests.
     */
    final public static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    // Inizializzazione Activity
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Fixed portrait orientation keeps rotation from recreating the activity, which would
            // rerun onCreate and restart the full countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_tabata);

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info dialog pauses the step: the GIF stops at once and the countdown
                    // stops on its next tick via isPaused.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases6Nivel2Entreno4 dialogInfo = new DialogInfoClases6Nivel2Entreno4(MainActivity7.this);
                }
            });

            //Parametros de entrenamiento
            ejercicioName = getResources().getString(R.string.trx_19);
            // The same string resource as the name, so titulo and desc carry the same text to the
            // detail screen.
            ejercicioDesc = getResources().getString(R.string.trx_19);
            ejercicioGif = "trx_19.gif";
            ejercicioVideo = "IOi_UpRf5a4";
            // Announced after the pausa text by onCountdownFinish and by the right button.
            ejercicioNext = getResources().getString(R.string.trx_10);

            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_b_06);

            TextView txtTitulo = findViewById(R.id.titulo);
            txtTitulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try {
                // Loads the full GIF asset into memory for GifImageView; an IOException is
                // ignored, leaving the view empty while the countdown still runs.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {}

            // Send Info---------------------------------------------------------------------------------------------
            final String titulo = ejercicioName;
            // Final copies captured by the anonymous listener below.
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer7 = findViewById(R.id.ejer7);
            ejer7.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Passes the exercise under the keys titulo, desc, gif and video; on return
                    // the step stays paused until continuar.
                    Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });
            //--------------------------------------------------------------------------------------------------
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Fixed string, so the result is always 20 seconds and parsing cannot fail.
            duration = Integer.parseInt("20");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Requires mBottomBanner to be set just above, since the ad is loaded into it.
            setUpBottomBanner();

            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while the countdown is running, which prevents a second timer from
                    // being started.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Example: paused with 7,800 ms left, the new timer runs 7,800 ms and the
                    // display resumes at 7 seconds.
                    long remaining = timeRemaining;
                    if (timer != null) {
                        // The old timer may not have ticked since the pause, so it is cancelled
                        // here to keep two timers from driving the views.
                        timer.cancel();
                    }
                    timer = new CountDownTimer(remaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                // Whole seconds by truncation: 19,950 ms shows 19.
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Divisor is duration * 10 = 200, so 20,000 ms gives 100, 5,000 ms
                                // gives 25 and under 200 ms gives 0.
                                int mProgress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(mProgress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // No navigation if the step was paused or left after the last tick.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    };
                    timer.start();
                    // voz defaults to true, so the resume cue is spoken unless voice was switched
                    // off.
                    if (sharedPref.getBoolean("voz", true)) {
                        final String start = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(start);
                    }
                }
            });

            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause stops the GIF and sets the flag; the timer then cancels itself on its
                    // next tick, keeping the timeRemaining stored before it for continuar.
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        final String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                    isPaused = true;
                }
            });

            ImageView buttonLeft = findViewById(R.id.left);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags are set before leaving so a late tick or finish cancels or returns
                    // instead of updating views or calling onCountdownFinish.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String name = ejercicioName;
                        final String pausaText = getResources().getString(R.string.pausa);
                        // Going back announces the current exercise, going forward announces the
                        // next one.
                        ttsManager.initQueue(pausaText + name);
                    }
                    // The left button leads to Pause_7. The right button and the end of the
                    // countdown both lead to Pause_15.
                    Intent launchNextPausa6 = new Intent(MainActivity7.this, Pause_7.class);
                    startActivity(launchNextPausa6);
                    // A zero transition makes the switch look instant; finish drops this step from
                    // the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonRight = findViewById(R.id.right);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String next = ejercicioNext;
                        final String pausaText = getResources().getString(R.string.pausa);
                        // Same announcement as onCountdownFinish, which also opens Pause_15.
                        ttsManager.initQueue(pausaText + next);
                    }
                    Intent launchNextPausa7 = new Intent(MainActivity7.this, Pause_15.class);
                    startActivity(launchNextPausa7);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares its path with the back button: it shows the exit dialog and pauses
                    // the step.
                    DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity7.this);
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
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The 180 degree rotation draws the bar from the opposite end, so it shrinks that way
            // as progress falls.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            // initialized TTS manager
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // Start counter -----------------------------------------------------------------
            long mduration = duration * 1000L;
            // Created after textView and progressBar are found because onTick writes to them;
            // mduration is 20 * 1000L = 20,000 ms as a long, with ticks requested every 100 ms.
            timer = new CountDownTimer(mduration, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A set flag makes the timer cancel itself; otherwise the text, the bar and
                    // timeRemaining are refreshed, as in the timer built by continuar.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int mProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(mProgress);
                        timeRemaining = millisUntilFinished;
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

        //End onCreate --------------------------------------------------------------------------------


        @Override
        protected void onStart() {
            super.onStart();
            // Runs on every return to the foreground regardless of isPaused, so the GIF can play
            // while the countdown waits for continuar.
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            super.onStop();
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Back does not call super; it shows the exit dialog and pauses instead of closing the
            // step.
            DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Its constructor builds and shows the exit dialog; it keeps no state and callers drop the
         * instance.
         */
        private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                final Dialog dialog;
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Closing the dialog with back leaves the step paused, as the close and continue
                // buttons do.
                dialog.setCancelable(true);
                // The transparent background removes the default dialog frame so only the layout's
                // own shape shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                //Cerrar
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCanceled stops a pending onFinish from opening Pause_15;
                        // finishAffinity closes this activity and those below it with the same
                        // affinity before Clase6Nivel2Entreno4 is launched.
                        isCanceled = true;
                        dialog.dismiss();
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; the countdown resumes when continuar is pressed.
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        }

        /**
         * Called only from a timer's onFinish with both flags clear: it empties the bar, whistles
         * if pito is on and speaks the next exercise if voz is on (both default true), then
         * replaces this screen with Pause_15.
         */
        private void onCountdownFinish() {
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String next = ejercicioNext;
                final String pausa = getResources().getString(R.string.pausa);
                ttsManager.initQueue(pausa + next);
            }
            startActivity(new Intent(MainActivity7.this, Pause_15.class));
            overridePendingTransition(0, 0);
            finish();
        }

        /**
         * Loads a request tagged with the test device; the listener callbacks do nothing, so load
         * results never change the activity.
         */
        private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  //Device probar en Real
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

    // PAUSIERE ADVIEW
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity's resume and pause, skipping it when no
        // banner view exists.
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
        // Stops the timer so no tick or finish reaches the views or starts Pause_15 after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
