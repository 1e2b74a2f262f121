/*
 * Runs a 40-second preparation countdown before an exercise, showing its name, a looping GIF, a
 * draining progress bar and a banner ad. One CountDownTimer at a time drives the screen. The
 * isPaused and isCanceled flags are shared by every button, dialog and lifecycle callback: when
 * set, the running timer cancels itself on its next tick and onFinish does not navigate. Resume
 * builds a new timer from timeRemaining, which only running ticks update. If the countdown ends
 * with neither flag set, an optional whistle and the spoken exercise name play and MainActivity7
 * opens; the arrow buttons jump to MainActivity6 or MainActivity7 at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Countdown length in seconds, also used in the progress divisor duration * 10, so it must
     * stay nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; each tick checks it and cancels the timer
     * when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or the exit dialog; like isPaused it stops ticks and blocks
     * onFinish, and only resume clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; starts at 0 and becomes the length of the timer
     * that resume builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ORIENTACION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the preceding exercise, spoken when the left arrow goes back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.z29);
        ejercicioName = getResources().getString(R.string.z30);
        ejercicioDesc = getResources().getString(R.string.Desc_z30);
        ejercicioGif = "z30.gif";
        ejercicioVideo = "uFcrpTqOOzQ";

        // TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if it cannot be opened, the
            // empty catch leaves the view without animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //EJERCICIOS
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the countdown; isPaused stays true on return, so the timer only
        // continues after the resume button is pressed.
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(Pause_7.this, DetailActivityClases.class);
                a.putExtra("titulo", titulo2);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        // ANUNCIO BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // OBTENER DURACION DE CADA EJERCICIO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; sharedPref is only read later for the whistle and voice switches.
        String cantidad = "40";
        duration = Integer.parseInt(cantidad);

        // TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // VOZ DE INICIO
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer length in milliseconds: 40 seconds gives 40000.
        long i = 1000L * duration;


        // INFO
        ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM4NoEquip(Pause_7.this);
            }
        });

        // First timer, ticking every 100 ms; resume replaces it with a new one built from
        // timeRemaining.
        countDownTimer = new CountDownTimer(i, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time against the full duration: with duration 40 the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Paused or canceled: the timer stops itself here, leaving timeRemaining at
                    // the last running tick for resume to pick up.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last running tick must not still advance
                // to the next exercise.
                if (isPaused || isCanceled) return;
                //pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity7 does not land in this pause screen.
                finishAffinity();
            }

        };
        countDownTimer.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers exit or dismissal; dismissing leaves isPaused set, so the
                // countdown stays halted until resume is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown first, since the chooser covers the screen and the
                // timer would otherwise run out behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //RESUME
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue for resuming, queued before the new timer starts.
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels any earlier timer and builds a fresh one from
                // timeRemaining, so only one countdown runs. Both flags are cleared
                // first, or the new timer would cancel itself at once.
                long i = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(i, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-countdown steps as the first timer's onFinish, so changes to
                        // one must be mirrored in the other.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();

            }
        });

        //PAUSE
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the timer notices on its next tick, within about 100 ms, and cancels
        // itself there.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
            }

        });

        //LEFT
        ImageView setLeft = (ImageView) findViewById(R.id.left);
        setLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the still-running timer cancels itself and
                // its onFinish cannot start a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String idSound = ejercicio0Name;
                    ttsManager.initQueue(idSound);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, not the ones below it.
                finish();
            }

        });

        //RIGHT
        ImageView setRight = (ImageView) findViewById(R.id.right);
        setRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    /*** DIALOGO CERRAR RUTINA*/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog when constructed; callers keep no reference, so
         * creating it is the whole use.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Cerrar cuadro al tocar afuera
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so onFinish cannot navigate while this screen
                    // finishes and the class list opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent1 = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent1);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown flags are untouched, so a timer paused earlier
        // stays paused after returning.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ANUNCIO BANNER BAJO
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device in the request before the banner loads.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so the null check only guards a missing view.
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
        // Stops the timer so its callbacks cannot update views or start activities after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
