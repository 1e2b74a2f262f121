/*
 * Runs a 50-second get-ready countdown before one exercise of a Tabata class. It shows the
 * exercise title, its animated GIF, a seconds counter and a progress bar, then opens MainActivity4
 * when the count reaches zero. Pausing only sets isPaused, and the running timer cancels itself on
 * its next tick, while timeRemaining keeps the last ticked value for the continuar button to build
 * a fresh timer from. isCanceled marks that the screen is being left, so a timer that still
 * finishes does not navigate again. The "pito" and "voz" preferences gate the whistle and the
 * spoken cues.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.DialogInfoClases24;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Text-to-speech helper, created and initialised in onCreate before the countdown starts;
     * every spoken cue is queued through initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences; only the "pito" and "voz" booleans are read, each treated as
     * true when never set.
     */
    private SharedPreferences sharedPref;
    /**
     * Given to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Countdown length in seconds, fixed at 50; it also sets the progress scale, which the resumed
     * timer reuses.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, opened for the GIF and also sent to the detail screen as the "gif" extra.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Set by every pausing action; onTick then cancels the timer and onFinish skips navigation.
     * Only the continuar button clears it.
     */
    private boolean isPaused = false;
    /**
     * Swapped for a new instance on each resume, after the old one is cancelled, so two timers do
     * not tick together.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the back, next or exit actions, so a running timer cannot open
     * MainActivity4 afterwards; continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume timer starts from it, and it stays 0
     * until such a tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Name of the previous exercise, spoken only when stepping back to MainActivity3.
     */
    String ejercicio0Name;

    /**
     * Builds the screen in one pass: content and GIF, the ad banner, the countdown, which starts
     * before the remaining buttons get their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Dialog Info
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before the info dialog shows; only the continuar button
        // restarts the count.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases24(Pause_4.this);
            }
        });

        // Read from trx_03 and used only as the back button's spoken cue.
        ejercicio0Name = getResources().getString(R.string.trx_03);

        // Titulo, desc, gif
        ejercicioName = getResources().getString(R.string.trx_18);
        // Title and description come from the same string resource.
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        // GifImageView
        gifImageView =  findViewById(R.id.gifImageView);
        // Loads the full GIF asset into memory and starts it; an IOException leaves the view
        // without animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios
        ImageView ejercicioButton = findViewById(R.id.ejer4);
        // Tints the ejer4 icon with colorRojo; SRC_IN keeps the icon's shape but replaces its
        // colours.
        ejercicioButton.setImageResource(R.drawable.ic_ejercicios);
        ejercicioButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        // Detalle del ejercicio
        final String titulo = ejercicioName;
        // Final copies so the anonymous listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoButton4 = findViewById(R.id.info);
        infoButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned first, as setUpBottomBanner uses it directly.
        setUpBottomBanner();

        // Preparate!
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer = "50";
        // Always 50, since the parsed text is the fixed "50".
        duration = Integer.parseInt(timer);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 times 1000L gives 50000 ms as a long.
        long totalTime = duration * 1000L;
        // Ticks are requested every 100 ms, so the counter and bar refresh several times a second.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause flag is only seen here, where the timer cancels itself; timeRemaining
                // therefore lags the pause by at most one tick.
                if (isPaused || isCanceled) {
                    // Detener el temporizador
                    cancel(); // Cancelar el timer actual
                } else {
                    // Seconds are truncated: 2999 ms shows "2".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // 50 s times 10 gives a divisor of 500, so the bar runs from 100 at 50000 ms
                    // through 20 at 10000 ms to 0 below 500 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // After a pause or exit, the finish does nothing, so no whistle, speech or
                // navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // The spoken cue is the name of the exercise about to start.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                progressBar.setProgress(0);

                // Opens the exercise screen without a transition animation.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task. Back from
                // MainActivity4 therefore cannot return into this countdown.
                finishAffinity();
            }
        };

        // The count starts immediately, not waiting for the GIF or speech engine to be ready.
        countDownTimer.start();

        // Cerrar
        ImageView closeRutina = findViewById(R.id.buttonClose);
        // Pauses as the exit dialog opens; dismissing the dialog without Salir leaves the count
        // paused.
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView sharedButton = findViewById(R.id.buttonShare);
        // Pauses while the share chooser is up; the shared text is the store link.
        sharedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // 5. Continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while running does nothing, so the live timer is not reset to
                // timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before being replaced, covering the case where
                // it is still live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer continues from timeRemaining with the same callbacks; the divisor is
                // still 500, so resuming at 15000 ms shows 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Detener el temporizador
                            cancel(); // Cancelar el timer actual
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as in the first timer, so a later pause or exit blocks this
                        // timer's navigation too.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        // 6. Pausar
        ImageView pausa2 = findViewById(R.id.pausa);
        // Speaks sn_pause when voice cues are on; the timer stops only at its next tick.
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        // 7. Atras
        ImageView previousEjercicio = findViewById(R.id.left);
        // Goes back to MainActivity3 and closes only this screen with finish, while the
        // countdown's end uses finishAffinity.
        previousEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set before leaving so the running timer stops on its next tick.
                // Without it, the timer could still reach onFinish and open MainActivity4 on top
                // of MainActivity3.
                isCanceled = true;

                // The cue is the previous exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // 8. Adelante
        ImageView nextEjercicio = findViewById(R.id.right);
        // Skips what is left of the countdown.
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting the flags stops the old timer, so only this click opens MainActivity4,
                // not the timer's onFinish as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                // Same destination as the countdown's end, but only this screen is finished, so
                // activities below it remain.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible; the countdown is not touched here or
     * in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF while hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog and pauses instead of leaving, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown in its constructor, so constructing it is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, and the countdown stays paused.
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
                    // Marks the screen as left before finishing, so the timer's onFinish cannot
                    // open MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the class screen after this one is finished.
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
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
    
    ////////////////////////////////////////////////////////
    // ANUNCIOS
    ////////////////////////////////////////////////////////

    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID as a test device; the listener callbacks do nothing.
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

    /**
     * Resumes the banner with the activity; onPause pauses it.
     */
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

    /**
     * Cancels the timer so no callback runs after destruction, and destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
