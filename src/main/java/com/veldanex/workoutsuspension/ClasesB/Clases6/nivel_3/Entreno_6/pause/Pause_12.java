/*
 * Runs one timed rest screen in a suspension-workout sequence: it shows the next exercise's title
 * and looping GIF, counts down 40 seconds, then opens MainActivity12 with an optional whistle and
 * spoken exercise name. The countdown is controlled by two shared flags, isPaused and isCanceled,
 * which every button handler sets. Each running timer reads these flags on its next tick and
 * cancels itself, so pausing never stops a timer directly. Resuming starts a fresh timer from the
 * saved timeRemaining. The screen also carries a bottom banner and an interstitial ad, which is
 * shown when the user leaves the routine through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created and initialised in onCreate, then used by the timers and buttons to queue spoken
     * text when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that should stop the countdown. Cleared only by the continue button,
     * which is also the only handler that restarts the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as left, either by arrow navigation or through the close dialog, so that
     * any timer still alive neither ticks on nor navigates in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, also used as the divisor base for the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the name announced when stepping back to the previous exercise;
     * ejercicioName is announced when moving forward.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses both the animation and the countdown; only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is the only step here; the reference is not kept.
                DialogInfoClases6Nivel3Entreno6 dialogInfoClases6Nivel3Entreno6 = new DialogInfoClases6Nivel3Entreno6(Pause_12.this);

            }
        });


        // DATOS EJERCICIO -------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.trx_22);

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory with Commons IO and handed to the view as bytes.
        // A missing or unreadable asset is ignored, which leaves the view empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView iconoEjercicio = findViewById(R.id.ejer12);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_06);

        // Final copies so the click listener below can capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown so it cannot finish and navigate
                // away while the details are on screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_12.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);

            }
        });

        // DATOS EJERCICIO -------------------------------------------------------------------------


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // ttsManager setting requerida
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // INICIO DEL CRONÓMETRO pause------------------------------------------------------------------------------------------
        duration = Integer.parseInt("40");


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills and drains.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds become 40000 ms, the starting value for the first timer.
        int countdownDuration = duration * 1000;

        // Ticks every 100 ms. A tick that finds the screen paused or left cancels this timer, and
        // timeRemaining keeps the value from the previous tick.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si la actividad está en pausa o cancelada
                if (isPaused || isCanceled) {
                    // Detener el CountDownTimer
                    cancel();
                } else {
                    // Actualizar el progreso y el texto del TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds to 0–100 of the full duration. With duration
                    // 40 the divisor is 400, so 20000 ms gives 50 and 40000 ms gives 100. The text
                    // shows whole seconds, so 12345 ms displays "12".
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a pause or exit that lands between the last tick and the finish;
                // without it the screen would still advance.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when never set, so the whistle and voice are on
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                final Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

                // Closes this screen and every activity below it in the task, so the exercise
                // screen becomes the only one left.
                finishAffinity();

            }
        }.start();
        // FIN DEL CRONÓMETRO --------------------------------------------------------------------------------------


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor. The countdown stays paused even if
                // the dialog is dismissed with continue, until the continue button on the screen
                // is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before the share chooser opens keeps the countdown from running out and
                // navigating while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent carrying the app's store address, wrapped in a chooser so
                // the user always picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown is running does nothing, so a second live timer is
                // never started.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String texto2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador con el tiempo guardado

                final long countdownDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming builds a new timer from the last saved remaining time. The earlier
                // timer is cancelled just above, so only the timer started here keeps counting.
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la actividad está en pausa o cancelada
                        if (isPaused || isCanceled) {
                            // Detener el CountDownTimer
                            cancel();
                        } else {
                            // Actualizar el progreso y el texto del TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same finish path as the first timer: an optional whistle and voice, then
                        // the exercise screen replaces the whole task.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        final Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });


                // Pausing only sets the flag; the running timer stops itself on its next tick.
                // Pausing with about 12345 ms left therefore resumes from the last stored tick
                // value near 12345 ms.
                ImageView buttonPausa = findViewById(R.id.pausa);

                buttonPausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        isPaused = true;


                        // Announces the pause by voice when voice cues are enabled.
                        if (sharedPref.getBoolean("voz", true)) {
                            final String texto2 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(texto2);
                        }

                    }
                });


        ImageView goLeft = findViewById(R.id.left);

        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer at its next tick and blocks its
                // onFinish, so it cannot open MainActivity12 after this screen has been left.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String texto2 = ejercicio0Name;
                    ttsManager.initQueue(texto2);
                }

                // Steps back to the previous exercise screen. Only this activity is finished,
                // unlike the timer's finishAffinity.
                final Intent myIntent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView goRight = findViewById(R.id.right);

        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause: the running timer is stopped the same way as on the
                // back arrow, and the next exercise opens at once.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String texto2 = ejercicioName;
                    ttsManager.initQueue(texto2);
                }

                final Intent myIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // The interstitial is loaded here so it is ready when the user chooses to leave in the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the ad is closed, another one is requested, so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed () {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible; onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the leave-routine confirmation entirely in its constructor, so creating an
     * instance is the whole call. It reaches the activity's flags, ad and navigation as an inner
     * class.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog's own layout show
            // instead of the default frame.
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

            // Leaving the routine clears the task, returns to the routine screen, shows the
            // interstitial and marks the screen as left so no timer callback acts afterwards.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Terminar la actividad actual y volver a la anterior
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the user still has to press the screen's continue button to
                    // resume the countdown.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }


    /**
     * Used for the first load and again after each close, always with the same test-device
     * setting.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Loads the banner once during onCreate. Its listener callbacks are empty, so loading and
     * closing change no state here.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null check covers lifecycle calls that happen before the banner has been assigned.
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
        // Cancelling here stops a pending onFinish from starting MainActivity12 after this screen
        // has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
