/*
 * Drives a 35-second exercise screen. It plays the exercise GIF, counts down on a label and a
 * rotated progress bar, and then moves on to Pause_8. The pause, continue, info, detail, share and
 * exit handlers communicate only through isPaused, isCanceled and timeRemaining. A stop request
 * just sets a flag that the timer reads on its next tick, and continuing replaces the timer with
 * one that starts from the saved remainder. The voz and pito preferences switch spoken cues and
 * the whistle on or off, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;
    /**
     * Default shared preferences. They are read on every cue, so a settings change takes effect on
     * the next spoken phrase or whistle.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True whenever the countdown should be stopped. Every tick checks it, and only continuar sets
     * it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. It stops ticks and makes onFinish return early, so the
     * countdown cannot also open Pause_8.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run unpaused, so it holds the remainder last shown on screen.
     */
    private long timeRemaining = 0;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8;

    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

       // Stops the animation and pauses the countdown before showing the info dialog. The dialog
       // object itself is not kept.
       findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();
               isPaused = true;
              DialogInfoClases6Nivel1Entreno14 dialogInfoClases6Nivel1Entreno14 = new DialogInfoClases6Nivel1Entreno14(MainActivity7.this);
           }
       });

        // The exercise's name, description, GIF asset, video id and the name of the following
        // exercise. The right arrow and the countdown end speak that last name.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);


        // Hides ejer11 through ejer15 in the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
       image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before animating. If opening fails, the
        // screen continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Captured by the detail-screen handler, which needs final locals.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // In this screen only the ejer7 slot gets the ic_tool_8 drawable.
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // This activity stays open beneath the detail screen, so it pauses first and waits for
        // continuar after returning.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent inte = new Intent(MainActivity7.this, DetailActivityClases.class);
                inte.putExtra("titulo", title);
                inte.putExtra("desc", desc);
                inte.putExtra("gif", gif);
                inte.putExtra("video", video);

                startActivity(inte);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, giving 35 seconds.
        int d = Integer.parseInt("35");
        duration = d;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, which keeps a second timer from starting while one runs.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the saved remainder. A pause shown at 12 s with timeRemaining 12480
                // resumes as a 12480 ms timer.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The previous timer may still be alive if no tick has run since the pause, so it
                // is cancelled here to avoid two timers.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350, so 35000 ms maps to 100, 7000
                            // ms to 20, and below 350 ms to 0. The label truncates too: 7999 ms
                            // shows 7.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    public void onFinish() {
                        // A timer stopped by the flags can still finish, so this return keeps it
                        // from opening Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }

                }.start();
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz){
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only stops the animation, speaks the cue and sets the flag. The timer
                // stops itself on its next tick.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz){
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown can no longer tick or navigate while this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz){
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The left arrow speaks the current exercise's name, while the right arrow and
                    // the countdown end speak the next one.
                    ttsManager.initQueue(pausa + name);
                }
                // The left arrow leads to Pause_7 and the right arrow to Pause_8. Both finish this
                // activity so it is not left on the back stack.
                startActivity(new Intent(MainActivity7.this, Pause_7.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz){
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                startActivity(new Intent(MainActivity7.this, Pause_8.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the exit dialog and pauses the workout. Dismissing the dialog does not resume it.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers a plain-text share of the app's store page through the system
        // chooser.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the shrinking fill is drawn from the opposite edge.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS helper is initialised here, after all listeners are set, but before any of them
        // can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is int arithmetic: 35 * 1000 = 35000. It stays exact only while duration is below
        // about 2.1 million seconds.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Ticks every 100 ms, matching the interval used by continuar.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();

                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStop halts it while hidden.
        gifImageView.startAnimation();
}

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Skips super, so back opens the exit dialog and pauses instead of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building this shows the exit dialog at once. The X and continue buttons only dismiss it, and
     * because it is cancelable, tapping outside does the same. The workout stays paused in every
     * case.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Sets isCanceled so the stopped timer cannot navigate. finishAffinity() then closes
            // this activity and the activities below it that share its affinity in the task,
            // before the workout overview is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(intent);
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

    /**
     * Running out of time does the same as the right arrow, plus the optional whistle. It always
     * leads to Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference defaults to on when unset.
        boolean pito = sharedPref.getBoolean("pito",true);

        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);

        if (voz){
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner with DEVICE_ID registered as a test device. Both listener overrides are
     * empty.
     */
    private void setUpBottomBanner() {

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

    //AD
    @Override
    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner together with the activity.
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
        // Cancelling here means no late tick updates views and no late finish opens Pause_8 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
