/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, and counts down 50 seconds with a text timer and a progress bar. The countdown is never
 * truly paused. Pausing and navigating only set the shared isPaused and isCanceled flags, and the
 * next 100 ms tick sees them and cancels the timer, keeping the last remaining time in
 * timeRemaining. The continue button starts a fresh timer from that time. When time runs out, or
 * the right button is pressed, the screen announces the next exercise if voice is enabled and
 * replaces itself with Pause_15; the left button goes to Pause_14 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id; its value is used only there.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data used for the title, the GIF asset name and the extras sent to
     * DetailActivityClases; ejercicioNext is appended to the spoken announcement when leaving for
     * Pause_15.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; the timers and the progress formula both depend on it.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick, so setting it to true from any handler stops the running countdown
     * within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so a timer still ticking neither updates views nor starts
     * the finish navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler restarts from
     * this value.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Cuadro
        ImageView button = findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets the pause flag before opening the dialog, so the countdown
        // halts while the info is shown.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 dialogInfo = new DialogInfoClases4Nivel3Entreno5(MainActivity14.this);
            }
        });



        // DATOS

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_14);


        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // Looked up here because the click handlers and lifecycle methods all use the field.
        gifImageView =  (GifImageView)findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        //Cuadro info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opens the detail screen with the four extras under the keys it reads, and pauses first
        // so the timer cannot finish while that screen is on top.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        // AUDIOS Y DURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 50 seconds, which gives a 50000 ms countdown.
        duration = Integer.parseInt("50");

        // AD

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer cannot be started while one is already
                // running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied into a final local before the new timer starts, because the timer's own
                // ticks overwrite the field.
                final long timeRemainingCopy = timeRemaining;

                // Any earlier timer is cancelled, so only the one held in countDownTimer can reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 500, so progress is the remaining time as a
                            // percentage: 50000 ms gives 100, 25000 ms gives 50 and 499 ms gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador está pausado o cancelado, cancelarlo y no hacer nada
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so voice prompts play unless it has been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }
        });



        // PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;
            }
        });




        // ATRAS
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer stops and its onFinish cannot also start
                // Pause_15 after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // A zero transition animation makes the switch to the pause screen immediate;
                // finish removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });


        // ADELANTE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same shutdown as the left button, but the announcement and destination are those
                // of the next exercise, matching what a natural finish does.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });




        // CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog object is enough to show it; the reference is not kept.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // COMPARTIR RUTINA
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends a plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        // TIMER
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the finish path and the button handlers
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration in milliseconds
        final long timeRemaining = duration * 1000;

        // create countdown timer
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            // The local timeRemaining declared above shadows the field, so the tick writes the
            // field through MainActivity14.this; otherwise the continue button would restart from
            // a stale value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar timeRemaining
                    MainActivity14.this.timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está pausado o cancelado, cancelarlo y no hacer nada
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as in the resumed timer: only an uninterrupted countdown moves on to
                // Pause_15.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }

        };

        countDownTimer.start();


    }




    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility; it restarts whenever the screen returns to the
        // foreground.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stopping here keeps the GIF from animating while the screen is hidden.
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The default back action is replaced: the close dialog appears and the countdown is
        // paused, and the screen stays open unless the dialog's exit button is used.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Clears the bar, plays the whistle if "pito" is enabled (default true), speaks the next
     * exercise name, then opens Pause_15 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);

            //  SONIDO
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            // VOZ -  TEXTO
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                text += ejercicioNext;
                ttsManager.initQueue(text);
            }

            // ACTIVIDAD
            Intent intent = new Intent(this, Pause_15.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();

    }



    // CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background; tapping outside or
         * closing dismisses it but leaves the countdown paused until the continue button is
         * pressed.
         */
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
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
                    // Set first so a timer still ticking cannot move on to Pause_15 while the
                    // screen is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task below and including this one, then opens
                    // Clase4Nivel3Entreno5 as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));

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


    // Google AdListener BBANNER

    private void setUpBottomBanner() {
        // The ad request marks DEVICE_ID as a test device; the listener callbacks do nothing.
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

    // Resume, pause, destroy
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's lifecycle; the null check covers a
        // call before onCreate has assigned it.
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
        // Only the latest timer is referenced here; any earlier one was already cancelled when the
        // continue handler replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
