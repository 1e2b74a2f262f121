/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down 40
 * seconds on a text timer and a progress bar, and then opens the next pause screen. The shared
 * flags isPaused and isCanceled control the countdown. Any button that pauses sets isPaused, and
 * the timer's next tick sees it and cancels itself. The continue button builds a fresh timer from
 * the saved timeRemaining. Reaching zero, or tapping the left or right arrow, finishes this
 * activity and starts Pause_13 or Pause_12. Spoken prompts through TTSManager and the end whistle
 * play only when the "voz" and "pito" preferences are on, and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps no saved instance state, so the countdown restarts from its full duration
 * whenever the activity is created again.
 */
public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It drives both the starting milliseconds and the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Set by every button that pauses or leaves this screen, and cleared only by the continue
     * button. While it is true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned, either because the user left through the arrows or chose
     * to exit in the close dialog. The finish handlers then skip the navigation in
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick that was not paused. The continue button resumes from
     * this value.
     */
    private long timeRemaining = 0;

    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the GIF and pauses the countdown. Nothing resumes it
        // when the dialog closes; the user has to press continue.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        // Name of the following exercise. It is spoken with the pause prompt both on natural
        // finish and on the right arrow, since both lead to Pause_13.
        ejercicioNext = getResources().getString(R.string.trx_12);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into memory before animating. If the asset cannot be
        // opened, the view stays empty and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Datos para detalle.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen pauses the countdown and passes the captured final copies of
        // the name, description, GIF file and video id as extras.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences provide the "voz" and "pito" switches that are read at each prompt
        // and at the end of the countdown.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ejercicio
        duration = Integer.parseInt("40"); // DURACION.

        //ANUNCIO.

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resuming does nothing unless the screen is paused. Otherwise it clears both flags,
        // cancels any leftover timer and starts a new one for timeRemaining. For example, pausing
        // at 23,400 ms left restarts a 23.4 s countdown.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new countdown timer with the remaining time
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the one built in onCreate, so
                // both can change the screen and trigger the same finish path.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that arrives just before the end stops the finish from
                        // navigating away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is queued after the timer starts, so speech does not hold up
                // the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausing only raises the flag. The running timer cancels itself on its next tick, within
        // about 100 ms, and timeRemaining keeps the last value it recorded.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // The left arrow goes back to Pause_12 and the right arrow forward to Pause_13. Both set
        // isCanceled before leaving so that no tick or finish of the old timer acts on this
        // screen.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Launch a new activity
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Launch a new activity
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog shows itself from inside its constructor, so the unused local is enough.
        // Dismissing the dialog leaves the screen paused.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the exercise and sends a plain-text store link through the system
        // chooser.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        // The views and TTS manager are assigned only after the listeners above exist. Their
        // handlers use these fields only once the user or the timer calls them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize text-to-speech manager
        ttsManager = new TTSManager();
        // The first timer is started only after TTS is set up, because onCountdownFinish can queue
        // speech.
        ttsManager.init(this);

        // Start countdown
        long millisInFuture = duration * 1000; // Convert duration to milliseconds
        // The timer ticks every 100 ms. For 40 s it starts at 40,000 ms, and the displayed seconds
        // come from integer division, so 39,999 ms shows as 39.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Progress is the remaining milliseconds divided by duration × 10, a value
                    // from 100 down to 0. With 40 s, 40,000 / 400 gives 100 and 20,000 / 400 gives
                    // 50.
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
        };

        // The countdown starts as soon as the screen is created, not when it becomes visible.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the visibility of the activity. Coming back to the screen restarts the
        // animation even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds a title-less dialog with a transparent background, wires its three
     * buttons and shows it. The instance holds no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() { // Cancelar
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit cancels the countdown and closes all activities of this task beneath it with
            // finishAffinity. It then starts the workout's overview screen again.
            buttonSalir.setOnClickListener(new View.OnClickListener() { // Salir
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { // Continuar
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * On natural completion the bar is set to 0, because the last tick may have shown a small
     * nonzero value. The whistle and the spoken prompt for the next exercise follow, each only if
     * its preference is on. Then the activity swaps to Pause_13 with no transition animation and
     * finishes itself.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Launch a new activity
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request is built with DEVICE_ID registered as a test device. The listener
     * callbacks are empty, so a load or close has no effect on this screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity. The null checks cover calls
        // that come before the banner is assigned in onCreate.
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
        // Cancelling here stops the tick and finish callbacks from touching the views or opening
        // Pause_13 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
