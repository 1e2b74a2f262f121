/*
 * Runs a 40-second countdown before an exercise. It shows the exercise title, an animated GIF
 * loaded from assets and a progress bar, then opens MainActivity5 when time runs out. Every button
 * works through two shared flags: isPaused makes the running timer cancel itself at its next tick,
 * and isCanceled marks that the user has left, so a late finish does nothing. Continue builds a
 * fresh timer from timeRemaining, the last value a running tick recorded. The whistle and spoken
 * cues depend on the "pito" and "voz" preferences, which default to on, and a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by info, close, share, pause, back and navigation; a tick that sees it true cancels the
     * timer, and continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving for another screen, so any later tick or finish neither updates views
     * nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio
        ejercicio0Name = this.getResources().getString(R.string.z15);
        // ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is
        // spoken on finish and on skipping ahead.
        ejercicioName = this.getResources().getString(R.string.z22);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z22);
        // GIF file name under assets, read below and also passed to the detail screen.
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        // titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if it can't be
        // opened the GIF stays empty and the screen still works.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // imagen grupo muscular
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // imagen
        final ImageView imagenes = findViewById(R.id.image);
        imagenes.setImageResource(R.drawable.clases_01);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;
        LinearLayout infolayout = findViewById(R.id.info);
        // Opening details pauses the countdown, and it stays paused on return until continue is
        // pressed.
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Read at finish and on several buttons to decide whether to whistle or speak.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        String Sduration = "40";
        // 40 seconds, so the timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(Sduration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ImageView infoclose = findViewById(R.id.buttonInfoClases);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);
        long mod_duration = duration * 1000;

        // info
        infoclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM6NoEquip dialog = new DialogInfoClasesM6NoEquip(Pause_5.this);


            }
        });

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(mod_duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Seconds shown are floored: 39900 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales remaining milliseconds to 0..100: with 40 s
                    // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining=millisUntilFinished;
                } else {

                    // Pausing cancels rather than suspends the timer; the time left survives in
                    // timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a finish that arrives after a pause or after leaving from opening the next
                // exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent main = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();
// cerrar

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so no reference needs to be
                // kept.
                Pause_5.DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
// share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown; the chooser lets the user pick the receiving
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
// boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick and finish logic as the first timer, starting from timeRemaining;
                    // progress keeps the 40-second scale, so resuming at 12000 ms shows 30.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining=millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent main = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
// boton pausa

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer stops at its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }


            }
        });
// boton anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and its finish
                // cannot also navigate.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise screen after announcing its name.
                Intent main = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
// boton siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the next exercise at once; unlike a
                // finished countdown, only this activity is closed.
                Intent main = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible and stops again in onStop.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();


    }

    // cerrar onbackpressed
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog for quitting the routine; closing or choosing continue only dismisses
     * it, leaving the countdown paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    // Marks the screen canceled so the paused timer can never navigate later, then
                    // leaves for Clase1ActivityMusculo1.
                    isCanceled=true;
                    dialog.dismiss();
                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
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


    // banner abajo
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner; the listener callbacks do nothing.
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
    public void onResume() {
        super.onResume();
        // Forwards the resume to the banner; the null check skips it if the view was not found.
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
        // Cancelling here stops ticks and finish from touching views or starting MainActivity5
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
