/*
 * Counts down a 35-second rest on the shared exercise layout, then whistles, announces the next
 * exercise and opens MainActivity4. The click handlers and both timers share two flags: isPaused
 * halts the countdown, and isCanceled is set to true only by the arrow buttons and the exit
 * dialog, when this screen is being left. Each unpaused tick stores the milliseconds left in
 * timeRemaining, and the continue button reads it to build a replacement timer. Whistle and speech
 * follow the "pito" and "voz" preferences, which are both on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It runs one countdown, and when that reaches zero it
 * opens MainActivity4. Pausing cancels the running timer, and continuing starts a fresh timer from
 * the time that was left.
 */
public class Pause_4 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Given to AdRequest.Builder.addTestDevice, so ad requests from the device with this ID are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //  Variables AlertDialog
    String ejercicio0Name;
    /**
     * ejercicioName is the title, the "titulo" extra and the phrase spoken when the rest ends or
     * the right arrow is used; ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //  Variables GIF
    private GifImageView gifImageView;

    //  Variables Countdown
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    //  Variables TextToSpeech
    private TTSManager ttsManager = null;

    //  Variables Timer
    private int duration;

    //  Variables Timer (Abortar)
    private boolean isPaused = false;
    /**
     * Always the latest timer: the continue button replaces it, and onDestroy cancels whatever it
     * holds at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Continue clears this flag again. While it is set, every tick cancels the timer and onFinish
     * does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //  Botón INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before showing the routine info dialog. Nothing
        // here resumes it, so the rest stays halted until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(Pause_4.this);
            }
        });

        //  Datos AlertDialog + Archivos GIF
            ejercicio0Name = getResources().getString(R.string.trx_02);
            ejercicioName = getResources().getString(R.string.trx_01);
            ejercicioDesc = getResources().getString(R.string.trx_01);
            ejercicioGif = "trx_01.gif";
            ejercicioVideo = "zo6UENcKIsg";

        //  TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //  GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array. If opening or reading fails, the exception is
        // ignored, the view gets no bytes and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //  IMAGES
        ImageView image = findViewById(R.id.ejer4);
        // Marks ejer4 by tinting ic_ejercicios with colorRojo; SRC_IN keeps the icon's shape and
        // replaces its colours.
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //  AlertDialog individual de cada ejercicio
        final String finalEjercicioName;
        // Final locals hold the values the detail listener sends, since an anonymous class can
        // only capture locals that are final or effectively final.
        finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc;
        finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif;
        finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo;
        finalEjercicioVideo = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the rest cannot run out and open
        // MainActivity4 while the details are on top.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        //  Inicializar mBottomBanner + ADs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //  Texto PAUSA
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //  Preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //noinspection ConstantConditions
        duration = Integer.parseInt("35");

        //  Progres bar
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so as progress falls from 100 toward 0 it drains
        // toward the end opposite the default.
        progressBar.setRotation(180);

        //  Countdown Timer + ProgressBar
        textView = findViewById(R.id.timer);

        // Inicializar TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        //  Inicializar CountDownTimer
        long millis = duration * 1000;
        // duration is 35, so millis is 35 * 1000 = 35000 ms, computed in int and widened to long;
        // the helper ticks every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // The buttons only set flags. The timer checks them on each tick and cancels
                // itself, so a pause takes effect at the next tick and timeRemaining keeps the
                // last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction: 12700 ms shows "12", and anything under
                    // 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //  Progreso en porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after pausing or leaving does nothing, so no sound plays
                // and no second MainActivity4 opens.
                if (isPaused || isCanceled) return;
                // getBoolean returns the default true when "pito" was never saved, so the whistle
                // plays unless it has been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears the whole task below this screen, so Back from
                // MainActivity4 cannot return to this rest screen or earlier ones. The skip
                // buttons use finish and only close this screen.
                finishAffinity();
            }
        }.start();

        //  Botón CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The exit dialog's continue button only dismisses the dialog. The countdown stays paused
        // until this screen's continue button runs.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //  Botón "Compartir rutina"
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //  Botón CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused. A tap during a running countdown returns here, so no
                // second timer starts alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared together with isPaused. Otherwise the new timer's first tick would
                // cancel it again.
                isCanceled = false;
                // Resumes from the last stored tick. If paused at 20000 ms, the new ticks start
                // near 20000 and the bar reads about 57, because progress is still divided by the
                // full 35 s. If no tick ran before the pause, this is still 0.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer directly, in case it has not yet reached a tick
                    // that sees isPaused and stops itself.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish steps. Its ticks keep updating
                // timeRemaining for a later pause, and its finish still opens MainActivity4.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //  Botón PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and keeps the timer object. The timer cancels itself at its next
        // tick, and timeRemaining keeps the value that continue needs.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //  Botón HACIA ATRÁS
        ImageView buttonSkipEjercicioAtras = findViewById(R.id.left);
        buttonSkipEjercicioAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled, together with isPaused, makes the running timer cancel itself.
                // Otherwise its onFinish could still open MainActivity4 after the user has moved
                // to the previous exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name (trx_02) is spoken because this arrow leads
                    // back to MainActivity3.
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  Botón HACIA ADELANTE
        ImageView buttonSkipEjercicioSkip = findViewById(R.id.right);
        buttonSkipEjercicioSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown before jumping ahead, so the skipped rest does not also open
                // MainActivity4 a second time when the timer would have ended.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Opens the same MainActivity4 that the countdown would, without waiting for the
                // rest to end.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible again, for example after returning
     * from the detail screen; the countdown is not resumed here.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never closes the screen directly. Like the close button, it shows the exit dialog and
     * pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All its work happens in the constructor, which builds, wires and shows the dialog, so
     * creating the object is enough and the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown so it cannot open MainActivity4 after this screen has
                    // been replaced by the routine overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish only schedules this activity to close, so startActivity after it
                    // still opens the routine overview.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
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
    }

    /**
     * Builds one ad request with DEVICE_ID registered as a test device and loads it into the
     * banner; the listener's callbacks only call the superclass.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, so a countdown still running when the activity is destroyed
        // stops counting.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
