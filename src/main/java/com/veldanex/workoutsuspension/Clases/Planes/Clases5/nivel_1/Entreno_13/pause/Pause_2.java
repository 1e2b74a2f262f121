/*
 * Runs a 40-second "get ready" countdown before the exercise loaded here, showing its GIF from
 * assets, a seconds counter and a progress bar. When the countdown ends, it whistles and speaks
 * the exercise name (each gated by a preference), then replaces the whole task with MainActivity2.
 * Pause, info, share, close and back set isPaused, and the running timer cancels itself on its
 * next tick. The continue icon then starts a new timer from timeRemaining. The left and right
 * arrows set isCanceled and jump at once to MainActivity1 or MainActivity2, and the close dialog
 * can leave for Clase5Nivel1Entreno13 while showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the tick code divides by duration * 10, which only yields a
     * 0–100 progress value because the timer total is this many seconds in milliseconds.
     */
    private int duration;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow sends the user to MainActivity1.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting control; read by both timers' onTick and onFinish, so it stops the
     * countdown without those handlers touching the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the close dialog's exit, so a timer still pending can neither tick the
     * UI nor navigate after the user has already left.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds; the continue icon restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
               // Setting isPaused first means the countdown stops at its next tick while the info
               // dialog is open.
               new DialogInfoClases5Nivel1Entreno13(Pause_2.this);
            }
        });

        //ejercicio 0
        ejercicio0Name = getResources().getString(R.string.z11);

        // This name is the screen title, the title passed to the detail screen, and the text
        // spoken when the countdown ends or the right arrow is pressed.
        ejercicioName = getResources().getString(R.string.z15);
        //descripción
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        //gif
        ejercicioGif = "z15.gif";
        //video
        ejercicioVideo = "SzlE8B9SV6U";


        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole asset is read into memory because GifImageView takes a byte array; if the file
        // can't be read, the view is left with no animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();


        } catch (IOException ex) {

        }

        ImageView imageViewEjercicios = (ImageView) findViewById(R.id.ejer2);
        imageViewEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the same title, description, GIF file and video id that
                // this screen was set up with.
                Intent intentGoToDescClases = new Intent(Pause_2.this, DetailActivityClases.class);
                intentGoToDescClases.putExtra("titulo", titulo);
                intentGoToDescClases.putExtra("desc", desc);
                intentGoToDescClases.putExtra("gif", gif);
                intentGoToDescClases.putExtra("video", video);
                startActivity(intentGoToDescClases);
            }
        });


        android_bottom_banner();

        //Inicio codigo
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) preferences both default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Tiempo
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar); //fijar reloj
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is initialised here so it is ready before the first announcement at the countdown's
        // end.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 seconds gives 40000 ms, counted down with a tick every 100 ms.
        long total = duration * 1000; //*1000 = segundos, /1000 = milisegundos
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: for example 20000 ms / (40 * 10) = 50, and at
                    // the start 40000 / 400 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here because the pause and cancel controls only flip
                    // flags and never call cancel.
                    this.cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out after a pause or an arrow press must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;
                //playsound start workout
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent goToEjercicio = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(goToEjercicio);
                overridePendingTransition(0, 0); //transcisión entre actividades
                // finishAffinity clears the task, so Back from the exercise screen cannot return
                // to this countdown.
                finishAffinity(); //destruir todas las activitys
            }

        }.start();
        //Fin codigo

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves like Back: it opens the exit dialog and freezes the
                // countdown.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //sonido, gif listo aquí
                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Código tiempo, auf weiter gehen
                long total = timeRemaining;
                // The old timer may not have ticked since the pause and so may still be live;
                // cancelling it here keeps two timers from both reaching onFinish. Restarting from
                // the last tick value can repeat up to 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(total, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so the bar resumes where it
                            // stopped: 15300 ms left gives 15300 / 400 = 38.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a later pause also stops this one from
                        // navigating.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent goToEjercicio = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(goToEjercicio);
                        overridePendingTransition(0, 0); //transcisión entre actividades
                        finishAffinity(); //destruir todas las activitys
                    }

                }.start();

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing also stops the GIF and, if voice is on, speaks the pause message; the
                // timer itself stops at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops and can't fire onFinish after this
                // screen is gone.
                isPaused = true;
                isCanceled = true;
                //texto
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the countdown's end, the arrows call finish() rather than
                // finishAffinity(), so only this activity is closed.
                Intent goToEjercicio = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(goToEjercicio);
                overridePendingTransition(0, 0); //transcisión entre actividades
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //texto
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                // Skips the remaining countdown and goes straight to MainActivity2, announcing the
                // same name as the countdown's end.
                Intent goToEjercicio = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(goToEjercicio);
                overridePendingTransition(0, 0); //transcisión entre actividades
                finish();
            }
        });


        //Anuncio

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested, so one can be loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused keeps the
        // countdown frozen until the continue icon is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks through the exit dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog; only its exit button changes state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or Back dismisses it while leaving isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialogCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialogCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialogCerrarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalirDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task is cleared, then the plan screen is started and the interstitial
                    // shown; isCanceled keeps any pending timer from navigating on top of that.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuarDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses, so the countdown stays frozen
                    // until the continue icon on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Bottom Banner
     */
    private AdView mBottomBanner;

    /**
     * Finds the banner view, then loads it through setUpBottomBanner; onResume, onPause and
     * onDestroy rely on this having set mBottomBanner.
     */
    private void android_bottom_banner() {
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The null check covers the banner not having been set up.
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
        // Cancelling here keeps a live timer from ticking or starting MainActivity2 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
