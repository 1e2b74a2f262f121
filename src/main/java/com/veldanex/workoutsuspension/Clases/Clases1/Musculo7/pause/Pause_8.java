/*
 * A rest screen that runs between two exercises of a workout sequence. It shows the coming
 * exercise with its name, an animated GIF read from the app assets and a 40-second countdown with
 * a draining progress bar. When the countdown ends it can whistle and speak the exercise name,
 * then opens MainActivity8 and closes the task below it. The shared flags isPaused and isCanceled
 * link the buttons to the timer: a button only sets a flag, and the running timer reads it on its
 * next tick and stops. The continue button then builds a new timer from the saved remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is also the divisor for the progress value, so it must stay
     * non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the rest and cleared only by the continue
     * button. While it is true, the next tick cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, through an arrow or the exit dialog, so that a late
     * onFinish cannot open MainActivity8.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Spoken by the left arrow, which returns to MainActivity7.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z22);

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        // Asset file name. It is loaded below and also passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z23.gif";
        // Passed on unchanged as the "video" extra of the detail screen.
        ejercicioVideo = "hovRGLJPQtU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN tints the icon with colorRojo while keeping its shape.
        ImageView ejer7 = findViewById(R.id.ejer8);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens DetailActivityClases with the exercise's title, description, GIF and video.
        // Setting isPaused first stops the countdown, which then stays stopped until the continue
        // button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_8.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo1);
                detail.putExtra("desc", desc1);
                detail.putExtra("gif", gif1);
                detail.putExtra("video", video1);
                startActivity(detail);
            }
        });

        ImageView buttonInfoSuspension = findViewById(R.id.buttonInfoClases);
        buttonInfoSuspension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the animation and the countdown in the same way before the info dialog is
                // shown.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClasesM7NoEquip(Pause_8.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Read as text and parsed to 40 seconds.
        final String ejercicioTime = "40";
        duration = Integer.parseInt(ejercicioTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts, so onFinish and the buttons always have a manager to
        // queue speech on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000L = 40000 ms. The L suffix makes the product a long.
        long millisInFuture = duration * 1000L;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100L) {
            public void onTick(long millisUntilFinished) {
                // Si el temporizador está pausado, detener el temporizador actual y cancelarlo
                if (isPaused || isCanceled) {
                    // Cancelling here leaves timeRemaining at the last value written, so a resume
                    // continues from that point.
                    cancel();
                } else {
                    // Actualizar el texto del temporizador con los segundos restantes
                    Pause_8.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso de la barra de progreso del temporizador
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is millisUntilFinished / (duration * 10). With 40 s the divisor is
                    // 400, so 40000 ms gives 100, 30000 ms gives 75 and 0 ms gives 0. The text
                    // uses integer division by 1000, so 29999 ms shows 29.
                    Pause_8.this.progressBar.setProgress(progress);
                    // Guardar el tiempo restante en caso de que el temporizador sea pause
                    Pause_8.this.timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Guards against a pause or exit that happened between the last tick and the
                // finish.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true when they were never
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    // The coming exercise name is announced as the rest ends, just before
                    // MainActivity8 opens.
                    ttsManager.initQueue(textToSpeak);
                }
                // Empties the bar, because the last tick can leave it slightly above 0.
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextActivity);
                // Remove transition
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so Back from
                // MainActivity8 does not return to earlier screens. The arrow buttons call only
                // finish().
                finishAffinity();
            }
        }        .start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown. Closing the dialog without leaving keeps
        // the screen paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses the rest, then lets the user pick an app to share the store link as plain text.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar a la siguiente actividad cuando se hace clic en el botón "Continuar"
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless a pause happened, so pressing it while the countdown runs cannot
                // start a second timer.
                if (!isPaused) return;
                // Si la voz está activada, anunciar la continuación
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                // Reanudar el temporizador
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once. Any old timer is cancelled first so that only one timer
                // drives the views.
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continuar con el temporizador desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el temporizador está pausado, detener el temporizador actual y cancelarlo
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el texto del temporizador con los segundos restantes
                            Pause_8.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso de la barra de progreso del temporizador
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor still uses the full duration, so the bar resumes where
                            // it stopped. Resuming at 12000 ms gives 12000 / 400 = 30.
                            Pause_8.this.progressBar.setProgress(progress);
                            // Guardar el tiempo restante en caso de que el temporizador sea pause
                            Pause_8.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Repeats the first timer's finish steps: a guard, an optional whistle and
                        // spoken name, then MainActivity8 with no transition and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(nextActivity);
                        // Remove transition
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer cancels itself on its next tick, within
                // about 100 ms, and keeps the remaining time at that tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Left arrow. It returns to MainActivity7 without waiting for the countdown.
        ImageView mover1 = findViewById(R.id.left);
        mover1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set before leaving so that a countdown still ticking stops on its
                // next tick. Otherwise it could reach onFinish later and open MainActivity8 again.
                isCanceled = true; // Variable to stop the countdown timer
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, which MainActivity7 is about to
                    // show.
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent prox = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(prox);
                // Remove transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mover2 = findViewById(R.id.right);
        // Right arrow. It skips the rest of the pause and opens MainActivity8 at once, speaking
        // the coming exercise name if "voz" is on.
        mover2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Variable to stop the countdown timer
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent next = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(next);
                // Remove transition
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only need to instantiate
     * it. As an inner class it writes isCanceled and calls finish on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with Back or a touch outside. Like the close
            // and continue buttons, this leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes sure any timer still ticking stops and never reaches
                    // MainActivity8. The screen then closes and Clase1ActivityMusculo1 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent salir = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(salir);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays stopped until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the rest and asks through the exit dialog.
        new Pause_8.DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks the DEVICE_ID device as a test device. The listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner.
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
        // Cancelling here stops timer callbacks from running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
