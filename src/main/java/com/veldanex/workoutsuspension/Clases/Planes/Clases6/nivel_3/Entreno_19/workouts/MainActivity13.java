/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a GIF read from the
 * assets and a 35-second countdown with a progress bar, and speaks cues through TTSManager when
 * the "voz" preference is on. The flags isPaused and isCanceled are shared between the controls
 * and the timer. Pause, info, share, close and back set isPaused, the running timer sees the flag
 * on its next tick and cancels itself, and continuar builds a new timer from timeRemaining. The
 * end of the countdown, or the left or right arrow, finishes this screen and opens a pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Default preferences. They are read on every cue: "voz" for spoken text and "pito" for the
     * whistle, and both count as on when missing.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It gives both the starting milliseconds and the divisor
     * used to scale progress.
     */
    private int duration;

    /**
     * Created near the end of onCreate, before the first timer starts. The handlers that speak
     * rely on that order.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the user has stopped the exercise. The timer never clears it; only continuar sets
     * it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (arrows, exit dialog), so a timer still pending neither
     * updates views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick that was not paused. It starts at 0 and is the length of
     * the timer that continuar creates.
     */
    private long timeRemaining = 0;

    /**
     * Added as a test device to the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Text and asset names for the current exercise, filled in onCreate. They feed the title, the
     * details screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait so the activity is not recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is not cancelled here: setting isPaused makes the next tick cancel
                // it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno19(MainActivity13.this);
            }
        });

        //INFO

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        //Imagen plan
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Nombre ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes. If the
            // file cannot be opened, the catch leaves the view empty and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            //Image not found in folder Assets
        }

        //Dialog info
        final String titulo1 = ejercicioName;
        // Final copies so the click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The details screen receives the title, description, GIF file name and video id
                // through these four extras.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Duration Timer
        String durationString = "35";
        // With 35 here, the first timer runs for 35000 ms and progress is divided by 350.
        duration = Integer.parseInt(durationString);

        //Banner ads
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts when paused. A press while the timer is running is ignored, so two
                // timers never count down at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Drops the paused timer before replacing it. Otherwise the old object would still
                // be referenced and could be started again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last stored tick. For example, a pause at 20400 ms left gives a
                // new 20400 ms timer, ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Only continue the timer if it is not paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100. At 35000 ms it gives 35000 / 350
                            // = 100, and at 17500 ms it gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            // Cancelling from inside the tick is how a pause set elsewhere
                            // actually stops the countdown.
                            cancel(); // Cancel the timer if it is paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the voice preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // Set after the cue is queued. The running timer stops on its next tick, at most
                // about 100 ms later.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer still scheduled cannot call
                // onCountdownFinish and open Pause_14 after this screen has gone to Pause_13.
                isPaused = true; // Pause the timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    // Announces the pause text followed by the current exercise name. The right
                    // arrow announces the next exercise instead.
                    ttsManager.initQueue(txt + ejercicio);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Turns off the transition animation so the swap to the pause screen is instant.
                MainActivity13.this.overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so back from the pause screen
                // does not return here.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(txt + ejercicio);
                }
                // Right and the natural end of the countdown both lead to Pause_14. Left goes back
                // to Pause_13.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses along with opening the exit dialog, so the countdown does not run while
                // the dialog is shown.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain-text sends.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Animación ProgressBar_Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //CUENTA ATRÁS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown: duration × 1000 = 35000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Only continue the timer if it is not paused or canceled
                    // Integer division shows whole seconds rounded down, so 34999 ms displays as
                    // 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel(); // Cancel the timer if it is paused or canceled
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
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused holds. The timer
        // is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of finishing the activity at once.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves isPaused set, so the user still has to press
                    // continuar to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled so that any finish still pending cannot open
                    // Pause_14 during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task, then opens the
                    // plan screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismisses only, and the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, since the last tick can leave it just above zero when the
        // timer ends.
        progressBar.setProgress(0);

        // Whistles only when the "pito" preference is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            // Queues the pause text followed by the next exercise's name before leaving, the same
            // cue as the right arrow.
            ttsManager.initQueue(txt + ejercicio);
        }

        // The natural end of the countdown moves to the pause screen with no animation and removes
        // this step from the back stack.
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a banner request that registers DEVICE_ID as a test device and starts loading it
        // into the bottom view.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so the banner does not affect the timer or the flags.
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
        // Passes the activity's resume on to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from ticking against views that have been
        // destroyed, or from starting Pause_14 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
