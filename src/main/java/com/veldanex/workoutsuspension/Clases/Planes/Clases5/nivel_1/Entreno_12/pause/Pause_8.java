/*
 * Shows a 40-second rest screen before the next exercise, with that exercise's title and looping
 * GIF, and a countdown shown both as whole seconds and as a progress bar. Pause, info, share,
 * close and back all set isPaused, and the running timer then cancels itself on its next tick,
 * leaving the last remaining time in timeRemaining. Continue starts a fresh timer from that value.
 * An unpaused finish plays a whistle and speaks the exercise name, as the "pito" and "voz"
 * preferences allow, then opens MainActivity8 and closes the task's activities. The left and right
 * arrows jump straight to MainActivity7 or MainActivity8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest activity whose countdown is driven only by the isPaused and isCanceled flags and the
 * timeRemaining value that the timer callbacks and click handlers share.
 */
public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. The progress formula also divides by it, so changing it keeps
     * the bar full at the start.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. A running timer checks it on each tick
     * and cancels itself, and onFinish checks it too, so a pause that lands after the last tick
     * still blocks navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, exit). Unlike isPaused, it marks that this rest
     * must never complete. Only Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue starts its new timer from this value,
     * so it can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the banner's AdRequest.Builder as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the countdown cancel on its next
                // tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno12 clases_ejercicio_dialog = new DialogInfoClases5Nivel1Entreno12(Pause_8.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z102); //anterior ejercicio para Left
        ejercicioName = getResources().getString(R.string.z37);
        // These final locals copy the fields so the anonymous listeners below can capture them.
        // The chained assignments also store each value in its field.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = (this.ejercicioDesc = getResources().getString(R.string.Desc_z37));
        final String ejercicioGif = (this.ejercicioGif = "z37.gif");
        final String ejercicioVideo = (this.ejercicioVideo = "rOmAC7jScvU");

        TextView titulo = findViewById(R.id.titulo); titulo.setText(this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view. If the
            // asset cannot be opened, the exception is swallowed and the view stays without an
            // image.
            byte[] imageAsBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageAsBytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Tints the exercises icon red through SRC_IN, which keeps the icon's shape and replaces
        // its colours.
        ImageView ejer8 = findViewById(R.id.ejer8); ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image); image.setImageResource(R.drawable.clases_05);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. The user must press
                // Continue on return to resume it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent;
                intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textoPausa = findViewById(R.id.textPausa); textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar's direction, since its value falls from 100 toward 0
        // as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /* TTS */
        ttsManager = new TTSManager();
        // Must run before any initQueue call below, since every timer callback and button speaks
        // through this manager.
        ttsManager.init(this);
        /* FIN TTS */

        long a = duration;
        // Ticks every 100 ms. The short interval keeps the bar smooth and lets a pause take effect
        // within about a tenth of a second.
        countDownTimer = new CountDownTimer(a * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled) {
                    // Cancelling from inside the tick stops all later ticks and onFinish, so a
                    // paused timer never navigates. timeRemaining is left at the previous tick's
                    // value.
                    cancel();
                } else {
                    // Integer division truncates, e.g. 39950 ms shows "39" and anything under 1000
                    // ms shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining millis divided by duration × 10 gives a percentage. With 40 s,
                    // 20000 / 400 = 50 and 40000 / 400 = 100.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so a user who never set them gets the whistle
                // and the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity8 does not return to earlier workout screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it at once. Setting isPaused stops the countdown
                // while it is open. If the dialog is merely dismissed, the timer stays stopped
                // until Continue is pressed.
                DialogCerrarRutina dialogo_cerrar_rutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Sharing leaves the screen, so the countdown is paused and, as after the info
                    // screen, needs Continue to restart.
                    gifImageView.stopAnimation();
                    isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause. While a timer is running, a tap here would
                // otherwise start a second one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clearing isCanceled as well means Continue after the exit dialog's Cancel (not
                // Exit) resumes normally.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the full duration, not by remainingTime, so the bar
                            // resumes at the level where it stopped instead of refilling to 100.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Leaves in the same way as the first timer, so a resumed rest reaches
                        // MainActivity8 exactly as an uninterrupted one does.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps the value Continue will use.
                gifImageView.stopAnimation(); isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the live timer on its next tick. Even so, finish() destroys this
                // activity and onDestroy cancels the timer anyway.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the previous exercise, matching the MainActivity7
                    // screen it opens.
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks the upcoming exercise name, just as a normal finish
                // would, and opens the same MainActivity8.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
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
        // Restarts the GIF whenever the screen becomes visible again, but this does not resume the
        // countdown.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit-confirmation dialog, pausing the
        // countdown while it is shown.
        DialogCerrarRutina dialogo_cerrar_rutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /* -----------------------------------------  DIALOGOS   -----------------------------------------------------------------------------------*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from within the constructor, so creating an instance is all
         * a caller needs to do. It writes to the enclosing activity's isCanceled field.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog_cerrar_rutina  = new Dialog(context);
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_cerrar_rutina.setCancelable(true);
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog_cerrar_rutina.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { isCanceled = true; dialog_cerrar_rutina.dismiss(); finish();
                    // Uses the application context but sends no new-task flag here, then returns
                    // to the workout overview screen.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog_cerrar_rutina.dismiss(); }
            });
            dialog_cerrar_rutina.show();
        }
    }

    /* -----------------------------------------  ADS   -----------------------------------------------------------------------------------*/
    private void setUpBottomBanner() {
        // The request is built once per onCreate. The listener's callbacks are empty, so ad events
        // do not affect the countdown.
        AdRequest ad_bottom_banner_request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(ad_bottom_banner_request);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner's lifecycle in step with the activity: resumed here, paused in
            // onPause and destroyed in onDestroy.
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
        // Cancelling here stops any leftover timer callbacks from touching views or starting
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
