/*
 * Counts down a 10-second rest before the second exercise, showing that exercise's name and
 * looping GIF. The countdown starts in onCreate. Pause, share, info and the close dialog only set
 * isPaused; the running timer cancels itself on its next tick, and timeRemaining keeps its last
 * value. The continue button builds a new timer from timeRemaining, and when a timer ends with no
 * flag set it gives the whistle and voice cues allowed by preferences and opens MainActivity2. The
 * left and right buttons jump at once to the first or second exercise screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Registered as a test device on each banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Name of the exercise before the rest, spoken when the left button returns to it.
     */
    String ejercicio0Name;
    /**
     * Data of the exercise after the rest: the name, description, GIF asset and video id also go
     * to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the first timer's length and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    /**
     * Set by the pause, share, info, close, back and navigation buttons, and cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the navigation buttons and the dialog's exit button, all of which leave this screen,
     * and cleared by continue.
     */
    private boolean isCanceled = false;

    /**
     * Stays 0 until the first tick stores millisUntilFinished, and the continue button passes it
     * as the new timer's length.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF along with setting the flag freezes the whole screen until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructs the dialog object, and the result is not kept.
                new DialogInfoClases6Nivel3Entreno4(Pause_2.this);
            }
        });

        // Resource for the exercise before this rest, which is also row 1 of Clase6Nivel3Entreno4.
        ejercicio0Name = getResources().getString(R.string.trx_17);

        // Name and description share one resource, as on the overview screen.
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read whole into memory. On failure the view stays empty and the error
            // is swallowed, and onStart restarts the animation each time the screen becomes
            // visible.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Final copies for the anonymous listener, which sends them under the same four extra keys
        // the overview's rows use.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 10, so the first timer lasts 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Unlike the overview screen, the countdown starts as soon as the screen is created, with
        // no tap needed.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // e.g. 4370 ms gives 4370 / (10 * 10) = 43.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A flag raised in the last tick interval still blocks the move, leaving the user
                // here to continue or navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so back from MainActivity2 does not land here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its constructor. The flag stops the countdown, and only
                // the continue button restarts it, whichever dialog button is used.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown runs does nothing; otherwise a new timer is built from
                // the last ticked value.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 4370 ms, the new timer runs 4370 ms and the bar carries on
                // from 43, because progress still divides by the full duration.
                long timeToComeBack = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer before the field is pointed at the new one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeToComeBack, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so repeated taps speak the pause cue each time.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so the pending timer cannot open
                // MainActivity2 behind MainActivity1.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() is used rather than finishAffinity, so activities below this one stay
                // in the task.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the left button: the flags stop the pending timer so its onFinish cannot
                // open another MainActivity2 after this jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the next exercise at once.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so the exit button can set the activity's isCanceled and finish it. The
     * constructor builds and shows a cancelable, untitled dialog, and the close icon and continue
     * button only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer's onFinish from moving on, and the
                    // workout overview is then opened again.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // Only the banner is resumed, and no countdown restart happens here, unlike on the
        // overview screen.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The timer is left alone here, so a countdown that is still running keeps ticking while
        // the screen is paused.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer the field holds so no callback runs after destruction, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
