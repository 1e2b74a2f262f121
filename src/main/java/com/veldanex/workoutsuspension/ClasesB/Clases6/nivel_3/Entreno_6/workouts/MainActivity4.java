/*
 * Runs one timed exercise screen of a suspension workout. It loads an exercise GIF from assets,
 * counts down 45 seconds as a seconds label and a reversed progress bar, and lets the user pause,
 * resume, open details, share, or jump to the previous or next pause screen. The flags isPaused
 * and isCanceled are shared by every handler and by both timers: a tick that sees either flag
 * cancels its timer, and onFinish does nothing while either is set. timeRemaining keeps the last
 * shown remaining time, so resuming builds a fresh timer from it. Optional voice and whistle cues
 * follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Exercise length in seconds, set once in onCreate. It sizes the first timer and scales the
     * progress value in both timers.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by info, details, pause, share, close and back, and cleared only by the continuar
     * handler. While it is true, the next tick of the running timer cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, and cleared again by continuar. It
     * also keeps onFinish from moving on to Pause_5.
     */
    private boolean isCanceled = false;

    /**
     * Holds the millisUntilFinished of the last tick that ran with both flags clear. It stays 0
     * until the first such tick, so resuming before then builds a timer of zero length.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here only stops the GIF and sets the flag. The timer cancels itself at
                // its next tick, and the continuar button must be pressed to go on.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(MainActivity4.this);
            }
        });

        //Ejercicios
        ejercicioName = getResources().getString(R.string.trx_07);
        // Name and description come from the same string resource, so DetailActivityClases gets
        // the same text as "titulo" and "desc".
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_20);

        // Cargar imagen de fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Etiqueta del título con nombre
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view. If it can't be opened or
        // read, the IOException is swallowed: the view shows no GIF while the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below use the values as they stand at this
        // point.
        final String name = ejercicioName;
        final String descdato = ejercicioDesc;
        final String gifdato = ejercicioGif;
        final String videodato = ejercicioVideo;

        // Cargar imagen elementos
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening details pauses the countdown the same way the info button does, and it
                // doesn't resume on return.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", descdato);
                intent.putExtra("gif", gifdato);
                intent.putExtra("video", videodato);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, which becomes a first timer of 45 * 1000 = 45000 ms further down.
        duration = Integer.parseInt("45");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar ejecución contador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while not paused is ignored, so repeated taps can't start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from where the last active tick left off. For example, a
                // pause at 20300 ms left shows "20" and resumes with a 20300 ms timer.
                long mDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer has either finished, cancelled itself at its next tick because
                // isPaused was set, or is cancelled just above. An earlier timer that ends before
                // its next tick does not call onCountdownFinish, since onFinish returns at once
                // while a flag is set.
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 = 450 for a 45-second exercise, so 45000 ms
                            // gives 100, 22500 gives 50, and anything under 450 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling leaves timeRemaining at the value of the last active
                            // tick, which is what a later resume uses.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The preference defaults to true, so the cue is spoken unless "voz" has been
                // switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso);
                }
            }
        });

        // Pausar rutina
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no isPaused check here, so each tap repeats the spoken pause cue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }

                // The timer stops only at its next tick, up to 100 ms later. timeRemaining keeps
                // the value of the tick before that.
                isPaused = true;
            }
        });

        // Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so no tick updates the views and no onFinish
                // moves on to Pause_5 after this.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    // The pause phrase and the exercise name are queued as one string with nothing
                    // added between them.
                    ttsManager.initQueue(descanso + exercise);
                }

                // Previous goes to Pause_4, while next and the natural end of the countdown both
                // go to Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so going back from the pause screen doesn't
                // return to it.
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(descanso + exercise);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the dialog also pauses the countdown. Closing the dialog with its X or
                // Continuar button only dismisses it, so the user must still press continuar to
                // resume.
                new DialogCerrarRutina(MainActivity4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView exportar = findViewById(R.id.buttonShare);
        exportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Sends a plain-text store link through the system chooser, and the countdown
                // stays paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Contador
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Para guía de voz
        ttsManager = new TTSManager();
        // The TTS manager is created after the listeners are registered. This is enough because
        // their handlers run only after onCreate returns.
        ttsManager.init(MainActivity4.this);

        // The int product 45 * 1000 = 45000 is widened to long for the timer.
        long mDuration = duration * 1000;

        // The first timer uses the same tick and finish logic as the one built on resume, ticking
        // every 100 ms.
        countDownTimer = new CountDownTimer(mDuration, 100) {
            @Override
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
        // The animation restarts without checking isPaused, so a paused screen brought back to the
        // front animates the GIF while the timer stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap leaves the exercise paused, just like the
            // Continuar button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps any remaining tick or finish from acting.
                    // finishAffinity then closes this task's activities before the level screen
                    // Clase6Nivel3Entreno6 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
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
     * Reached only through onFinish, and only when neither flag is set. It plays the whistle and
     * voice cues when the "pito" and "voz" preferences allow (both default to on), then moves to
     * Pause_5.
     */
    private void onCountdownFinish() {
        // Contador finalizado
        progressBar.setProgress(0);

        // Tono contador
        if (sharedPref.getBoolean("pito", true)) {
            // Defaults to on, so the whistle plays unless "pito" has been switched off.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(descanso + exercise);
        }

        // Same destination as the next button, with no transition animation.
        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // This will enable test ads on a device with given device id.
                .build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Only the banner is paused here. The countdown keeps running in the background unless
            // a handler has already set isPaused.
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Cancelling here stops ticks from touching the views of a destroyed activity, including a
        // timer that is still running after a plain finish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
