/*
 * Runs the fourth timed exercise of this workout. It shows the exercise's header, GIF and tool
 * icon, then counts down 35 seconds on a text timer and a rotated progress bar. A normal finish or
 * the next button goes to Pause_5, while the left button goes back to Pause_4. The buttons and the
 * countdown communicate only through the isPaused, isCanceled and timeRemaining fields. A tick
 * that sees either flag cancels its own timer, and resuming replaces the timer with one for the
 * time left. Voice cues, the whistle and the banner and interstitial ads behave as in the other
 * step screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    /**
     * Default preferences. The "voz" and "pito" keys turn the spoken cues and the whistle on or
     * off and count as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // TTS
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the step. It stops the running timer at its next tick.
     * Resume acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the step is being left through left, next or exit. The tick and finish checks
     * treat it like a pause.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last live tick. The resume button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;

    // Duration
    private int duration;

    // Ad
    private AdView mBottomBanner;
    /**
     * Test device identifier attached to each ad request in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    // Ejercicios
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    //Texto Diálogo antes de iniciar ejercicio
    String ejercicioName;
    /**
     * The description, GIF name and video id are forwarded unchanged to the detail screen.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Siguiente Ejercicio
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Info Clases
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown without a spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(MainActivity4.this);
            }
        });

        //Texto Diálogo antes de iniciar ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //Siguiente ejercicio después de terminar
        ejercicioNext = getResources().getString(R.string.z39);

        // Ejercicios Inactivos (invisibles)
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The layout is shared between steps, so the exercise icons not used here are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Imagen título del entreno (header)
        ImageView clasesimage = findViewById(R.id.image);
        clasesimage.setImageResource(R.drawable.clases_06);

        // Nombre título del entreno (header)
        TextView claseName = findViewById(R.id.titulo);
        claseName.setText(ejercicioName);

        // Lanzar GIF de título del entreno (header)
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array for the view. A failed open is
            // swallowed, leaving the view without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the detail listener. They hold the strings as set above when onCreate
        // ran.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

       // Imagen si requiere herramientas
        ImageView herramienta = findViewById(R.id.ejer4);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout goToListDetail = findViewById(R.id.info);
        goToListDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so the timer cancels on its next tick.
                // The user resumes by hand on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        duration = Integer.parseInt("35");

        // Load the AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button Play
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without this guard, pressing resume while running would start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, so that timer's ticks stop driving
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador utilizando el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates: 20700 ms is shown as 20.
                            textView.setText(String.valueOf(l / 1000));

                            // duration * 10 is 350 ms per progress percent when duration is 35. So
                            // 20700 ms gives 59 and the full 35000 ms gives 100.
                            int percent = (int) (l / (duration * 10));
                            progressBar.setProgress(percent);

                            timeRemaining = l; // Actualiza el tiempo restante
                        }
                    }

                    public void onFinish() {
                        // Keeps a timer that ends after a pause or a cancel from opening the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Button Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);

                }

                // Only the flag changes here. The timer cancels itself on its next tick, within
                // one 100 ms interval.
                isPaused = true;

            }
        });

        // Button click Left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set first, so any tick still delivered to this activity cancels
                // the timer instead of touching views or finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(textToSpeak + ejercicioVoz);
                }

                // Left leads to the earlier pause screen and announces the current exercise name.
                // Right and a normal finish lead to Pause_5 and announce the next exercise.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Button click next
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String ejercicioVoz = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + ejercicioVoz);
                }

                // No transition animation. finish removes this step so it is not kept below the
                // pause screen.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Button close activity
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog does not resume, because
                // only the resume button restarts the timer.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button share activity
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        // Show progressBar Time
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in reverse as progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //make TTS ready
        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts, and every click handler uses
        // it only at click time.
        ttsManager.init(this);

        // Countdown
        long millisToFinish = duration * 1000;
        // Initial countdown with 100 ms ticks. It uses the same pause and cancel checks and
        // progress math as the resume timer.
        countDownTimer = new CountDownTimer(millisToFinish, 100) {
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    //Convert millisUntilFinished to percentage
                    int percent = (int) (l / (duration*10));
                    progressBar.setProgress(percent);

                    timeRemaining = l; // Actualiza el tiempo restante
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is prepared and a first ad is requested, so the exit dialog can show
        // it.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible. The countdown keeps its paused
        // state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Building this object shows the exit dialog at once. Close and continue only dismiss it,
         * so the step stays paused until resume.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the plan screen, shows the interstitial and sets isCanceled, so
                    // any pending timer callback does nothing. Then it dismisses the dialog and
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the timer ends with neither flag set. Clears the bar, plays the whistle and
     * speaks the next exercise when the preferences allow, then replaces this activity with
     * Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String ejercicioVoz = ejercicioNext;
            ttsManager.initQueue(textToSpeak + ejercicioVoz);
        }
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

        /**
         * Load the bottom Ad
         */

        private void setUpBottomBanner () {
            // Builds a banner request marked for the test device and loads it. The listener
            // callbacks are empty.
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
        public void onResume () {
            super.onResume();
            // Passes lifecycle changes on to the banner. The null check covers calls made before
            // onCreate assigned it.
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }

        @Override
        public void onPause () {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            // Cancels the current timer, so no further tick updates views of the destroyed
            // activity.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

        private void requestNewInterstitial () {
            // A new request is built on each call: once from onCreate and again after every close
            // of the interstitial.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }
