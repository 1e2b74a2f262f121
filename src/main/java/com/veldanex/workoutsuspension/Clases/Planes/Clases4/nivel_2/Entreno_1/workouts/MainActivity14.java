/*
 * Runs one timed exercise screen of a workout, showing its animated demonstration and counting
 * down from 40 seconds, then moving on to the pause screen for the next exercise. A 100 ms
 * countdown drives the timer text and a progress bar, and saves what time is left so the continue
 * button can build a fresh countdown from that point. The pause, info, share and close actions
 * only raise isPaused, and each running countdown checks that flag on every tick and cancels
 * itself. The left and right arrows, and the end of the countdown, open one of two pause
 * activities and finish this one. Spoken cues and a whistle play only when the shared preferences
 * allow them.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Started and stopped from the click handlers and from onStart and onStop, so it can play
     * while the countdown is paused.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, used both to build the first countdown and to scale the progress
     * on every tick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick. When true, the running countdown cancels itself, and it must be true
     * for the continue button to do anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a pending tick or onFinish neither updates the views
     * nor opens another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. A resumed countdown starts from
     * this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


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

                 // The dialog shows itself when it is constructed. Nothing resumes the countdown
                 // when it closes, so the user has to press continue.
                 new DialogInfoClases4Nivel2Entreno1(MainActivity14.this);
             }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the exception is dropped and the view stays without
            // animation while the rest of onCreate runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The click listener below reads these copies, which hold the exercise texts as they were
        // set just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool_8 = findViewById(R.id.ejer14);
        tool_8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botoninfo = findViewById(R.id.info);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity14.this);

        // The countdown length comes from this literal, giving 40 seconds and 40000 ms for the
        // first countdown.
        int timeInSeconds = Integer.parseInt("40");
        duration = timeInSeconds;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something has paused the screen, so a running countdown is never
                // replaced by a second one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the value saved by the last active tick. For example, a pause at
                // 23400 ms resumes with 23400 ms and shows 23 on the first tick.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built on each resume because a cancelled CountDownTimer is not
                // restarted here. The old one is cancelled first.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10, which is 400 for 40 seconds, so 40000 ms
                            // gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voice preference defaults to true when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Only the flag is set here. The countdown notices it on its next tick, within
                 // about 100 ms, and cancels itself, keeping the timeRemaining from the tick
                 // before.
                 gifImageView.stopAnimation();

                 if (sharedPref.getBoolean("voz", true)) {
                     String sn_pause = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(sn_pause);
                 }

                 isPaused = true;
             }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so any tick or onFinish still pending does
                // nothing and cannot open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause text followed by this exercise's own name, because the
                    // left arrow leads to the pause screen that comes before this exercise.
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Goes to the same pause screen as a finished countdown, announcing the next
                // exercise.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Like the info dialog, closing this dialog with its close or continue buttons
                // leaves the countdown paused until continue is pressed.
                new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               gifImageView.stopAnimation();
               isPaused = true;

               Intent sendIntent = new Intent();
               sendIntent.setAction(Intent.ACTION_SEND);
               sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
               sendIntent.setType("text/plain");
               startActivity(Intent.createChooser(sendIntent, "Share with"));
           }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar runs the other way while the progress value falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, but those handlers only run once onCreate has
        // returned, so the field is set by the time they use it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity14.this);

        // Computed in int arithmetic: 40 * 1000 = 40000 before widening to long.
        long durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // before finishing shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example after
        // returning from the detail screen, even while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The default back handling is not called, so back opens the close dialog and pauses
        // instead of leaving the screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an onFinish that found neither flag set. It clears the bar, plays the whistle
     * and the spoken cue if enabled, and moves to the next pause screen without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle preference also defaults to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // The same target as the right arrow, so finishing and skipping forward both lead to the
        // pause before the next exercise.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Creación del objeto AdRequest.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Carga del anuncio en la vista.
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so loading and closing the ad have no effect on the workout.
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
        // reanudar banner
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausar banner
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever countdown is current, first or resumed, so it can't tick against the
        // views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. No reference is kept,
     * and each button closes the dialog itself.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Marks the screen as cancelled so no pending timer callback can open a
                        // pause screen. Then all activities in this task are finished and the plan
                        // overview screen is started in place of them.
                        isCanceled = true;
                        dialog.dismiss();
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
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

}
