/*
 * Runs one timed exercise step: it shows the exercise title, an animated GIF read from assets, and
 * a 40-second countdown with a seconds label and a progress bar. It also speaks cues through
 * TTSManager when the "voz" preference is on. Pause, info, detail, share, close and back stop the
 * countdown by setting isPaused, and each running timer checks isPaused and isCanceled on its
 * ticks and cancels itself. Continue builds a new timer from timeRemaining. The step goes to
 * Pause_4 when the countdown finishes or the right arrow is pressed, or to Pause_3 from the left
 * arrow, and finishes this activity each time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Step length in seconds. The timers use it for their start value (duration * 1000 ms) and as
     * the divisor that turns remaining milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Set by pause, info, detail, share, close and back, and cleared only by Continue. While it is
     * true, a running timer cancels itself and its onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set before leaving the step (by the arrows or by Salir in the close dialog), so an old timer
     * cannot still reach onCountdownFinish and open a second screen. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display, and Continue restarts from
     * this value. It stays 0 until the first such tick has run.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName is shown as the title and spoken by the left arrow. ejercicioNext is spoken by
     * the right arrow and when the countdown finishes.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes both the GIF and the countdown. They restart
                // only when Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(MainActivity3.this);

            }
        });


        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioNext = getResources().getString(R.string.trx_01);

        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);


        //Colocar nombre del ejercicio etc.
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous detail listener below can capture them. They hold the
        // values as assigned just above.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer starts at 40000 ms.
        duration = Integer.parseInt("40");


        // --------------------------- BottomBanner------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Ad loading starts before the timer. The banner's lifecycle is forwarded in onResume,
        // onPause and onDestroy.
        setUpBottomBanner();


        ImageView continuarImage = (ImageView) findViewById(R.id.continuar);
        continuarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Resumes from the value stored by the last tick. For example, a pause at 23400 ms
                // left restarts a 23400 ms timer, and the label shows 23.
                long remainingTime = timeRemaining;

                // The old timer is cancelled directly instead of waiting for it to notice the
                // flags on its own next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A running timer cancels itself on the next tick after either flag is set,
                        // so a pause takes effect within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0. The value is the remaining share in
                            // percent and falls as time passes.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or left behind must not advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();

                // After resuming countdown, check if text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken after the new timer has started. "voz" counts as on when the
                    // preference was never saved.
                    String inicioAudio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicioAudio);
                }
            }
        });


        ImageView pausarImage = (ImageView) findViewById(R.id.pausa);
        pausarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseStr);
                }
                // The running timer sees the flag on its next tick and stops, and timeRemaining
                // keeps the last tick's value for Continue.
                isPaused = true;
                // Do not call cancel() here
            }
        });


        ImageView leftImage = (ImageView) findViewById(R.id.left);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the old timer stops and its onFinish
                // cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The left arrow announces this step's own exercise name, while the right
                    // arrow and the natural finish announce ejercicioNext.
                    ttsManager.initQueue(pauseStr + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation. finish() then removes this
                // step, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView rightImage = (ImageView) findViewById(R.id.right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pauseStr + next);
                }
                // Skipping ahead opens the same screen as letting the countdown finish.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonSalir = (ImageView) findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Pausing here keeps the
                // countdown stopped after the dialog closes, until Continue is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // After pausing, offers the store link as plain text through the system share
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so the falling
        // progress value empties it toward that side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created before the first timer starts, so onCountdownFinish finds it set. The click
        // handlers only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);


        // The int product 40 * 1000 is widened to long, and the timer ticks every 100 ms.
        long duration2 = duration * 1000;  // Convert the duration to milliseconds
        // Uses the same tick and finish logic as the timer Continue builds. progressBar and
        // textView are assigned above, so the first tick finds them.
        countDownTimer = new CountDownTimer(duration2, 100) {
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
                onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the screen, for example back from
        // DetailActivityClases or the share chooser. This does not depend on isPaused, so the
        // animation can run while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown keeps its own state.
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back does not leave the step. It opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the close-routine dialog from its constructor, and callers never keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // Eliminar barra de titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a touch outside dismisses it just like the
            // close and continue buttons, leaving the step paused.
            dialog.setCancelable(true);


            // Hace el fondo transparente
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir ends the workout. isCanceled stops any timer, finishAffinity closes
                    // this task's activities, and Clase6Nivel2Entreno5 is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Runs when the countdown reaches zero. It empties the bar, whistles if "pito" is on (default
     * true), announces the next exercise and replaces this step with Pause_4.
     */
    private void onCountdownFinish() {
        // Forced to 0 because the last tick may have run before the time reached zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pauseStr = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pauseStr + next);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID added as a test device. The listener's callbacks are
        // empty, so ad events change nothing here.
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
        // Stops a timer that is still counting, so its ticks no longer touch this activity's views
        // once it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
