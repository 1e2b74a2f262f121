/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF read from
 * the app assets, then counts down 35 seconds on a text label and a progress bar. When the
 * countdown ends it plays a whistle, speaks the next exercise's name and opens a rest screen. The
 * isPaused and isCanceled flags are shared by every button handler and by both countdown timers:
 * either flag makes the next tick cancel the timer and makes onFinish do nothing, and resuming
 * builds a new timer from timeRemaining. Side buttons jump to rest screens, a close dialog can
 * leave the workout and show an interstitial ad, and a bottom banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//Ejercicio
public class MainActivity7 extends AppCompatActivity {

    /**
     * Added as a test device to both ad requests built in this activity, the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds; it also scales the progress value, because duration * 1000
     * / (duration * 10) is always 100, so a full run maps onto a 100-to-0 progress range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Set by pause, info, instructions, share, close and back; only the resume button clears it,
     * and each tick cancels the timer while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left or right buttons or exiting the workout, so a countdown
     * that is still running cannot also open the rest screen; resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Next exercise's name, spoken after the pause word when moving forward to the rest screen.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marking the exercise as paused before opening the info dialog makes the
                // countdown cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(MainActivity7.this);
            }
        });

        // Exercise data is fixed in code: the name, description and next name come from string
        // resources, and the GIF is an asset file name.
        ejercicioName = (getResources().getString(R.string.z102));
        ejercicioDesc = (getResources().getString(R.string.Desc_z102));
        ejercicioGif = ("z102.gif");
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = (getResources().getString(R.string.z37));

        //Imagen superior
        ImageView img_nivel = findViewById(R.id.image);
        img_nivel.setImageResource(R.drawable.clases_05);

        //Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened or read, the
            // exception is swallowed and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into local variables so the anonymous click listener below can read them.
        String titulo_def = ejercicioName;
        String desc_def = ejercicioDesc;
        String gif_def = ejercicioGif;
        String video_def = ejercicioVideo;

        //Link indicaciones
        ImageView btn7 = findViewById(R.id.ejer7);
        btn7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout link_to_indicaciones = findViewById(R.id.info);

        link_to_indicaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the instructions screen with the title, description, GIF and video id as
                // extras, while the countdown stays paused here.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_def);
                intent.putExtra("desc", desc_def);
                intent.putExtra("gif", gif_def);
                intent.putExtra("video", video_def);
                startActivity(intent);
            }
        });

        //Ejercicios Realizados
        ImageView ejercicios_realizados2 = findViewById(R.id.ejer9);
        // Hides the progress icons ejer9 through ejer15, leaving ejer7 with the icon set above.
        ejercicios_realizados2.setVisibility(View.GONE);
        ImageView ejercicios_realizados3 = findViewById(R.id.ejer10);
        ejercicios_realizados3.setVisibility(View.GONE);
        ImageView ejercicios_realizados4 = findViewById(R.id.ejer11);
        ejercicios_realizados4.setVisibility(View.GONE);
        ImageView ejercicios_realizados5 = findViewById(R.id.ejer12);
        ejercicios_realizados5.setVisibility(View.GONE);
        ImageView ejercicios_realizados6 = findViewById(R.id.ejer13);
        ejercicios_realizados6.setVisibility(View.GONE);
        ImageView ejercicios_realizados7 = findViewById(R.id.ejer14);
        ejercicios_realizados7.setVisibility(View.GONE);


        ImageView ejercicios_realizados8 = findViewById(R.id.ejer15);
        ejercicios_realizados8.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant text "35", so the countdown lasts 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón Continuar
        ImageView btnResume = findViewById(R.id.continuar);
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while running, so a live timer is never replaced by a second one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing it, so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time with the same 100 ms tick and the same pause and
                // cancel checks as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el contador está en pausa o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 17500 ms left with duration 35 gives 17500 / 350 = 50, so
                            // the bar is half full and the label shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el contador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice cue plays unless the "voz" preference is false; a missing key counts
                // as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        //Botón Pausa
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación cuando se presiona el botón de pausa


                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // Only sets the flag; the timer stops itself on its next tick, within about 100
                // ms, so timeRemaining keeps the last shown value for resume.
                isPaused = true; // Marcar el contador como pausado

            }
        });

        //Botón izquierdo
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and its onFinish cannot
                // open a second rest screen after this one.
                isPaused = true; // Marcar el contador como pausado
                isCanceled = true; // Marcar el contador como cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause word followed by this exercise's own name before going back
                    // to Pause_7.
                    ttsManager.initQueue(voz + next);
                }
                Intent leftIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(leftIntent);
                // Passing 0, 0 switches off the transition animation, so the swap of screens looks
                // instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so Back from the rest
                // screen does not return here.
                finish();
            }
        });

        //Botón derecho
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Marcar el contador como pausado
                isCanceled = true; // Marcar el contador como cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(voz + next);
                }
                // Going forward leads to Pause_15, the same screen the countdown reaches when it
                // ends on its own.
                Intent rightIntent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(rightIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar el diálogo de cerrar rutina
                new DialogCerrarRutina(MainActivity7.this);
                // Pausing does not undo itself when the dialog is dismissed with continue; the
                // user must press the resume button to restart the countdown.
                gifImageView.stopAnimation(); // Detener la animación
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Detener la animación
                // The countdown stays paused while the system share chooser is open.
                isPaused = true; // Marcar el contador como pausado
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Los datos del ejercicio comienzan aquí
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the other end as the
        // progress value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created in onCreate, before any click can run, so every handler that queues speech finds
        // it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, counted down in 100 ms ticks.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el contador está en pausa o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 100-to-0 scaling as in the resume timer, taken from the remaining
                    // milliseconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el contador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or canceled does nothing, so only an
                // uninterrupted run moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A new interstitial is loaded after each one closes, so a later exit can show
                // another.
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested at start, so one can be ready if the user exits the
        // workout.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el diálogo de cerrar rutina
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation(); // Detener la animación
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty because the last tick can leave it slightly above 0.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false; a missing key counts as true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(voz + next);
        }
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing means the exercise is not kept under the rest screen.
        finish();
    }

    private void setUpBottomBanner() {
        //The test device is needed in order to show test ads
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner loads once here; its listener callbacks are empty, so loading or closing it
        // has no further effect.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no later tick updates views or opens a screen for an activity
        // that has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    //Cuadro diálogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog with three controls; only the exit button changes
         * the workout, while the other two just close the dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);      //Quitar el título
            // Cancelable, so tapping outside or pressing Back dismisses the dialog the same way as
            // close or continue, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the workout's start screen is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
                    // The interstitial is shown after the new screen is started, and isCanceled
                    // makes sure no pending countdown callback can still open a rest screen.
                    mInterstitialAd.show();
                    isCanceled = true;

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
}
