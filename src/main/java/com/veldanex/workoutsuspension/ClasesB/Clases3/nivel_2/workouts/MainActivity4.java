/*
 * Runs one timed exercise screen. It shows a title and image, loops a GIF read from the app
 * assets, and counts down 35 seconds on a text label and a progress bar. When the countdown ends
 * it can play a whistle and speech, then opens the Pause_5 screen. Buttons pause and resume, jump
 * back to Pause_4 or ahead to Pause_5, open a detail screen, share, or ask before closing. The
 * timer callbacks and the buttons share the isPaused and isCanceled flags: the buttons only set
 * flags, and a running timer reads them on each tick and cancels itself. Resuming builds a new
 * timer from the timeRemaining value the last running tick stored.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A fresh timer starts in onCreate. Any later timer is built only by the continue button.
 */
public class MainActivity4 extends AppCompatActivity {

        /**
         * Stays null until the end of onCreate. Every use is inside a click handler or
         * onCountdownFinish, which run after onCreate returns.
         */
        private TTSManager ttsManager = null;
        private GifImageView gifImageView;
        /**
         * Set by every button that interrupts the exercise and cleared only by continue. While it
         * is true, the next onTick cancels its timer and onFinish does nothing.
         */
        private boolean isPaused;
        private CountDownTimer countDownTimer;
        /**
         * Set when the user leaves through left, right or the close dialog's exit. A timer still
         * pending then can no longer open Pause_5 a second time.
         */
        private boolean isCanceled;
        /**
         * Last remaining-time value handed to onTick while the timer was running. Continue
         * restarts the countdown from this value.
         */
        private long timeRemaining;
        /**
         * Length in seconds. It gives both the total of 35 × 1000 = 35000 ms and the progress
         * divisor of 35 × 10 = 350.
         */
        private int duration;
    /**
     * Read for the "voz" (speech) and "pito" (whistle) flags. Both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * The name, GIF and video fields feed the detail screen's intent. ejercicioNext is spoken when
     * moving on to the next pause.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
        private TextView textView;
        private ProgressBar progressBar;

    /**
     * Constructing it builds and shows the dialog at once, so callers just create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Flags the routine as ended before this activity and its affinity stack are
                    // finished.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so Back from the level screen does not return into the routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Locked to portrait, so a rotation does not recreate the activity and restart the
            // countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio);

            final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening the info dialog pauses the exercise. The timer stops itself on its
                    // next tick.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    new DialogInfoClases3Nivel2(MainActivity4.this);
                }
            });

            // Resolved from string resources, so the spoken names follow the device language.
            ejercicioName = getResources().getString(R.string.trx_01);
            ejercicioDesc = getResources().getString(R.string.trx_01);
            ejercicioGif = "trx_01.gif";
            ejercicioVideo = "S8EtXsz4uhk";
            ejercicioNext = getResources().getString(R.string.trx_03);

            ImageView imageView0 = (ImageView) findViewById(R.id.image);
            imageView0.setImageResource(R.drawable.clases_b_03);

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // Reads the whole GIF into memory before handing it to the view. On IOException the
            // GIF is not shown, but the rest of the screen still builds.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }

            // Final copies are needed because the anonymous listener below captures them.
            final String tituloEjercicio = ejercicioName;
            final String descripcion = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;
            // This screen shows one tool icon, ejer4. The icons ejer9 to ejer15 are hidden below.
            ImageView imageViewHerr = (ImageView) findViewById(R.id.ejer4);
            imageViewHerr.setImageResource(R.drawable.ic_tool_8);

            LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                    intent.putExtra("titulo", tituloEjercicio);
                    intent.putExtra("desc", descripcion);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            ImageView imageViewHerr9 = (ImageView) findViewById(R.id.ejer9);
            ImageView imageViewHerr10 = (ImageView) findViewById(R.id.ejer10);
            ImageView imageViewHerr11 = (ImageView) findViewById(R.id.ejer11);
            ImageView imageViewHerr12 = (ImageView) findViewById(R.id.ejer12);
            ImageView imageViewHerr13 = (ImageView) findViewById(R.id.ejer13);
            ImageView imageViewHerr14 = (ImageView) findViewById(R.id.ejer14);
            ImageView imageViewHerr15 = (ImageView) findViewById(R.id.ejer15);
            imageViewHerr9.setVisibility(View.GONE);
            imageViewHerr10.setVisibility(View.GONE);
            imageViewHerr11.setVisibility(View.GONE);
            imageViewHerr12.setVisibility(View.GONE);
            imageViewHerr13.setVisibility(View.GONE);
            imageViewHerr14.setVisibility(View.GONE);
            imageViewHerr15.setVisibility(View.GONE);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The countdown length is fixed at 35 seconds.
            duration = Integer.parseInt("35");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            final ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long newTimeRemaining = timeRemaining;

                    // The old timer is cancelled before the field is overwritten. The field then
                    // points only at the new timer, and that is the one onDestroy cancels.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resumes from the stored time but still divides by the full duration, so the
                    // bar picks up where it stopped. For example, 17500 ms left shows "17" and
                    // progress 17500 / 350 = 50.
                    countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText("" + millisUntilFinished / 1000);
                                // For example, 35000 / 350 = 100 at the start and 3500 / 350 = 10
                                // with 3.5 s left. The bar therefore runs from 100 toward 0 as
                                // time passes.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();
                    // Announces the resume only when speech is enabled.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                }
            });

            final ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing does not cancel the timer directly. The next tick sees isPaused and
                    // cancels it, so timeRemaining keeps the last value ticked while running.
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                    isPaused = true;
                }
            });

            final ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both flags are set before the Pause_4 screen starts. The running timer then
                    // cancels on its next tick, and its onFinish returns early instead of opening
                    // Pause_5.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioName;
                        // Speaks the pause phrase followed by the current exercise's name.
                        ttsManager.initQueue(text + ejercicio);
                    }

                    Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                    startActivity(intent);
                    // Passing 0, 0 removes the transition animation. finish() then drops this
                    // screen, so Back does not return to it.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            final ImageView pausaNext = (ImageView) findViewById(R.id.right);
            pausaNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works like the left button, but it announces the next exercise and opens
                    // Pause_5, the same screen a finished countdown reaches.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;
                        ttsManager.initQueue(text + ejercicio);
                    }
                    Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The dialog appears at once. The exercise is paused behind it, so choosing
                    // continue in the dialog only dismisses it and the user must still press
                    // resume.
                    DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Shares a plain-text store link through the system chooser.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,"Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar 180 degrees flips it, so its filled part sits at the opposite end
            // from the default.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            // Created after every listener is attached. That is safe only because clicks cannot
            // arrive before onCreate returns.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // The long literal keeps the multiplication in long arithmetic, giving 35 × 1000 =
            // 35000 ms.
            long newDuration = duration * 1000L;

            // Built with a 100 ms interval. The label shows whole seconds by integer division, so
            // 34999 ms shows "34".
            countDownTimer = new CountDownTimer(newDuration, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    // A paused or cancelled timer that still reaches its end does not advance the
                    // routine.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

        }

        @Override
        protected void onStart() {
            super.onStart();
            // Restarts only the GIF animation. It leaves isPaused and the timer untouched.
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Stopping the activity stops the GIF but leaves the countdown flags unchanged.
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {

            // Back does not leave the screen. It opens the close dialog and pauses the exercise.
            DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Reached only from a timer's onFinish while neither flag is set. It empties the bar and
         * plays the enabled cues, then hands over to Pause_5 without animation.
         */
        private void onCountdownFinish() {
            progressBar.setProgress(0);

            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(this.getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                String ejercicio = ejercicioNext;
                ttsManager.initQueue(text + ejercicio);
            }
            Intent intent = new Intent(this, Pause_5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are left empty, so ad events do not change the exercise state.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

        @Override
        public void onResume() {
            super.onResume();
            // The banner is paused and resumed along with the activity.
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
            // Cancels the current timer so no callback touches the views after the activity is
            // destroyed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
