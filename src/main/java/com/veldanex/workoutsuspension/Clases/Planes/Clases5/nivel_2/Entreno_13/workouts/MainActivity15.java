/*
 * Runs one timed suspension exercise screen. It shows an animated GIF from assets, counts down 40
 * seconds with a text readout and a progress bar, and lets the user pause, resume, skip to a pause
 * screen or leave the routine. A single flag pair, isPaused and isCanceled, is shared by every
 * button handler and by the timer callbacks. A handler stops the countdown by setting these flags,
 * and the running timer cancels itself on its next tick. Resuming builds a new timer from the
 * saved timeRemaining. Spoken cues and a whistle are gated by the "voz" and "pito" preferences,
 * and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen for a single workout step; every exercise-specific value (name, description, GIF
 * asset, video id, duration) is set inside onCreate.
 */
public class MainActivity15 extends AppCompatActivity {

    ImageView  ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it drives both the initial timer length and the progress scale
     * divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that stops the exercise; the timer callbacks read it and cancel
     * themselves instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (skip or exit), so a pending onFinish does not play the end
     * cues.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last accepted tick; 0 before the first tick and after finishing,
     * which the resume handler uses to refuse a restart.
     */
    private long timeRemaining =0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so this layout only has to handle that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                InfoDialog();
            }
        });

        // Exercise content read here is reused for the title, the spoken cue on skip, and the
        // extras passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);


        // Indicator images 11 to 15 are hidden, so this step shows fewer indicators than the
        // layout provides.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);



        final TextView ejercicio = findViewById(R.id.titulo);

        ejercicio.setText(ejercicioName);
        ImageView imagenCategoria = findViewById(R.id.image);
        imagenCategoria.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;
                // Opening the detail screen only sets isPaused; the countdown stops on its next
                // tick, and the user must press continue on return to resume it.
                startActivity(new Intent(MainActivity15.this, DetailActivityClases.class)
                        .putExtra("titulo", titulo)
                        .putExtra("desc", desc)
                        .putExtra("gif", gif)
                        .putExtra("video", video));

            }
        });



        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duration
        duration = Integer.parseInt("40");

        // Cargar Adds
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume is ignored unless the countdown is actually paused and time remains. This
                // covers presses before the first tick and presses after the exercise ended, since
                // onCountdownFinish zeroes timeRemaining.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long myTimeRemaining = timeRemaining;
                // Any earlier timer is cancelled first, so two timers never tick against the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el cronómetro con el tiempo restante guardado
                countDownTimer = new CountDownTimer(myTimeRemaining, 100) {

                    // Same tick logic as the initial timer; the flags are rechecked on each tick
                    // because pause and skip only set flags and do not cancel the timer
                    // themselves.
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The progress is a percentage of the full duration: with duration 40
                            // the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                            // ms gives 0.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante actual
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancelling here leaves timeRemaining at its last accepted value,
                            // which is the point the continue button resumes from.
                            cancel();
                        }



                    }

                    public void onFinish() {
                        // A timer that ran out after being paused or cancelled must not announce
                        // the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {

                    String vozContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozContinuar);

                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String vozPausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(vozPausa);
                }

                // Only the flag is set; the running timer notices it within about one 100 ms tick
                // and stops.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that neither the current tick nor a late onFinish touches
                // this screen once it is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String vozPausa = getResources().getString(R.string.pausa);
                    String vozEjercicio = ejercicioName;
                    ttsManager.initQueue(vozPausa + vozEjercicio);
                }


                // The pause screen is opened with no transition animation and this activity is
                // finished, so going back does not return to the abandoned countdown.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // The forward arrow is hidden, leaving the left arrow as the only way to advance from this
        // screen.
        right.setVisibility(View.GONE);


        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exercise is paused while the exit dialog is open; the dialog's dismiss
                // buttons do not unpause it.
                DialogCerrarRutina();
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

                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(mIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is created after the button listeners are attached but before the
        // timer starts, so it exists before any tick or finish can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cronometro
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // The 40 s duration becomes 40000 ms, and a tick arrives every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {


                // Ticks update the views only while the exercise is running; otherwise the timer
                // cancels itself.
                if(!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // End cues are played only when the countdown ran out on its own, not after a pause or
            // skip.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // The interstitial is loaded now so that it can be shown when the user exits through the
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close so the next exit has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The animation restarts whenever the activity becomes visible, independent of whether the
     * countdown is paused.
     */
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();


    }

    /**
     * Only the animation stops when the activity is hidden; the countdown is governed by the
     * flags, not by this lifecycle call.
     */
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();


    }



    @Override
    public void onBackPressed() {

        // Back does not leave immediately; it pauses and asks for confirmation through the exit
        // dialog.
        DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Puts the screen into its finished state and plays the enabled end cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Zeroing the remaining time makes the continue button a no-op from now on.
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();


        // Mostrar Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Mostrar Voz
        if (sharedPref.getBoolean("voz", true)) {
            String vozFin = getResources().getString(R.string.end);
            ttsManager.initQueue(vozFin);
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine. Only the exit button navigates away; the close
     * and continue buttons just dismiss, leaving the exercise paused.
     */
    private void DialogCerrarRutina() {
        final Dialog dialog = new Dialog(MainActivity15.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The routine's overview screen is opened before this activity finishes, and the
                // cancel flag stops any further timer work here.
                startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));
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



    /**
     * Loads the bottom banner with the same test-device request used for interstitials; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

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

    private void InfoDialog() {
        // The dialog object is created and not kept; the countdown was already flagged as paused
        // by the caller.
        new DialogInfoClases5Nivel2Entreno13(MainActivity15.this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked because these lifecycle calls may arrive before it has been
        // looked up in onCreate.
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
        // Cancelling the countdown on destroy stops further ticks from updating the views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
