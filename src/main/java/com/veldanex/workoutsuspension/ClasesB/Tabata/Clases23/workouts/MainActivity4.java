/*
 * Runs one timed step of a workout routine: it shows an exercise GIF and image, counts down from
 * 20 seconds, and then opens the next pause screen. A single CountDownTimer drives the countdown
 * display and the progress bar. Pausing does not stop the timer directly. It sets isPaused, and
 * the next tick cancels the timer while timeRemaining keeps the last ticked value. Resuming builds
 * a fresh timer from timeRemaining. Leaving the screen (back, forward, exit dialog or natural
 * finish) sets isCanceled so that late callbacks do nothing, and spoken cues are gated by the
 * "voz" preference.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.DialogInfoClases23;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, close, share and the back key, and cleared only by the continue button.
     * Timer callbacks read it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so any tick still in flight cancels its timer and
     * onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by an active tick. It is the starting length of the timer
     * that continue creates.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;


    /**
     * Exercise data shown on this screen, passed to the detail screen and spoken in voice cues.
     * ejercicioNext is announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView DialogInfoClases23 = findViewById(R.id.buttonInfoClases);
        DialogInfoClases23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog stops the GIF and flags the countdown as paused. The
                // next tick then cancels the timer until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases23 dialogInfo = new DialogInfoClases23(MainActivity4.this);

            }
        });

        // Aquí defines los valores para cada imagen
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Establece el valor del imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes. If the
            // asset cannot be opened, the view stays without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Establece titulo, desc, gif y video con las variables correctas
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;

// Establece el valor del imagen
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
            // put titulo, desc, gif y video como extras
            intent.putExtra("titulo", titulo2);
            intent.putExtra("desc", desc2);
            intent.putExtra("gif", gif2);
            intent.putExtra("video", video2);
            startActivity(intent);
        }
    });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. It sets both the initial timer (20 × 1000 = 20000 ms) and
        // the divisor used for progress.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only works while paused, so repeated taps cannot start a second timer
                // alongside a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;

                // The paused timer may not have cancelled itself yet if no tick has run since the
                // pause, so it is cancelled here before being replaced.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts the countdown from the saved remaining time, with 100 as the tick
                // interval, using the same tick and finish logic as the first timer.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100 for any duration. With duration 20
                            // the divisor is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit that happens right at the end must not trigger
                        // navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(texto);
                }

            }
        });


        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(texto);
                }

                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;

            }
        });


        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set so the running timer stops on its next tick and its onFinish
                // cannot also start a pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause phrase and the exercise name are joined without a separator before
                    // being queued for speech.
                    String texto = pausa + ejercicio;
                    ttsManager.initQueue(texto);

                }

                // Goes back to the preceding pause screen with no transition animation and removes
                // this activity from the stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String texto = pausa + ejercicio;
                    ttsManager.initQueue(texto);

                }

                // Skipping ahead leads to the same pause screen that the natural end of the
                // countdown opens.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor. The countdown is paused so it
                // stays frozen while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);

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

                // Sends a plain-text link through the system chooser. The countdown stays paused
                // after returning until continue is tapped.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the decreasing progress value visually drain from
        // the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set up. The listeners only use ttsManager when clicked,
        // which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 20 seconds become 20000 ms. This first timer runs with no pause and seeds timeRemaining
        // on each tick.
        long timeLeft = duration * 1000;
        timer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms shows as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again and stops when it is no
        // longer visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // A title-less dialog with a transparent window background, so the layout's own shape
            // shows. It can be cancelled with back or an outside tap, which leaves the countdown
            // paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the step as cancelled so no pending timer callback navigates after the
                    // exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes every activity below this one in the task, then opens the class
                    // overview screen as the new root.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown resumes only when the continue button
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from onFinish of an unpaused, uncancelled timer. It resets the bar, plays the
     * optional whistle ("pito") and voice cue, then moves on to the next pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            String texto3 = texto1 + texto2;
            ttsManager.initQueue(texto3);
        }

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing here ends this step, so returning from the pause screen does not come back to
        // a completed countdown.
        finish();

    }

    private void setUpBottomBanner() {

        // Builds the banner request with the test device registered, and attaches a listener whose
        // callbacks take no action.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                //El usuario ha cerrado el anuncio
            }

            @Override
            public void onAdLoaded() {
                //El banner fue cargado exitosamente
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity lifecycle. The null
        // checks cover callbacks that run before the banner view is looked up.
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
        // Cancelling the timer stops ticks and onFinish from touching views or starting activities
        // after this activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
