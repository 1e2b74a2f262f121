/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, counts down 20 seconds on a label and a progress bar, then replaces itself with
 * the next pause screen. Controls stop the running CountDownTimer through the shared isPaused and
 * isCanceled flags: handlers set them and the timer cancels itself on its next tick. timeRemaining
 * keeps the last shown value so the continue control can start a new timer from there. The left
 * and right controls and the countdown's end each start Pause_5 or Pause_6 and finish this
 * activity, while the close control and back key open an exit dialog. Spoken cues through
 * TTSManager and a whistle depend on the "voz" and "pito" preferences, and a bottom banner ad gets
 * the activity's lifecycle calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so that device is served test
     * ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; duration * 10 is also the number of milliseconds per progress
     * percent.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that stops the exercise and cleared only by the continue control; timer
     * ticks and onFinish read it.
     */
    private boolean isPaused = false;
    /**
     * Holds the latest timer started; onCreate and the continue control replace it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, exit dialog) so onFinish does nothing; the
     * continue control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; both timers write it and the continue
     * control reads it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the exercise, and the countdown stays stopped until the
        // continue control is pressed.
        ImageView ButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        ButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(MainActivity5.this);
            }
        });

        // ejercicioName titles the screen and is spoken by the left control; ejercicioNext is
        // spoken when moving on to Pause_6.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the IOException is swallowed and no animation shows, but the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        // Opening details pauses like the info button; coming back does not resume the countdown,
        // though onStart restarts the GIF.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this,DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches; both
        // count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise length: "20" parses to 20 seconds.
        final String detail = "20";
        duration = Integer.parseInt(detail);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar  = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue while the countdown runs does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer reach onCountdownFinish normally.
                isCanceled = false;
                // If the old timer has not yet seen the flags on a tick, it is cancelled here so
                // two timers do not run together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last stored timeRemaining, not the full duration. Pressing
                // continue before any tick has stored a value starts a timer of 0 ms, which
                // finishes at once and moves on to Pause_6.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags tell a running timer that it should stop. Pause sets isPaused,
                        // and the next tick cancels this timer, leaving timeRemaining at the last
                        // value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer below: the value falls from 100 toward
                            // 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a stop flag set after the last tick, so a paused or
                        // abandoned exercise does not move on to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created at the end of onCreate, which returns before any click can
                // be handled, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa  = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only the GIF; the countdown stops itself through isPaused at its next 100
                // ms tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left  = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so the running timer cancels itself on
                // its next tick instead of finishing and opening Pause_6 after this activity has
                // gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pause phrase followed by the current exercise name,
                    // because going left leads to Pause_5.
                    final String pausa = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                // overridePendingTransition(0, 0) right after startActivity removes the transition
                // animation, and finish takes this screen off the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView right  = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as left, but leads to Pause_6 and names the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        // The close button and the back key open the same exit dialog and pause the exercise.
        ImageView ButtonClose = (ImageView) findViewById(R.id.buttonClose);
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses too; the chooser opens over this screen and nothing resumes the
                // countdown on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // "Share with" is the chooser's title.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicialización del TTSManager para pronunciar el texto
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long: 20 * 1000 = 20,000 ms.
        final long millisInFuture = duration * 1000;

        // The first countdown, ticking every 100 ms; the continue control builds an identical one
        // starting from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division: 19,950 ms shows 19, and anything under
                    // 1,000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 200, so 20,000 ms gives 100, 10,000 ms gives 50
                    // and 150 ms gives 0; the bar runs on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never leaves the screen directly; it
        // goes through the exit dialog.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which runs only if the timer was never cancelled. It
     * clears the bar, optionally whistles and speaks, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        // Lógica que se ejecutará cuando el conteo regresivo finalice
        progressBar.setProgress(0);
        // The whistle plays by default when "pito" is unset.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el efecto de sonido "pito"
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // The spoken cue names the next exercise, matching the Pause_6 screen that follows.
            final String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(pausa);
        }

        Intent intent;
        intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity5.this.finish();
    }


    /**
     * Registers the test device in the request, loads the banner, then attaches a listener whose
     * callbacks do nothing.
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
        // findViewById returns null when the layout has no such view, and then the forwarding is
        // skipped.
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
        // The last timer started is cancelled as the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Modal exit dialog that shows itself as soon as it is constructed; callers keep no reference.
     * Its close and continue buttons only dismiss it, leaving isPaused set, so the countdown stays
     * stopped until the screen's continue control is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, with the exercise still paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //set content
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the timer before clearing the task, so no timer can finish later and
                    // open Pause_6 over the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and then the routine screen Clase5Nivel2Entreno3 is
                    // started fresh.
                    MainActivity5.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno3.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
