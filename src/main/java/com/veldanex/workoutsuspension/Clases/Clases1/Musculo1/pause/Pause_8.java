/*
 * Counts down a 40-second rest before the next exercise, showing its name, a looping GIF from
 * assets, the seconds left and a shrinking progress bar, and then opens MainActivity8. Two shared
 * flags control the countdown from every listener. isPaused makes the running timer cancel itself
 * on its next tick, and isCanceled marks that the screen is being left. timeRemaining holds the
 * last tick's time, and continue builds a new timer from it, recorded in activeTimer so that only
 * one runs and onDestroy can stop it. Left opens MainActivity7, right skips straight to
 * MainActivity8, and back or close open a dialog whose exit button returns to
 * Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer length and the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken only when going back to MainActivity7. ejercicioName titles the
     * screen and is spoken on finish and on skip.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The "pito" key gates the whistle and the "voz" key gates speech. Both count as true when
     * they are unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Cleared only by continue. Every other control raises it, and while it is true a tick cancels
     * its timer and onFinish returns at once.
     */
    private boolean isPaused = false;
    /**
     * Raised by left, right and exit, so no pending timer can open MainActivity8 after this screen
     * is left.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. It starts at 0 and sets the length of the timer
     * that continue creates.
     */
    private long timeRemaining = 0;

    /**
     * The timer currently counting, which continue and onDestroy cancel.
     */
    private CountDownTimer activeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock screen rotation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z34);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into a byte array for GifImageView. If opening fails, the screen
        // carries on without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) (findViewById(R.id.image))).setImageResource(R.drawable.clases_01);

        // These are copied into finals for the listener below to capture. Its parameter is named
        // v1, so the video id v stays visible inside it.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoImage = (LinearLayout) findViewById(R.id.info);
        /* *Add onclick listener to infoImage layout */
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // set up the bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest of 40 seconds. time below is 40 * 1000 = 40,000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the direction in which the bar empties as the value falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Started early so later initQueue calls for pause, continue and names have an engine.
        ttsManager.init(this);

        final int sec = duration;
        final long time = sec * 1000;

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown while the info dialog is open. Continue is needed to resume
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM1NoEquip dialog = new DialogInfoClasesM1NoEquip(Pause_8.this);
            }
        });

        // Ticks every 100 ms. Example at 12,450 ms left: the label shows 12 (integer division),
        // and the progress is 12450 / (40 * 10) = 31, falling from 100 toward 0.
        CountDownTimer countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are only checked here, so a pause takes effect on the next tick, up to
                // 100 ms later, and timeRemaining keeps the prior tick's value.
                if (!isPaused && !isCanceled) {
                    // Este código se ejecuta mientras el temporizador cuenta hacia atrás
                    // Por ejemplo, actualiza la barra de progreso y el texto del tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo actual restante del temporizador
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está pausado, cancela el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a pause or exit that lands between the last tick and the finish, so a
                // stopped screen does not move on.
                if (isPaused || isCanceled) return;

                // Both cues are on unless the preference has been saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Aquí iniciamos la siguiente actividad
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this pause screen and the activities below it in the task,
                // so MainActivity8 becomes the root. Back from there cannot return here.
                finishAffinity();

            }
        };

        countDownTimer.start();
        // Recorded so continue can cancel this first timer before creating its replacement.
        activeTimer = countDownTimer;

        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog by itself. The countdown is paused while the
                // dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown, so it does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configura los botones de control

        ImageView mContinuar = findViewById(R.id.continuar);
        // Continue works whether or not the countdown is paused. It always cancels the active
        // timer and starts a fresh one from the last tick.
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar el temporizador desde donde se quedó
                long timeRemaining = Pause_8.this.timeRemaining;

                // Resuming builds a new timer from the last saved remaining time, because the old
                // one cancelled itself on its first paused tick. A timer that is still running is
                // cancelled first, so only one timer runs.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Example: paused at about 12.45 s left, the new timer runs 12,450 ms. The
                // progress still divides by the full 40 s, so the bar continues from 31 instead of
                // restarting at 100.
                CountDownTimer newCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Este código se ejecuta mientras el nuevo temporizador cuenta hacia atrás
                            // Por ejemplo, actualiza la barra de progreso y el texto del tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo actual restante del temporizador
                            Pause_8.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador está pausado, cancela el temporizador
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Inicia la siguiente actividad
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                // Later continue presses and onDestroy cancel this timer instead of the earlier
                // one.
                activeTimer = newCountDownTimer;
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only raises the flag and announces the pause. The timer sees the flag on its
                // next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Establecer la variable de estado isPaused a verdadero
                isPaused = true;

                // Cancelar el temporizador
                isCanceled = true;

                // Iniciar la actividad anterior
                String text = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, leaving any activities below it in the task
                // untouched.
                finish();
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Establecer la variable de estado isPaused a verdadero
                isPaused = true;

                // Cancelar el temporizador
                isCanceled = true;

                // Iniciar la actividad siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens the same screen the countdown would, but with no whistle, and it finishes
                // only this activity.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen is visible again. The countdown keeps whatever
        // isPaused state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown itself is not paused here.
        gifImageView.stopAnimation();
    }

    /**
     * Without a call to super, back never closes the screen. It pauses and asks through the close
     * dialog instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation inside its constructor. Close and continue only
     * dismiss it, leaving isPaused set, so the countdown waits for the screen's continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // prepare the dialog box
            final Dialog dialog = new Dialog(context);

            // no title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // enable outside touch
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Inflate and set the layout for the dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cancel flag is set first, so no remaining timer can open MainActivity8
                    // while this screen closes and the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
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

    private AdView mBottomBanner;
    /**
     * Added to each ad request as a test device, so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // init banner method called by onCreate()
    private void setUpBottomBanner() {
        // Create an ad request, with test ads on the registered test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
    }

    // managing the banner through the Activity lifecycle
    @Override
    public void onResume() {
        // The null check guards the banner calls that follow the activity lifecycle.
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
        super.onDestroy();
        // Cancelling here stops a live timer from ticking or opening MainActivity8 after the
        // activity is destroyed.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
