/*
 * Runs one timed exercise of the routine as a portrait-only screen. It shows the exercise title,
 * an animated GIF read from assets, a seconds label and a reversed progress bar driven by a
 * 35-second countdown. Every button and both countdown timers share two flags, isPaused and
 * isCanceled. The buttons only set them; the running timer reads them on its next tick and cancels
 * itself, leaving timeRemaining for the continue button to restart from. When the countdown ends,
 * or the right button is pressed, it can whistle and speak the next exercise, then opens Pause_2.
 * Back, left and close all open a confirm dialog whose exit button returns to the routine's class
 * screen and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed through addTestDevice to every ad request built here, in setUpBottomBanner and in
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Default preferences, read for the "voz" key (spoken cues) and the "pito" key (whistle). Each
     * key counts as on when it is absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, set once in onCreate. It is also the base of the progress
     * divisor duration * 10, so a value of 0 would make that long division throw.
     */
    private int duration;
    /**
     * Assigned in onCreate after the click listeners are registered. The listeners only call
     * initQueue on click, by which time it has been set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise and cleared only by continue. A running
     * timer treats it as a request to stop.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when moving on with the right button or exiting through the dialog, and reset by
     * continue. It also blocks onFinish from opening the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; continue builds its new timer from this
     * value. It is still 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data fixed in onCreate. The name, description, GIF asset name and video id go to
     * the detail screen; ejercicioNext is spoken before the pause screen opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //NO ROTATE SCREEN
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // BOTÓN INFO _______________________________________________________
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opens the routine's info dialog. The countdown is only flagged as paused, so the user
        // must press continue afterwards to restart it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(MainActivity1.this);
            }
        });

        // EJERCICIO _______________________________________________________ //
        ejercicioName = getResources().getString(R.string.trx_11);
        // The description reuses the title's string resource, so the detail screen receives the
        // same text for both fields.
        ejercicioDesc = getResources().getString(R.string.trx_11);
        // Asset file name opened below through getAssets(); the same name is passed on to the
        // detail screen.
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);

        //Fondo de la App de cada clase
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_06);

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes raw bytes. If the asset
        // cannot be opened, the view stays empty and onCreate carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;

        //Icono del equipamiento
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        //Paso la información al el siguiente activity Detail Ejercicio
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with this exercise's data. The flag is set first so the
        // countdown stops while the detail screen is on top.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_ejercicio);
                intent.putExtra("desc", desc_ejercicio);
                intent.putExtra("gif", gif_ejercicio);
                intent.putExtra("video", video_ejercicio);
                startActivity(intent);
            }
        });

        //Hago invisibles los otros equipamientos
        ImageView ejer11 = findViewById(R.id.ejer11);
        // The shared layout holds several equipment icons. Only ejer1 is used for this exercise,
        // so the others are removed from the layout.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO DEL CRONÓMETRO
        duration = Integer.parseInt("35");

        // Looked up before setUpBottomBanner, which loads an ad into this view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // BOTÓN CONTINUAR _______________________________________________________
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Continue does nothing unless the screen is paused. Once it restarts the timer isPaused
        // is false, so a second tap while running returns at once.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset  flag
                long millisInFuture = timeRemaining; // Use the current time remaining as the starting time
                long countDownInterval = 100; // Update the progress every 100 milliseconds
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This starts a fresh timer from the saved remaining time, after continue cancels
                // the previous one. If timeRemaining is still 0, the countdown starts from zero.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // If not pause or canceled
                            // Whole seconds left, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is the remaining time divided by duration * 10.
                            // With duration 35 and 17500 ms left this gives 17500 / 350 = 50.
                            long progress = millisUntilFinished / (duration * 10);
                            int progressAsInt = (int) progress;
                            progressBar.setProgress(progressAsInt);
                            timeRemaining = millisUntilFinished; // Update the current time remaining
                        } else {
                            // The timer stops itself from its own tick, so a pause takes effect
                            // within about one 100 ms interval.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or moved on must not trigger the transition to
                        // Pause_2.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso);
                }

            }
        });

        // BOTÓN PAUSA _______________________________________________________
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only raises the flag. The running timer notices it on its next tick and stops updating
        // timeRemaining, which keeps the resume point.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
                isPaused = true;
            }
        });


        // BOTÓN IZQUIERDA _______________________________________________________
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same action as close and back: ask before leaving the routine, with the
                // countdown paused while the dialog is open.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN DERECHA _______________________________________________________
        ImageView buttonDerecha = findViewById(R.id.right);
        // Skips ahead to the pause screen. Both flags are set so the running timer cancels on its
        // next tick and its onFinish cannot open Pause_2 a second time. Unlike onCountdownFinish,
        // this does not call finish(), so this screen stays on the back stack.
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Detener el timer
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso2 = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(descanso2 + next);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // BOTÓN CERRAR _______________________________________________________
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN COMPARTIR _______________________________________________________
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise and opens the system chooser with a plain-text share message.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progressbar
        progressBar = findViewById(R.id.progressBar);
        //Rotar progressbar
        progressBar.setRotation(180f);

        //Timer
        textView = (TextView) findViewById(R.id.timer);

        // Must exist before any click or finish queues speech; init receives this activity as its
        // context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // Update the progress every 100 milliseconds

        // Initial countdown, started as soon as the screen is created. Its tick and finish logic
        // matches the timer that continue creates.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. The flags are read here and at the start
                // of onFinish, so the timer cancels itself on the first tick after a pause or
                // cancel, and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) { // If not pause or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With the full 35000 ms left this gives 35000 / 350 = 100, and the value
                    // falls toward 0 as time runs out.
                    long progress = millisUntilFinished / (duration * 10);
                    int progressAsInt = (int) progress;
                    progressBar.setProgress(progressAsInt);
                    timeRemaining = millisUntilFinished; // Update the current time remaining
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a fresh ad starts loading
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, started here so that an ad can be loading before the exit dialog tries to
        // show it.
        requestNewInterstitial();
    }

    // GIF CONTROL ON BACKGROUND TASK & LAUNCH TASK _______________________________________________________
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF. The countdown follows isPaused and is restarted only by the
        // continue button.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown flags are not touched
        // here.
        gifImageView.stopAnimation();

    }

    // BOTÓN ATRAS  _______________________________________________________
    @Override
    public void onBackPressed() {
        // Replaces the default back action so the screen is not closed directly; the dialog
        // decides what happens.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Countdown Finish Transition  _______________________________________________________
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish when neither flag is set. It zeroes the bar,
        // whistles and speaks the next exercise if enabled, then replaces this screen with
        // Pause_2. finish() removes this screen so back from the pause screen does not return
        // here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descanso2 = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(descanso2 + next);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // BANNER _______________________________________________________
    private void setUpBottomBanner() {
        // Create a Ad Request using test device id
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Ad
        mBottomBanner.loadAd(adRequest);

        // Add Callback Listeners
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so banner events change nothing on this screen.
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
        // The banner is resumed and paused together with the activity.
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
        // Cancels the countdown so no tick or finish runs after the activity is destroyed, such as
        // opening Pause_2 from a screen that is already gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial Ad Request _______________________________________________________
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with the same test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //DIALOGO DE CERRAR LA RUTINA_______________________________________________________
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog as a side effect, and callers
         * discard the instance. setCancelable(true) lets back dismiss it, which leaves the
         * exercise paused.
         */
        private DialogCerrarRutina(android.content.Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the custom layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // finishAffinity closes this screen and the activities below it in the task
                    // before the class screen starts. isCanceled keeps a pending onFinish from
                    // opening Pause_2 after the exit.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. The exercise stays paused until the screen's continue
            // button is pressed.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
