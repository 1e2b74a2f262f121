/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's GIF and title, counts
 * down 35 seconds in a text view and a progress bar, and can speak cues through TTSManager. The
 * continue, pause, left and right buttons and the timers coordinate only through the isPaused,
 * isCanceled and timeRemaining fields: a tick that sees either flag set cancels its own timer, and
 * continue starts a fresh timer from timeRemaining. The end of the countdown and the right button
 * both go to Pause_4, while the left button goes to Pause_3. Besides the bottom banner, an
 * interstitial ad is loaded at startup and shown when the user leaves the routine through the exit
 * dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. Both the starting milliseconds and the progress divisor come
     * from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Loaded at the end of onCreate and reloaded after each close. It is shown only from the exit
     * button of the leave-routine dialog.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick and finish callback. Setting it is how all the buttons pause the
     * countdown, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, so the abandoned timer can neither tick nor
     * open a pause screen on finish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the starting point of the
     * next continue. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //cargamos la orientacion de la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //cargamos el layout
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelamos la gif animation
                gifImageView.stopAnimation();
                // ponemos en pausa el contador y el audio si hay
                isPaused = true;
                // Opens the info dialog over a paused countdown. After the dialog closes, the
                // countdown stays stopped until continue is pressed.
                new DialogInfoClases6Nivel1Entreno1(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // Used in the spoken cue when moving forward.
        ejercicioNext = getResources().getString(R.string.trx_01);

        // Poner la imagen de fondo
        ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_b_06);

        // Poner el string en el textview
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // Final copies so the info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Poner la imagen del arma
        ImageView ejercicioArma = findViewById(R.id.ejer3);

        // Poner la imagen arma
        ejercicioArma.setImageResource(R.drawable.ic_tool_8);

        // Poner el gif
        // Reproducir GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the GIF asset as bytes. If the asset is missing, the IOException is swallowed
            // and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Ir a detalle - al pulsar sobre la layout_info
        LinearLayout ejercicioInfo = findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelamos la gif animation
                gifImageView.stopAnimation();
                // ponemos en pausa el contador y el audio si hay
                isPaused = true;

                // Sends title, description, GIF asset name and video id to the detail screen under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                // Descripcion del ejercicio
                intent.putExtra("desc", desc);
                // Gif del ejercicio
                intent.putExtra("gif", gif);
                // Video id del ejercicio en youtube
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Acceder al sharedPref para comprobar el audio cargado
        sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        // Iniciar banner layout bottom_banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // botón de continuar - inicia la cuenta
        final ImageView btn = (ImageView) findViewById(R.id.continuar);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused.
                if (!isPaused) return;

                // lanzamos la gif animation
                gifImageView.startAnimation();
                //restart timer
                isPaused = false;
                isCanceled = false;

                // A local copy with the same name as the field. The new timer starts from it,
                // while the tick body writes back to the field through MainActivity3.this.
                long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The previous timer is cancelled first, so only this new one updates the text and
                // the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining time as a percentage: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100 and 7000 ms gives 20.
                            int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused or canceled timer must not advance to Pause_4 when it ends.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // play audio
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only when the "voz" preference is on, which is the
                    // default.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        // botón de stop - detiene la cuenta
        final ImageView btn2 = (ImageView) findViewById(R.id.pausa);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelamos la gif animation
                gifImageView.stopAnimation();

                // play audio
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The running timer notices this on its next tick, cancels itself and keeps the
                // last timeRemaining.
                isPaused = true;
            }

        });

        // botón left - para ir al ejercicio anterior
        final ImageView btn3 = (ImageView) findViewById(R.id.left);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //current mPause state and set isCanceled
                isPaused = true;
                // Both flags are set before leaving, so the old timer cancels itself on its next
                // tick and its onFinish cannot open a second screen.
                isCanceled = true;

                // play audio
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the current exercise, because Pause_3 leads back to it.
                    ttsManager.initQueue(pausa + name);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Replaces this activity with no transition, so Back does not return to the
                // abandoned countdown.
                finish();

            }
        });

        // botón right - para ir al ejercicio siguiente
        final ImageView btn4 = (ImageView) findViewById(R.id.right);
        btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //current mPause state and set isCanceled
                isPaused = true;
                // The same flag handling as the left button, but it moves forward instead.
                isCanceled = true;

                // play audio
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String positionNext = ejercicioNext;
                    // Announces the next exercise, as the end of the countdown does.
                    ttsManager.initQueue(pausa + positionNext);
                }

                // The same destination that onCountdownFinish uses.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // botón cerrar ventana de dialogo
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the leave-routine dialog and pauses the countdown behind it.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                // cancelamos la gif animation
                gifImageView.stopAnimation();
                // ponemos en pausa el contador y el audio si hay
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelamos la gif animation
                gifImageView.stopAnimation();
                // ponemos en pausa el contador y el audio si hay
                isPaused = true;
                // Shares a plain-text message through the system chooser, after pausing the
                // workout because the chooser covers the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // El progress bar para el count down
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value drops toward 0.
        progressBar.setRotation(180);
        // El text view para el count donw
        textView = (TextView) findViewById(R.id.timer);

        // inicialize audio
        ttsManager = new TTSManager();
        // Created here, after the click listeners that use it, because those listeners only run on
        // clicks after onCreate returns.
        ttsManager.init(this);

        // Countdown timer text view
        final long initialTimeMillis = duration * 1000; // Initial time in milliseconds
        // A captured copy of duration that the first timer's tick uses for the progress divisor.
        final int duration_int = duration;
        // First countdown: 35 * 1000 = 35000 ms with a 100 ms tick interval. It starts only after
        // textView and progressBar are assigned, because the first tick writes to them.
        countDownTimer = new CountDownTimer(initialTimeMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration_int * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or canceled timer must not move on when it ends.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Built with the application context. The listener loads a fresh ad after each close, so
        // one can be ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);

        // Cargar el anuncio intersticial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen. The isPaused flag is not changed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the leave-routine dialog instead of closing the exercise.
        new DialogCerrarRutina(this);
        // cancelamos la gif animation
        gifImageView.stopAnimation();
        // ponemos en pausa el contador y el audio si hay
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It plays the whistle if "pito" is set, announces the
     * next exercise if "voz" is set, and moves on to Pause_4 the same way the right button does.
     */
    private void onCountdownFinish() {
        // Clears the bar explicitly instead of leaving the value from the last tick.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // play audio
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String positionNext = ejercicioNext;
            ttsManager.initQueue(pausa + positionNext);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, just as the left and right buttons
        // do.
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request that registers DEVICE_ID as a test device. The listener callbacks are
        // empty.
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

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner, guarded in case it was never found.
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
        if (countDownTimer != null) {
            // Cancels the timer so no tick updates views of a destroyed activity.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds a request with DEVICE_ID as a test device and loads the interstitial. It runs once
     * from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, and no reference is kept. The close and continue
         * buttons only dismiss it, leaving isPaused true until the continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // botón cerrar el dialogo
            final ImageView dialogButton0 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Boton salir a la lista de rutinas
            final Button dialogButton1 = (Button) dialog.findViewById(R.id.buttonSalir);
            // Botón para continuar la rutina
            final Button dialogButton2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit dismisses the dialog, finishes this activity and the ones below it in its task,
            // opens the routine screen, shows the interstitial, and finally marks the countdown
            // canceled so a late onFinish cannot navigate.
            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });


            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
