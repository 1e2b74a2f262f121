/*
 * Runs one timed exercise of a tabata class: it shows the exercise title and looping GIF, counts
 * down 20 seconds with a number and a draining progress bar, and then moves to the Pause_7 screen
 * with a whistle and a spoken cue. Pause, continue, the left and right arrows, the close dialog
 * and the back key all coordinate through the isPaused and isCanceled flags, which the click
 * handlers and the timer callbacks both read. A paused timer stops itself on its next tick, and
 * continuing starts a fresh timer from the last saved remaining time. Leaving by arrow or by
 * timeout finishes this activity, so only one exercise screen stays on the stack.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.DialogInfoClases21;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * The exercise data and the next-exercise name are set in onCreate, and every handler reads them
 * later, at click time.
 */
public class MainActivity6 extends AppCompatActivity {


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the timer ends or the right arrow is used, since both lead to Pause_7.
     */
    String ejercicioNext;
    /**
     * Set when this screen is being left; the timer callbacks then neither update the views nor
     * advance, even if the activity is still alive.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    //AdMOB
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    //Textos a voz
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of one exercise in seconds; it is also the divisor base that turns milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Set by every handler that stops the GIF or opens another screen, and cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished seen by a live tick, used as the start length when continuing; it
     * starts at 0.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases21 = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also pauses, so the countdown stops on its next tick while the
        // dialog is up.
        buttonInfoClases21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21(MainActivity6.this);
            }
        });

        // Name and description read the same string resource here.
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is ignored and the view stays without an
        // animation; the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener can capture the values when the info layout
        // is tapped.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio6 = findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the four extras, pausing the countdown first so time does
        // not run out while it is shown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity6.this.startActivity(intent);
            }
        });

        //Pitido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The duration is parsed from a fixed string, so it is always 20 seconds here.
        String durationString = "20";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        // Continue is ignored unless paused; otherwise a second timer would start beside the
        // running one.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing it, in case it has not yet stopped itself
                // on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Comprueba si el temporizador está pausado o cancelado
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The same progress formula as the first timer: with 7,000 ms left, 7,000
                        // / 200 gives 35.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guarda el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Se llama cuando termina el temporizador
                        onCountdownFinish();
                    }
                }.start();
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //PAUSA
        ImageView imageViewPausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it within one 100 ms tick and cancels
        // itself, leaving timeRemaining at the last tick.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //IZQUIERDA
        ImageView imageViewIzquierda = findViewById(R.id.left);
        // Goes back to the Pause_6 screen. Both flags are set first so the old timer cannot fire
        // onCountdownFinish and start a second screen.
        imageViewIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DERECHA
        ImageView imageViewDerecha = findViewById(R.id.right);
        // Skips ahead to Pause_7, the same target as a normal timeout, announcing the next
        // exercise.
        imageViewDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTÓN CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the confirm dialog and pauses; choosing continue in the dialog only dismisses it,
        // so the timer stays paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR
        ImageView buttonShared = findViewById(R.id.buttonShare);
        buttonShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds gives 20,000 ms, ticking every 100 ms.
        int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Comprueba si el temporizador está pausado o cancelado
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // duration * 10 is 200 for 20 seconds, so 20,000 ms left gives 100 and 10,000 ms
                // gives 50, a value that falls to 0 by the end.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guarda el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Guards against a timer that reaches its end after a pause or cancel, which would
                // otherwise open Pause_7 anyway.
                if (isPaused || isCanceled) return;
                // Se llama cuando termina el temporizador
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, whatever the pause state is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that was neither paused nor canceled; it zeroes the bar because the
     * last tick can leave a small nonzero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Same transition as the right arrow, with no animation, and finish keeps this exercise
        // off the back stack.
        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener callbacks are empty, so a load or close event does nothing beyond the ad view's
     * own handling.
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
     * The banner is paused and resumed along with the activity lifecycle.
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

    /**
     * Cancels whichever timer is current, first or resumed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the class. It is built and shown from its constructor, so
     * callers just create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon
            // does, leaving the screen paused.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled before leaving so a pending onFinish does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in its task that share its affinity,
                    // then opens Clase21Activity as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));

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
