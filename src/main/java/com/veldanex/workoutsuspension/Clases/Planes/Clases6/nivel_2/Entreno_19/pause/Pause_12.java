/*
 * Runs a 40-second rest screen before the exercise in MainActivity12, showing that exercise's
 * name, its looping GIF, and a countdown with a progress bar. Only one CountDownTimer drives the
 * display at a time. The flags isPaused and isCanceled, which every click handler sets, make the
 * running timer cancel itself on its next tick. timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. A timer that finishes unpaused may whistle
 * and speak the exercise name, then opens MainActivity12. The arrows go back to MainActivity11 or
 * skip ahead to MainActivity12, and the exit dialog returns to Clase6Nivel2Entreno19.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the exercise before this rest, spoken when the left arrow returns to MainActivity11.
     * The four fields after it describe the coming exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Rest length in whole seconds. It sets the first timer's length and is also the base of the
     * progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by every handler that stops or leaves the screen. The running timer cancels itself on
     * the next tick that sees it, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, by the arrows or the dialog's exit button. A timer
     * still running then neither updates the views nor opens MainActivity12.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only stops the countdown and the GIF; the continue button is what starts the
                // countdown again.
                new DialogInfoClases6Nivel2Entreno19(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Final copies that the info click listener hands to DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        TextView textName = findViewById(R.id.titulo);
        textName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened or
        // read, the exception is swallowed and the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imgClase = findViewById(R.id.ejer12);
        imgClase.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints every opaque pixel with colorRojo.
        imgClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgInfo = findViewById(R.id.image);
        imgInfo.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the coming exercise's text, GIF file name and video
                // id under the keys titulo, desc, gif and video. The countdown stays paused when
                // the user comes back.
                Intent activity = new Intent(Pause_12.this, DetailActivityClases.class);
                activity.putExtra("titulo", titulo);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences. The keys pito and voz, both read with true as the default, switch
        // the whistle and the spoken names on or off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "40";
        // Fixed at 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(tiempo);


        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar fills from the opposite end and shrinks that way as time
        // runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts, so the speech engine is set up before onFinish or
        // any button speaks.
        ttsManager.init(this);

        long milisegundos = duration * 1000;


        // Ticks every 100 ms. The continue button cancels this first timer and replaces it with
        // one built from timeRemaining.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a share of the full rest, with divisor duration * 10 =
                    // 400. So 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly. The first tick after isPaused or
                    // isCanceled is set cancels it, and timeRemaining keeps the last unpaused
                    // value.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a finish that arrives while paused, or after the screen has already been
                // left, from opening the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent activity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, not just this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog and stops the countdown. The dialog's close and continue
                // buttons only dismiss it, so resuming still takes the continue button.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // This local exists only inside the if block. The onFinish below therefore
                    // still speaks the field ejercicioName, the coming exercise.
                    final String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long milisegundos = timeRemaining; // Usar el tiempo restante como duración


                // Cancels the old timer in case it has not ticked since the pause and so has not
                // yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 23400 ms, the new timer runs 23400 ms. Progress still divides
                // by 400, so the bar resumes at 58 rather than restarting at 100.
                countDownTimer = new CountDownTimer(milisegundos, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado
                        }
                    }

                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and speech, then
                        // MainActivity12 with the affinity activities closed.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick and, when voz is on, speaks the sn_pause
                // text.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        ImageView arrowLeft = findViewById(R.id.left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled makes the running timer stop on its next tick, so its onFinish cannot
                // start MainActivity12 after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise as the screen goes back to it.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent activity = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this screen is closed here.
                finish();
            }
        });

        ImageView arrowRight = findViewById(R.id.right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips what is left of the rest, setting the same flags as the left arrow, and
                // opens MainActivity12 at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent activity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen returns to the foreground, whatever isPaused
        // holds; the countdown itself is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way its close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Set first, so the stopped timer can never open MainActivity12. This screen
                    // then closes and the plan screen Clase6Nivel2Entreno19 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent back = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(back);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener set after loading has
        // empty callbacks.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Cancels whichever timer is current, first or resumed, before the banner is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
