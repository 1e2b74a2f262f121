package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen for one timed exercise. A countdown drives a reversed progress bar and a seconds
 * label, and when it ends the screen moves on to the Pause_14 screen. Pausing is cooperative:
 * handlers only set flags, and the running timer cancels itself on its next tick.
 */
public class MainActivity13 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable para controlar si la cuenta atrás está pausada
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para controlar si la cuenta atrás está cancelada

    private int duration; // Duración en segundos
    private AdView mBottomBanner;
    /**
     * Used only in setUpBottomBanner to mark ad requests from that device as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise data set once in onCreate. ejercicioNext is only used in spoken messages for the
     * right button and the end of the countdown.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;
    /**
     * Milliseconds left, taken from the last tick that ran while not paused. The continue button
     * restarts from this value, so a resume can replay up to one tick interval (100 ms).
     */
    private long timeRemaining = 0;

    /**
     * Builds the screen, wires every button and starts a 35-second countdown. The views and
     * ttsManager are assigned before the first timer starts, since its callbacks use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Cambiar el estado de pausa a verdadero
                isPaused = true;
                // The dialog is shown by its constructor. Only isPaused is set here, so closing
                // the dialog leaves the countdown stopped.
                DialogInfoClases5Nivel1Entreno6 info = new DialogInfoClases5Nivel1Entreno6(MainActivity13.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        // This name is spoken after the pause text when the screen moves on to Pause_14.
        ejercicioNext = getResources().getString(R.string.trx_07);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // leemos el gif desde assets
        try {
            // The GIF is read from assets under the file name in ejercicioGif. If it cannot be
            // read, the exception is swallowed and the screen runs without animation.
            byte[] gifAsBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ima = (ImageView) findViewById(R.id.ejer13);
        ima.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Cambiar el estado de pausa a verdadero
                isPaused = true;
                // The detail screen gets the four final copies as string extras under the keys
                // titulo, desc, gif and video.
                Intent cambio = new Intent(MainActivity13.this, DetailActivityClases.class);
                cambio.putExtra("titulo", titulo);
                cambio.putExtra("desc", desc);
                cambio.putExtra("gif", gif);
                cambio.putExtra("video", video);
                startActivity(cambio);
            }
        });



        // settings data
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // tiempo del entrenamiento en segundos
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // setup continue button
        ImageView continueBtn = (ImageView) findViewById(R.id.continuar);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guard so a press while the countdown runs cannot start a second timer.
                if (!isPaused) return;

                // Recuperar la animación desde donde se quedó y reanudarla
                gifImageView.startAnimation();
                // Cambiar el estado de pausa a falso
                isPaused = false;
                // Cambiar el estado de cancelación a falso
                isCanceled = false;

                // Recuperar el tiempo restante y crear una nueva instancia de CountDownTimer
                long timeRemaining = MainActivity13.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of continue starts a separate timer. The earlier one has already
                // cancelled itself on the tick that saw the pause flag.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer has no pause of its own. While a flag is set, a tick neither
                        // updates the views nor overwrites timeRemaining, so the saved value stays
                        // the one from before the pause.
                        if (!isPaused && !isCanceled) {
                            // 34999 ms floors to 34, so the label shows 0 for the last second.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Maps the remaining milliseconds to 0–100 by dividing by duration*10.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50. This only stays in range while the timer starts at
                            // duration*1000 or less.
                            int percentCompleted = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentCompleted);
                            // Guardar el tiempo restante en la variable global
                            MainActivity13.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer instance for good. Resuming always builds a new
                            // CountDownTimer from timeRemaining.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Checked again, so a timer that runs out while paused or canceled never
                        // leaves the screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // string voice
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Set up pause button
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Pausar la cuenta atrás
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // The flag is set after the speech is queued. The timer stops on its next tick, at
                // most 100 ms later.
                isPaused = true;
            }
        });

        // Setup left button
        ImageView readyBtnLeft = (ImageView) findViewById(R.id.left);
        readyBtnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar la cuenta atrás
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                // The left button goes back to Pause_13. isCanceled is set first so a tick that is
                // still pending cannot reach onCountdownFinish logic through the views after this
                // screen finishes.
                Intent myIntent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(myIntent);
                // Passing 0, 0 removes the transition animation, so moving between exercise and
                // pause screens looks like one continuous screen.
                overridePendingTransition(0, 0);
                // Finishing here keeps only one exercise screen in the back stack.
                MainActivity13.this.finish();
            }
        });

        // Setup right button
        ImageView readyBtnRight = (ImageView) findViewById(R.id.right);
        readyBtnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausar la cuenta atrás
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                // The right button goes to Pause_14, the same screen the end of the countdown
                // opens, and speaks the next exercise name.
                Intent myIntent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog by itself. The reference is not
                // needed afterwards.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity13.this);
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Cambiar el estado de pausa a verdadero
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Cambiar el estado de pausa a verdadero
                isPaused = true;

                // Sharing counts as a pause. Coming back from the chooser leaves the countdown
                // stopped until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // progress bar, girada para que se vacíe en sentido inverso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);
        // timer text
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners that call it. Clicks only arrive after onCreate returns, so
        // the listeners always see it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is in seconds and the timer works in milliseconds, so 35 becomes 35000.
        long time = duration * 1000;

        // First run of the countdown, ticking every 100 ms. It is created after progressBar,
        // textView and ttsManager are assigned, because its callbacks use all three.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int percentCompleted = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentCompleted);
                    // Guardar el tiempo restante en la variable de instancia
                    timeRemaining = millisUntilFinished;
                } else {
                    // Same self-cancel rule as the resumed timer. After this, only the continue
                    // button can restart the countdown.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        // At launch this repeats the start already made in onCreate. Later it restarts the
        // animation each time the screen becomes visible again.
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * Confirm-exit dialog, built and shown in its constructor. Every way of dismissing it leaves
     * the countdown paused. Only the exit button leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and a tap outside dismiss the dialog the same way the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Detener la cuenta regresiva
                    isCanceled = true;
                    // finishAffinity closes every activity in this task before the class overview
                    // is started, so back from there does not return into the workout.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only closes the dialog. The countdown resumes only through the
                    // screen's own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
    /**
     * Back does not leave the screen directly. It pauses the timer and the GIF and asks for
     * confirmation through the close dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(this);
        // Detener la animación del GIF
        gifImageView.stopAnimation();
        // Cambiar el estado de pausa a verdadero
        isPaused = true;
    }
    /**
     * Shared end-of-exercise path. It resets the bar, plays the whistle and speaks the next
     * exercise name when those preferences are on (both default to true), then replaces this
     * screen with Pause_14.
     */
    private void onCountdownFinish() {
        // set progress to zero
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            //play sound after countdown
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Voice after countdown
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }

        // Same destination as the right button, so finishing the countdown and skipping forward
        // lead to the same place.
        Intent myIntent = new Intent(this, Pause_14.class);
        this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        this.finish();

    }


    /**
     * Loads the bottom banner, with requests marked for the DEVICE_ID test device. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        // addTestDevice marks requests from DEVICE_ID as test requests.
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
        // The banner follows the activity lifecycle. It pauses with the activity, resumes with it
        // and is destroyed with it.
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
        // Ends the current timer together with the activity. Any earlier timer has already
        // cancelled itself on a flagged tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // The null checks cover a banner missing from the layout. It is released after the
            // timer.
            mBottomBanner.destroy();
        }
    }

}
