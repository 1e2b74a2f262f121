/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF loaded
 * from assets, and a 35-second countdown with a seconds readout and a progress bar. The flags
 * isPaused and isCanceled link the buttons to the timer callbacks: handlers set them, and every
 * tick checks them and cancels its own timer when either is set. Continue rebuilds the timer from
 * timeRemaining, the value the last live tick saved. The screen has two exits: the left arrow goes
 * to Pause_10 and speaks the current exercise, while the right arrow and the end of the count go
 * to Pause_11 and speak the next one. Close and Back open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Assigned in onCreate after the listeners are attached but before the first timer starts.
     * Ticks and onCountdownFinish write to it.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Animated once the asset bytes load. Nearly every control that halts the exercise also stops
     * its animation, and onStart restarts it.
     */
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate. Clicks and timer callbacks are only
     * delivered after onCreate returns, so they find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the first timer's length and the progress divisor
     * duration * 10.
     */
    private int duration;
    /**
     * Set by Pause, info, detail, share, Close, Back and both arrows. Continue acts only when it
     * is true and clears it. A tick that sees it stops the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left through an arrow or the exit dialog, so onFinish skips
     * onCountdownFinish. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, starting at 0. It is the starting length for the
     * timer Continue creates.
     */
    private long timeRemaining = 0;

    /**
     * Exercise strings, set once in onCreate. ejercicioName feeds the title, the detail screen and
     * the left-arrow cue; ejercicioNext feeds the right-arrow and end-of-count cues.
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
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFORMACION CLASES. Muestra el cuadro de dialogo DialogInfoClases5Nivel1Entreno1
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the running timer cancel itself on its next tick, so time
                // does not run down while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity10.this);

            }
        });


        // The description uses the same string resource as the name. The video string is only
        // passed to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        ejercicioNext = getResources().getString(R.string.trx_09);

        ImageView clasesImageView = (ImageView) findViewById (R.id.image);
        clasesImageView.setImageResource (R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Ilustracion del ejercicio. Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty. The countdown is unaffected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //IMPORTANTE asegurarse de que el nombre del gif es correcto
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final locals captured by the info listener, so the detail screen receives the values
        // assigned above.
        final String name = ejercicioName;
        final String desc_array = ejercicioDesc;
        final String gif_array = ejercicioGif;
        final String video_array = ejercicioVideo;

        ImageView toolImageView = (ImageView) findViewById(R.id.ejer10);
        toolImageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen opens on top of this one. The exercise stays paused when the
                // user comes back, until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);

                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc_array);
                intent.putExtra("gif", gif_array);
                intent.putExtra("video", video_array);

                startActivity(intent);
            }
        });

        //Preferencias de voz y sonido pito//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds per exercise, so the first timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //Inicializador del banner
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR. Empieza la cuenta atras y provoca que se reanude el gif
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses during a running count do not start
                // extra timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Reanuda la cuenta atras desde el tiempo restante
                final long timeRemaining = MainActivity10.this.timeRemaining;
                // Any earlier timer is cancelled before the field is replaced, so only one timer
                // can be running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks arrive every 100 ms. Each one either updates the readout or, once
                        // a flag is set, cancels this timer. A pause therefore takes effect within
                        // one tick.
                        if (!isPaused && !isCanceled) {
                            //Define el texto del campo de texto y actualiza cada segundo
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer. With duration 35, resuming from 14000
                            // ms gives 14000 / 350 = 40.
                            int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Saving only live values means a later pause keeps the last time
                            // shown.
                            MainActivity10.this.timeRemaining = millisUntilFinished;

                        } else {
                            //Cancela la cuenta atras
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Prevents a timer that ran out after a pause or exit from opening
                        // Pause_11.
                        if (isPaused || isCanceled) return;
                        //Metodo cuando timer ha terminado con la cuenta atras

                        onCountdownFinish();

                    }
                }.start();

                //Sonido sn_weiter, cuando pulsa continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // "voz" defaults to true, so the cue is spoken unless the preference was
                    // stored as false.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }
        });

        //BOTON PAUSA. Pausa el gif y provoca que deje de hacer cuenta atras
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the animation and the flag change here. The running timer sees the flag on
                // its next tick and cancels itself, and timeRemaining keeps its last live value.
                gifImageView.stopAnimation();

                //Sonido sn_pause, cuando pulsa pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }
                isPaused = true;
            }
        });

        //BOTON LEFT. Cancela la actividad de ejercicio, cierra actividad y te envia a Pause_10
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer neither updates the views nor finishes into
                // Pause_11 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                //Voz al pulsar Left: pausa + ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the right arrow and the end of the count, this cue names the current
                    // exercise. The pause label and the name are joined with no separator.
                    String tts3Speed = ejercicioName;
                    ttsManager.initQueue(pausa + tts3Speed);

                }

                // Left always leads to Pause_10. Right and the timer finishing both lead to
                // Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack. overridePendingTransition(0, 0)
                // removes the switch animation.
                finish();
            }
        });

        //BOTON RIGHT. Cancela la actividad de ejercicio, cierra actividad y te envia a Pause_11
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right arrow ends the exercise early with the same flags, cue and destination
                // that the end of the count uses.
                isPaused = true;
                isCanceled = true;

                //Voz al pulsar Right: pausa + siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String tts3Speed = ejercicioNext;
                    ttsManager.initQueue(pausa + tts3Speed);

                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CLOSE. Muestra el cuadro de dialogo DialogCerrarRutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog appears first, then the exercise is paused. Dismissing it keeps the
                // pause in place.
                new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE. Muestra opciones para compartir el entrenamiento
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise before the chooser opens, and it remains paused
                // afterwards until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progreso de la cuenta atras//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as the value drops
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be set up before any cue is queued. Every speaking path runs only after onCreate
        // returns.
        ttsManager.init(MainActivity10.this);

        //Muestra el tiempo de cuenta atras//

        long milliseconds = duration * 1000;

        // The first countdown starts immediately with 100 ms ticks. For example, at 34100 ms left
        // the readout shows 34 and the progress is 34100 / 350 = 97.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    //Define el texto del campo de texto y actualiza cada segundo
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {
                    //Cancela la cuenta atras
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached when the count ends. It only moves on if the exercise was neither paused
                // nor left.
                if (isPaused || isCanceled) return;
                //intenta ir al pause si el contador llega a 0
                onCountdownFinish();

            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Each time an ad is closed, the listener requests a new one, so a later exit can show an
        // ad again.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, without touching the flags or
        // the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the exercise while it is
        // shown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private InterstitialAd mInterstitialAd;

    /**
     * This runs when the timer reaches zero. It resets the bar, plays the whistle if "pito" is on
     * and speaks the next exercise if "voz" is on, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {

        // Zeroes the bar before moving on. The whistle depends on "pito" (default true), and the
        // spoken cue depends on "voz".
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz cuando se acaba el tiempo de ejercicio: pausa + siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String tts3Speed = ejercicioNext;
            ttsManager.initQueue(pausa + tts3Speed);

        }

        //Inicia la nueva pantalla si se acaba el contador
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests the banner ad with DEVICE_ID marked as a test device. Both listener callbacks are
     * empty.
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

    /**
     * Test-device id added to both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // Test phone ID

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the screen lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling on destroy stops ticks from reaching views of a screen that no longer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. Callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog like the X and Continuar
            // buttons do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton cerrar, cierra el cuadro de dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir del entrenamiento
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting clears the task's activities, opens the workout overview and shows
                    // the interstitial before setting isCanceled.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                    //call interstitial ad,
                    mInterstitialAd.show();
                    // Setting isCanceled stops the running timer's next tick, so it cannot still
                    // open Pause_11 after leaving.
                    isCanceled = true;

                }
            });

            //Cierra dialogo y continua con la rutina de ejercicios
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown resumes only when the main Continue
                    // control is pressed, because isPaused stays true.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after each close of the interstitial. Each call loads a
     * new request marked with DEVICE_ID.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
