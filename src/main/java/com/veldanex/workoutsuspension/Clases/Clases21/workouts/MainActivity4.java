/*
 * Runs one timed exercise of a guided class: it shows the exercise's animated GIF from the app
 * assets, counts down 50 seconds on a text label and a progress bar, speaks cues through
 * TTSManager, and opens the Pause_5 screen when time runs out. The flags isPaused and isCanceled
 * are shared between the click handlers and the countdown callbacks. Any control that sets
 * isPaused makes the running timer stop itself on its next tick, while timeRemaining keeps the
 * last value seen. The continue control then builds a fresh timer from that value. isCanceled
 * marks that the screen is being left, so a late finish callback cannot open a second screen; the
 * left and right arrows jump to Pause_4 or Pause_5 directly.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is used both to build the first timer and as the divisor
     * that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button.
     * While it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set once the activity is navigating away (arrows or exit). It blocks onCountdownFinish so
     * the pause screen is not launched a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The current and next exercise names come from string resources. The next name is spoken
        // when the timer ends or the right arrow is used.
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z13);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_21);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The GIF is read fully into memory before being handed to the view. If the asset cannot
        // be opened, the view is left without an animation and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies of the exercise fields, captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView0 = (ImageView) findViewById(R.id.ejer4);
        imageView0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first. On return, the user must press continue to
        // restart the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent start = new Intent(MainActivity4.this, DetailActivityClases.class);
                start.putExtra("titulo", titu );
                start.putExtra("desc", des);
                start.putExtra("gif", g);
                start.putExtra("video", v);
                startActivity(start);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds, so the first timer runs 50000 ms.
        duration = Integer.parseInt("50");

        ImageView imageView5 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets the pause flag. Resuming still goes through the
        // continue button.
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(MainActivity4.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView6 = (ImageView) findViewById(R.id.continuar);
        imageView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = MainActivity4.this.timeRemaining;
                // The old timer is cancelled before a new one replaces it, so two timers never
                // drive the same views. For example, pausing at 31400 ms left and pressing
                // continue starts a new 31400 ms countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) { // Reanuda el temporizador desde el tiempo restante
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 500, so the value is the percentage of time left.
                            // For example, 25000 ms gives 25000 / 500 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detiene el temporizador si se pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The same guard as in the first timer: a paused or cancelled countdown
                        // never advances to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView imageView7 = (ImageView) findViewById(R.id.pausa);
        // Pausing does not cancel the timer here. The next tick, within about 100 ms, sees
        // isPaused and cancels it, which freezes timeRemaining.
        imageView7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                isPaused = true;
            }
        });

        ImageView imageView8 = (ImageView) findViewById(R.id.left);
        // The left arrow goes to Pause_4 and announces the current exercise name. Both flags are
        // set first so the still-running timer cannot also fire onCountdownFinish.
        imageView8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ejercicioNam = ejercicioName;
                    ttsManager.initQueue(txt + ejercicioNam);
                }

                Intent go = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView9 = (ImageView) findViewById(R.id.right);
        imageView9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ejercicioNex = ejercicioNext;
                    ttsManager.initQueue(txt + ejercicioNex);
                }
                // The right arrow leads to the same Pause_5 screen and announcement that a normal
                // finish produces. The transition animation is suppressed and this activity
                // finishes.
                Intent go = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imageView1 = (ImageView) findViewById(R.id.buttonClose);
        // The exit dialog is shown while the countdown is paused. Its close and continue buttons
        // only dismiss it, so the countdown stays paused.
        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.buttonShare);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn in the opposite direction as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // The TTS engine is created before the first timer starts. The click handlers that speak
        // can only run after onCreate has returned.
        ttsManager.init(MainActivity4.this);

        // Calcula la duración total en milisegundos
        long durationInMillis = duration * 1000;

        // Inicia un nuevo CountDownTimer para la duración correspondiente
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The first timer ticks every 100 ms from 50000 ms. Its progress starts near
                    // 100 and drops by 2 for every second.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Actualizar la progreso en función del tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // If the timer reaches its end after a pause or a navigation, nothing happens;
                // otherwise control passes to onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detener la animación del GIF cuando la actividad se detiene
    }

    //Abrir al presionar boton de volver
    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced: super is not called, so back shows the exit
        // confirmation instead of closing the screen, and it pauses the countdown.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The exit confirmation dialog. Its constructor builds and shows the dialog, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // setup cancel button
            ImageView ButtonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button both just dismiss the dialog. Neither clears
            // isPaused.
            ButtonCancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Setting isCanceled stops the running countdown on its next tick, so
                            // its onFinish does not open the next pause screen after leaving. The
                            // dialog is then dismissed and this activity finishes.
                            isCanceled = true;
                            startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                            dialog.dismiss();
                            finish();
                        }
                    });

            continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

    // Método llamado cuando la cuenta regresiva ha finalizado
    private void onCountdownFinish() {
        // Zeroing the bar covers the last partial step that the 100 ms ticks may not have drawn.
        progressBar.setProgress(0); // Restablecer el progreso a 0
        // The whistle and voice cues each follow their own preference, and both default to on when
        // the preference is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String ejercicioNex = ejercicioNext;
            ttsManager.initQueue(txt + ejercicioNex);
        }

        // This is the normal forward path, also used by the right arrow. Finishing removes this
        // screen so the pause screen replaces it.
        Intent go = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(go);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The bottom banner loads a request that registers DEVICE_ID as a test device. The listener
     * callbacks are empty, so load and close events change nothing here.
     */
    private void setUpBottomBanner()
    {
            // Add a test device to show Test Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

            mBottomBanner.loadAd(adRequest);
            // Set an AdListener on the AdView to respond to lifecyle events.
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }


    /*** Called when returning to the activity ***/
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity*/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called before the activity is destroyed **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled on destroy so that no tick or finish callback touches views or
        // starts an activity after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
