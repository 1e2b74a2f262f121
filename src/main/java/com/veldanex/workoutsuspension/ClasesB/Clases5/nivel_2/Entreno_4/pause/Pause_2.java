/*
 * Runs the rest countdown that comes before one exercise. onCreate loads that exercise's name and
 * gif asset, then starts a 10 second timer whose ticks update a number and a progress bar; when it
 * finishes it plays a whistle, speaks the exercise name and moves on. Pausing works through flags:
 * pause, info, share, close and back set isPaused, and the running timer cancels itself on its
 * next tick. timeRemaining keeps the last value from an unpaused tick, and only the play button
 * clears the flags and builds a new timer from it. Speech and whistle depend on the preferences
 * "voz" and "pito", both true by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before the next exercise. It counts down duration seconds, then opens
 * MainActivity2 and clears the task. The prev/next arrows leave early, and close/back go through
 * DialogCerrarRutina.
 */
public class Pause_2 extends AppCompatActivity {

    // BANNER
    private AdView mBottomBanner;
    /**
     * Given to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // WARMUP
    private ProgressBar progressBar;
    /**
     * Read only for the boolean keys "pito" (whistle) and "voz" (speech), each defaulting to true
     * when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so the bar's scale stays
     * tied to the full length even after a resume.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, exercise detail, share, close and back. It is cleared only by the play
     * button, so every other way of pausing needs play to resume.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, so that a later
     * tick or finish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is updated only on unpaused ticks. If a pause lands before the first tick
     * has run, play starts a timer of 0 ms.
     */
    private long timeRemaining = 0;

    // DATA
    private GifImageView gifImageView;
    /**
     * Name of the previous exercise. It is spoken when the left arrow is used.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Sets up every view and listener, loads the exercise data and starts the first timer. All the
     * handlers below share the flag fields, timeRemaining and countDownTimer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // INFO CLASE
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the gif and pauses the countdown before the info dialog appears.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(Pause_2.this);
            }
        });

        // DATOS
        // <!-- CLASE 05 - NIVEL 2 - ENTRENAMIENTO 4 EJERCICIOS -->
        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        // TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        // VINCULAMOS
        gifImageView = findViewById(R.id.gifImageView);

        // The asset is read whole into a byte array, which the view then decodes. If the read
        // fails, the view is left without frames and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // IC_EJERCICIOS
        ImageView ejercicios_ic = (ImageView) findViewById(R.id.ejer2);
        ejercicios_ic.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejercicios_ic.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN
        ImageView clase_image = (ImageView) findViewById(R.id.image);
        clase_image.setImageResource(R.drawable.clases_b_05);


        // INFO
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info_ejer = (LinearLayout) findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Coming back restarts the gif in
                // onStart, but the count stays stopped until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoE = new Intent(Pause_2.this, DetailActivityClases.class);
                infoE.putExtra("titulo", titulo2);
                infoE.putExtra("desc", desc);
                infoE.putExtra("gif", gif);
                infoE.putExtra("video", video);
                startActivity(infoE);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // WARMUP
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // duration is not read from these preferences; it comes from the fixed string below.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "10";
        // Gives 10 seconds, so the timer below runs for 10 × 1000 = 10000 ms.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as its value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // in milliseconds

        long timeCountInMilliSeconds = duration * 1000;

        // Ticks every 100 ms. The same onTick and onFinish logic is repeated in the timer that the
        // play button builds.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving does not stop this timer from outside. The flags are checked
                // on each tick, and the timer cancels itself on the first tick after either one is
                // set.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so for 7500 ms left the text shows 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining time into a 0 to 100 value: the divisor is 10 × 10 =
                    // 100, so 7500 ms gives 75 and the full 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // After cancel() onFinish is not expected to run, so a paused timer never
                    // launches MainActivity2. Resume starts a new timer from timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that comes after a pause or exit, so MainActivity2 is
                // not opened over another screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioWarmUpName = ejercicioName;
                    // Announces the exercise that MainActivity2 is about to show.
                    ttsManager.initQueue(ejercicioWarmUpName);
                }
                // Empties the bar, because the last tick may have set a value above 0.
                progressBar.setProgress(0);
                Intent startNewActivity = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(startNewActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below this one, so back from
                // MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView dialog = (ImageView) findViewById(R.id.buttonClose);
        dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first, then the countdown is paused until the user picks an
                // option.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR INTENT
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONTINUAR FINALIZAR VOLVER PAUSAR

        // PLAY
        ImageView volver = (ImageView) findViewById(R.id.continuar);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Before resuming, a spoken cue plays if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Also clears a leftover cancel flag, so the new timer's ticks are not dropped.
                isCanceled = false;

                // Cancels the old timer before replacing it, in case it has not yet cancelled
                // itself on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {  // Utiliza el tiempo restante aquí

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the divisor, so the bar continues from the
                            // same place. A pause at 6300 ms resumes at 63.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit that comes before the
                        // finish stops the move to MainActivity2.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioWarmUpName = ejercicioName;
                            ttsManager.initQueue(ejercicioWarmUpName);
                        }
                        progressBar.setProgress(0);
                        Intent startNewActivity = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(startNewActivity);
                        overridePendingTransition(0, 0);
                        // Clears the task as the first timer does, so back from MainActivity2 does
                        // not come here.
                        finishAffinity();
                    }
                }.start();

            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer sees it on its next tick, at most
                // 100 ms later, and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // ANTERIOR
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // launching MainActivity2 over the chosen screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String intro11 = ejercicio0Name;
                    ttsManager.initQueue(intro11);
                }
                // Goes back to the previous exercise screen, and finish() removes this screen from
                // the back stack.
                Intent startNewActivity = new Intent(Pause_2.this, MainActivity1.class);
                Pause_2.this.startActivity(startNewActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown. Because finish() is used instead of
                // finishAffinity(), earlier screens in the task stay below MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent startNewActivity = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(startNewActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown as soon as this object is created. Callers do not keep the
         * object; the listeners hold the dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing it with back or an outside touch leaves the flags unchanged, so the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Close and continue both just dismiss. isPaused stays true, so the count resumes only
            // through the play button.
            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before finish() so that a timer which is still running does not open
                    // MainActivity2 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase5Nivel2Entreno4 after this screen has been marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden. The countdown is not paused here.
        gifImageView.stopAnimation();
    }

    // BACK
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never closes the screen directly; the
        // countdown is paused while the dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BANNERS
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID as a test device and loaded into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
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

        // Null check in case the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or one made by the play button, and
        // then destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
