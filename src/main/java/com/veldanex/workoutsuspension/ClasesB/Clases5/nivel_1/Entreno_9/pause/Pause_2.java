/*
 * Shows a 55-second rest screen before the next exercise of a suspension-training workout, with
 * the upcoming exercise's title, its looping GIF, a countdown number and a progress bar. onCreate
 * wires every view and starts a countdown whose ticks update the display and record the time left
 * in timeRemaining. When the countdown ends, a whistle and a spoken exercise name (each governed
 * by a preference) come before a jump to MainActivity2 that clears the task. The pause, info,
 * share and close handlers only set isPaused, which makes the running countdown cancel itself on
 * its next tick, and the continue handler builds a fresh countdown from timeRemaining. Banner and
 * interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Read for the "pito" and "voz" flags, each treated as true when the preference has never been
     * stored.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the divisor in the progress formula, so changing it
     * changes both the countdown length and the scale of the bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private TTSManager ttsManager = null;

    /**
     * Every interrupting handler sets this instead of cancelling the timer directly; the timer
     * polls it on each tick, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para rastrear si el temporizador fue cancelado
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pausa el temporizador

    /**
     * ejercicio0Name is spoken by the left arrow on the way back to MainActivity1; ejercicioName
     * is both the on-screen title and the text spoken on finish or by the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick; the
                // rest resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(Pause_2.this);
            }
        });


        ejercicio0Name = this.getResources().getString(R.string.trx_11);

        ejercicioName = this.getResources().getString(R.string.trx_15);
        // The description comes from the same string resource as the title, so the detail screen
        // receives identical titulo and desc values.
        ejercicioDesc = this.getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";


        // The five exercise indicator images are hidden on this rest screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(ImageView.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset can't be read, the IOException is swallowed and the screen carries on
        // without the animation; the countdown still starts below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        // Final copies so the anonymous click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens DetailActivityClases with extras keyed titulo, desc, gif and video; after
                // returning, the countdown stays halted until continue is pressed.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // The label shows the "preparate" string, marking this as the get-ready phase.
        TextView textWeiter = findViewById(R.id.textPausa);
        textWeiter.setText(R.string.preparate);

        // get Sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);

        // add duration
        String durationTime = "55";
        duration = Integer.parseInt(durationTime);

        progressBar = findViewById(R.id.progressBar);
        // rotate progress bar by 180 degrees
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Initialised before the countdown starts, because the finish callback and the button
        // handlers queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 55 * 1000L = 55000 ms; the long literal keeps the product in long arithmetic.
        long mills = duration * 1000L;
        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long l) {
                // l is treated as milliseconds left. Example: l = 27500 shows 27 and sets progress
                // to 27500 / 550 = 50, while the first value l = 55000 gives 100.
                if (!isPaused && !isCanceled) {
                    // display remaining time
                    textView.setText(String.valueOf(l / 1000));
                    // loop from 100 to 0 (start clockwise)
                    int progress = (int) (l / (duration * 10));
                    // apply progress
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo restante
                    timeRemaining = l;
                } else {
                    // Once a handler has set either flag, the timer cancels itself here, leaving
                    // timeRemaining at the last displayed value.
                    cancel();
                }
            }

            public void onFinish() {
                // The guard stops a finish that arrives after a pause or cancel from whistling,
                // speaking or navigating.
                if (isPaused || isCanceled) return;
                // play whistle
                if (sharedPref.getBoolean("pito", true))
                    // Play the sound
                    SoundPool.playWhistle(getApplicationContext());


                // Announces the exercise that is about to start.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }


                // set progress to 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so
                // pressing back in MainActivity2 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses; the dialog's Continuar button only
                // dismisses it, so the countdown still waits for the continue button.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the share chooser so the rest does not run out while
                // another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value. Example: paused at 27500 ms, the new timer
                // runs 27500 ms, and because progress still divides by duration * 10, the bar
                // continues from 50 instead of refilling.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the earlier instance leaves only the new one ticking.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // display remaining time
                            textView.setText(String.valueOf(l / 1000));
                            // loop from 100 to 0 (start clockwise)
                            int progress = (int) (l / (duration * 10));
                            // apply progress
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isPaused so the current timer cancels on its next tick, then speaks the
                // pause prompt if voice is enabled.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);

                }

            }
        });


        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the running timer cancels itself and any late finish
                // returns before navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                // Uses finish() rather than finishAffinity, so only this rest screen is removed
                // from the task.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to the next exercise, speaking
                // its name first.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Built with the application context; it is shown only from the exit dialog's Salir
        // button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Requesting a new ad after each close keeps one loading for the next time Salir is
        // pressed.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including on return from the
        // info or share screens, while the countdown stays halted as long as isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the same confirmation dialog as the close button instead of finishing
        // the activity.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial;
     * it is called once during setup and again after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; both listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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

        // The null checks guard the banner lifecycle calls in case the banner reference was never
        // assigned.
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
        // Cancels the current countdown so it no longer ticks or finishes after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit confirmation inside its constructor; callers create it and discard
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task, opens the Clase5Nivel1Entreno9 screen, shows the
                    // interstitial and marks the countdown as canceled so a later finish does
                    // nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                    mInterstitialAd.show();
                    isCanceled = true;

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


}
