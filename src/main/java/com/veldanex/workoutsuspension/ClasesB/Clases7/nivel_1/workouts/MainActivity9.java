/*
 * Drives one timed exercise screen: it plays an exercise GIF from assets, counts down 35 seconds
 * with a progress bar and a seconds label, and speaks cues by text-to-speech when "voz" is
 * enabled. The button handlers and the timer callbacks coordinate through isPaused, isCanceled and
 * timeRemaining. A pause is noticed and the timer cancelled on the next tick, and continuing
 * builds a new timer from the saved remaining time. The end of the countdown or the right button
 * leads to Pause_10, the left button to Pause_9, and the close dialog clears the task and reopens
 * Clase7ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Filled once in onCreate. The name is announced on a left exit, the next-name on a right exit
     * or at the end, and name, description, GIF and video are sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, set to 35. It also divides into the progress value so the bar
     * starts near 100.
     */
    private int duration;
    /**
     * Read on each tick: when true, that tick cancels the timer, and onFinish is blocked.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving, so a timer callback still queued cannot trigger
     * onCountdownFinish and start another screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by live ticks, so it lags real time by up to 100 ms; the continue button
     * restarts from it.
     */
    private long timeRemaining = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown; only the continue button restarts it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity9.this);
            }
        });

        // Crear variables
        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        // The same string resource supplies name, description and next-name.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        image.setImageResource(R.drawable.clases_b_07);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the complete GIF asset into a byte array for the view; an IOException is
            // swallowed and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final locals captured by the anonymous info listener.
        final String f_name = ejercicioName ;
        final String f_desc = ejercicioDesc;
        final String f_gif = ejercicioGif;
        final String f_video = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", f_name);
                intent.putExtra("desc", f_desc);
                intent.putExtra("gif", f_gif);
                intent.putExtra("video", f_video);
                startActivity(intent);
            }
        });

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Barra de progreso
        duration = Integer.parseInt("35");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botones de control
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so repeated presses never create overlapping timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer before overwriting the field, so one timer at most
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time with the same 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration*10 = 350, so 35000 ms gives progress 100, 3500
                            // ms gives 10, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Here a pause or cancel takes effect, and timeRemaining keeps the
                            // value from the last tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Running out while paused or cancelled must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" counts as enabled when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; the isPaused flag set below stops it on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags first keeps the tick handler and onFinish from acting after
                // this screen starts finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause phrase followed by the current exercise name.
                    String temp = MainActivity9.this.getResources().getString(R.string.pausa) +
                            ejercicioName;
                    ttsManager.initQueue(temp);
                }
                // The left button opens Pause_9; finish() drops this screen from the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left exit but announces the next exercise and opens Pause_10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = MainActivity9.this.getResources().getString(R.string.pausa) +
                            ejercicioNext;
                    ttsManager.initQueue(temp);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botones superiores
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button shows a confirmation dialog and pauses; the dialog's buttons
                // decide whether to leave.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown first, and it remains paused after returning until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Cuenta atrás
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value empty the bar from the other
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any click can arrive, since clicks are only delivered after onCreate
        // finishes.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // Started last, because onTick writes to progressBar and textView, which must already be
        // assigned.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back shows the close dialog and pauses rather than finishing the
        // activity.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that was not paused or cancelled: it clears the bar, whistles
     * when "pito" is on (default true), speaks the next exercise and replaces this screen with
     * Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String temp = MainActivity9.this.getResources().getString(R.string.pausa) +
                    ejercicioNext;
            ttsManager.initQueue(temp);
        }
        Intent intent2 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    // BANNERS
    // Bottom Banner

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device and loads it into the bottom
        // banner.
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
        // The banner's pause and resume follow the activity's; the null checks guard against the
        // banner view not being found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks cannot reach a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // Dialogo para cerrar la rutina.
    private class DialogCerrarRutina {
        /**
         * An inner class so its listeners can set isCanceled and call activity methods; the
         * constructor shows the dialog and the instance is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own drawing
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // Closing or choosing continue only dismisses the dialog; the screen stays paused
            // until the continue button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled silences pending timer callbacks. finishAffinity closes this
                    // activity and those beneath it in the task, and then the class list screen is
                    // opened anew.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
