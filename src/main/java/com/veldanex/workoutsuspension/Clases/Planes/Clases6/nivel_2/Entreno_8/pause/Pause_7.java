/*
 * Runs a 35-second rest screen between two exercises of a workout. It shows the next exercise's
 * name, looping GIF and info links, and counts down on a progress bar and a seconds label. When
 * the count ends it can whistle and speak the exercise name, depending on preferences, then opens
 * MainActivity7 and finishes the task. The isPaused and isCanceled flags, the current timer and
 * timeRemaining are shared by every button handler and by both timer callbacks. Pausing stops the
 * running timer at its next tick, and Continuar starts a fresh one from the stored remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One rest screen: the arrows lead to MainActivity6 and MainActivity7, and the close dialog
 * returns to Clase6Nivel2Entreno8.
 */
public class Pause_7 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; used to size the timer and to scale milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that leaves or interrupts the screen; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away, so a timer that is still alive never starts MainActivity7
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a live tick; Continuar restarts the countdown from
     * here, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is the name spoken when going back with the left arrow; the other three
     * describe the exercise shown here.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicio0Name;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton info
        ImageView Info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; only Continuar resumes it.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //**************************************//
        // Monstramos el nombre del ejercicio
        TextView mTtile = findViewById(R.id.titulo);
        mTtile.setText(ejercicioName);


        //**************************************//
        // Monstramos el gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory; if the asset can't be read, the image stays
            // empty and the screen works without it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //**************************************//
        //muestra el numero del entrenamiento
        ImageView button = findViewById(R.id.ejer7);
        // Marks ejer7 with the exercise icon in red, as the current position in the workout.
        button.setImageResource(R.drawable.ic_ejercicios);
        button.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //**************************************//
        //para mostrar la imagen del titulo del entrenamiento seleccionado
        ImageView imgTitulo = findViewById(R.id.image);
        imgTitulo.setImageResource(R.drawable.clases_06);


        //**************************************//
        //abre detail activity al darle click a la información
        LinearLayout linerarLayoutInfoEjercicio = findViewById(R.id.info);
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linerarLayoutInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(Pause_7.this, DetailActivityClases.class);
                detailActivity.putExtra("titulo", titulo);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });


        ImageView ejer9 = findViewById(R.id.ejer9);
        final ImageView ejer10 = findViewById(R.id.ejer10);
        final ImageView ejer11 = findViewById(R.id.ejer11);
        final ImageView ejer12 = findViewById(R.id.ejer12);
        final ImageView ejer13 = findViewById(R.id.ejer13);
        final ImageView ejer14 = findViewById(R.id.ejer14);
        final ImageView ejer15 = findViewById(R.id.ejer15);

        // Positions 9 to 15 are hidden, so the row shows only the earlier indicators.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //Cargar AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //textView pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the timer below runs for 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // isPaused or isCanceled is globally defined as boolean = false;
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so the first tick near 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales milliseconds to percent: with duration 35, 35000/350 = 100 at the
                    // start, 17500/350 = 50 halfway, and 349/350 = 0 in the last moments.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so after a pause it holds the value from the last
                    // tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps a paused or abandoned countdown from advancing the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotts = ejercicioName;
                    ttsManager.initQueue(ejerciciotts);
                }
                progressBar.setProgress(0);
                Intent activity3 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(activity3);
                overridePendingTransition(0, 0);
                // Clears this activity and those below it with the same affinity, so back from
                // MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView Close = (ImageView) findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation; the countdown stays paused even if the dialog is
                // dismissed, until Continuar is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //boton share
        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing leaves the screen, so the countdown pauses first.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Cuando pulsamos ontinuar el progressBar se reanuda
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming needs a prior pause, so a second timer is never started beside a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Stops the old timer in case it has not yet reached a tick that would cancel
                    // it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // globally defined as boolean = false;
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end steps as the first timer: optional whistle and spoken name, then
                    // MainActivity7 replaces the task.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciciotts = ejercicioName;
                            ttsManager.initQueue(ejerciciotts);
                        }
                        progressBar.setProgress(0);
                        Intent activity3 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(activity3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Cuando pulsamos en pause el progressBar se para
        final ImageView Pause = (ImageView) findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; the timer's own next tick cancels it, and timeRemaining keeps the
                // point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //flecha izquierda
        ImageView iconoL = findViewById(R.id.left);
        iconoL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer still alive in this finishing
                // activity cancels on its next tick and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotts0 = ejercicio0Name;
                    ttsManager.initQueue(ejerciciotts0);
                }

                // The left arrow goes back to MainActivity6 and speaks the name from z73, as set
                // above.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });

        //flecha derecha
        ImageView iconoR = findViewById(R.id.right);
        iconoR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown, with the same flags so the old
                // timer can't fire a second MainActivity7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciottsX = ejercicioName;
                    ttsManager.initQueue(ejerciciottsX);
                }

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //cargar intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the close dialog's exit button shows it.
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen is visible again, for example back from the detail
        // screen; isPaused stays as it was, so the countdown still waits for Continuar.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the same exit confirmation as the close button instead of leaving right away.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //----------------------------alerta cerrar rutina general-----------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, like the two buttons that only
            // dismiss.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // Exit clears this task, returns to the workout's overview screen and shows the
            // interstitial; isCanceled also stops any timer still holding a callback.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //**************************************//
    //Interstitial ads
    private void requestNewInterstitial() {
        // The same test-device request builder is used by the banner below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    //Bottom Banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Loads the bottom banner once from onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Banner resume and pause follow the activity's foreground state; the null checks matter only
     * if a lifecycle call runs before onCreate assigns the banner.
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

    @Override
    public void onDestroy() {
        // Cancelling the timer here stops its callbacks from touching views or starting
        // MainActivity7 after the activity is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
