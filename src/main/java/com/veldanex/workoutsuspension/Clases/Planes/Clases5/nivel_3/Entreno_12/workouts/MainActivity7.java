/*
 * Runs one timed exercise screen inside a workout sequence: it shows the exercise title, an
 * animated GIF read from assets and a 40-second countdown with a shrinking progress bar and a
 * seconds label. Two flags, isPaused and isCanceled, are shared by every click handler and by both
 * countdown timers, and each tick checks them and cancels its timer once either is set. When the
 * countdown ends, or the user moves to the next exercise, it plays a whistle and speaks the next
 * name if the preferences allow, then opens the next pause screen and finishes itself. Moving back
 * opens the previous pause screen instead. Ad banners and an interstitial are set up alongside,
 * and the interstitial is shown only when the user leaves the routine through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step, reached and left through pause screens, so each step finishes itself before
 * the next one opens.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Rotated in onCreate and set from 0 to 100 by the ticks: 100 at the start and 0 when the
     * countdown finishes.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the starting time and as the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise; the next tick sees it and cancels the running
     * timer, and Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen, so a late tick or onFinish can't open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //ADS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Wires every button before any timer starts, creates the text-to-speech helper, then starts
     * the first countdown and loads the first interstitial.
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Portrait is locked, so the activity isn't recreated by rotation in the middle of a
            // countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView viewInfo = findViewById(R.id.buttonInfoClases);
            viewInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                public void onClick(View v) {
                    // Opening the info dialog also pauses the countdown; the user resumes with
                    // Continue.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases5Nivel3Entreno12(MainActivity7.this);
                }
            });

            // The current exercise's name is spoken on a back move, and the next exercise's name
            // is spoken on a forward move or at the end.
            ejercicioName = getResources().getString(R.string.z102);
            ejercicioDesc = getResources().getString(R.string.Desc_z102);
            ejercicioGif = "z102.gif";
            ejercicioVideo = "qWGC6RQJqGk";
            ejercicioNext = getResources().getString(R.string.z37);
            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_05);
            TextView title = findViewById(R.id.titulo);
            title.setText(ejercicioName);

            // Obtener referencia al GifImageView
            gifImageView = findViewById(R.id.gifImageView);

            // A failed asset read only leaves the GIF view empty; the rest of the screen is still
            // set up.
            try {
                // Configurar el GIF desde los activos
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] gifBytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(gifBytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

            // Datos del ejercicio para la pantalla de detalle
            String Name = ejercicioName;
            // Local copies that the detail click handler below captures and sends as extras.
            String Desc = ejercicioDesc;
            String Gif = ejercicioGif;
            String Video = ejercicioVideo;

            ImageView imageView7 = findViewById(R.id.ejer7);
            imageView7.setImageResource(R.drawable.ic_tool_8);

            // Opening the detail screen pauses this one, so the timer stops while the user reads.
            LinearLayout layoutInfo = findViewById(R.id.info);
            layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", Name);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
                }
            });

            // Holds the "voz" (speech) and "pito" (whistle) switches, both read with true as the
            // default.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Parsed from a fixed string, so duration is always 40 here, 40000 ms once multiplied.
            String durationStr = "40";
            duration = Integer.parseInt(durationStr);

            //ANUNCIOS
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView viewContinue = findViewById(R.id.continuar);
            viewContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
            public void onClick(View v) {
                    // Returns at once when the countdown is already running, so a second press
                    // can't start a second timer.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long timeRemainingCopy = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // A fresh timer is built because the paused one was cancelled; it runs the
                    // same tick and finish logic, starting from timeRemaining instead of the full
                    // duration.
                    countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                String timeString = String.valueOf(millisUntilFinished / 1000);
                                textView.setText(timeString);
                                // With duration 40 the divisor is 400, so 40000 ms gives 100,
                                // 20000 ms gives 50 and 399 ms gives 0.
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
                        onCountdownFinish();
                    }
                    }.start();
                        // The spoken resume cue goes after the timer starts, so speech never
                        // delays the countdown.
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                }
            });

            ImageView viewStop = findViewById(R.id.pausa);
                viewStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing stops the GIF and sets the flag; the running timer cancels
                        // itself on its next tick, at most 100 ms later.
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String x = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(x);

                        }
                        isPaused = true;
                    }
                });

            // Back control: it stops the exercise, speaks the current exercise's name after the
            // pause prefix and opens the previous pause screen.
            ImageView viewLeft = findViewById(R.id.left);
                viewLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)){
                            String pause = getResources().getString(R.string.pausa);
                            String ejName = ejercicioName;
                            ttsManager.initQueue(pause + ejName);
                        }

                        // The transition animation is removed and this activity finished, so the
                        // step isn't left on the back stack.
                        Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

            // Forward control: it speaks the next exercise's name and opens the following pause
            // screen, the same target the countdown uses when it ends.
            ImageView viewRight = findViewById(R.id.right);
                viewRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)){
                            String pause = getResources().getString(R.string.pausa);
                            String ejName = ejercicioNext;
                            ttsManager.initQueue(pause + ejName);
                        }

                        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

            // Closing asks for confirmation first; the countdown stays paused while the dialog is
            // open.
            ImageView close = findViewById(R.id.buttonClose);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(MainActivity7.this);
                        gifImageView.stopAnimation();

                        isPaused = true;
                    }
                });

                // Sharing pauses the exercise, then sends the store link as plain text through the
                // system chooser.
                ImageView share = findViewById(R.id.buttonShare);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                        startActivity(shareIntent);
                    }
                });

            progressBar = findViewById(R.id.progressBar);
            // A half-turn rotation makes the bar fill and drain from the opposite end.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            // Created before the countdown starts and before any click can run, so every handler
            // above finds it set.
            ttsManager = new TTSManager();
            ttsManager.init(this);


            // Starting time in milliseconds; a 100 ms tick lets the bar move smoothly while the
            // label changes once per second.
            long milliseconds = duration * 1000;
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                @Override
            public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors, so the label shows 39 for most of the first
                            // second rather than 40.
                            String timeString = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timeString);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer if it is paused or canceled
                            cancel();
                        }
                    }

                @Override
            public void onFinish() {
                        // A timer that reaches its end after a pause or a move must not open a
                        // second pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
            }.start();

                //ANUNCIO
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                mInterstitialAd.isLoaded();
                // After each close, another ad is requested, so the next Exit click has a fresh
                // one to show.
                mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
                });
                requestNewInterstitial();
        }

        /**
         * Restarts the GIF whenever the activity becomes visible again, and stops it in onStop
         * once the screen is hidden.
         */
        @Override
        protected void onStart(){
            super.onStart();
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop()
        {
            super.onStop();
            gifImageView.stopAnimation();
        }

            /**
             * Back shows the same confirmation as the close button instead of leaving the routine.
             */
            @Override
            public void onBackPressed() {
            // Acciones a realizar antes de salir
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            // No llamar a super.onBackPressed() para evitar salir directamente
            }

    /**
     * Normal end of the exercise: it sets the bar to empty, plays the optional whistle and spoken
     * cue, then moves on like the forward control.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
            // The whistle and the voice are separate switches, so either can play without the
            // other.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if(sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String ejName = ejercicioNext;
                ttsManager.initQueue(pause + ejName);
            }

            // Finishing right after starting the pause screen keeps only one exercise step in the
            // stack.
            Intent intent = new Intent(MainActivity7.this, Pause_8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

//----------------------------------------------------------------------------------------------

    private void setUpBottomBanner(){
        // Each load of the bottom banner marks DEVICE_ID as a test device; the listener callbacks
        // do nothing.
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

    /**
     * onResume and onPause forward the lifecycle to the banner, which only exists once onCreate
     * has run.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Cancels the timer so no tick or onFinish runs against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request the same way as the banner does and loads it into the single interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Only the constructor acts: building the object shows the dialog, so callers create it and
     * discard the reference.
     */
    private class DialogCerrarRutina {
            private DialogCerrarRutina(final Context context) {
                Dialog dialog =new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // It can be dismissed by touching outside or pressing back, and either way leaves
                // the exercise paused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
                Button salir = dialog.findViewById(R.id.buttonSalir);
                Button continuar = dialog.findViewById(R.id.buttonContinuar);

                cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                salir.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Closes every activity in this task, then opens the workout's
                                // plan screen and shows the interstitial over it.
                                finishAffinity();
                                Intent intent=new Intent(getApplicationContext(), Clase5Nivel3Entreno12 .class);
                                startActivity(intent);
                                mInterstitialAd.show();
                                // Marks the step as left, so a late timer callback does nothing.
                                isCanceled = true;

                            }
                        });
                // Continue only closes the dialog; the countdown stays paused until the Continue
                // control on the screen is pressed.
                continuar.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
        }
    }
}
