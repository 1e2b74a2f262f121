/*
 * Runs a 40-second rest before the next exercise of a workout sequence, then opens MainActivity5.
 * It shows the upcoming exercise's title and bundled GIF, and counts down in text and on a
 * progress bar. Every interrupting button sets isPaused, and the buttons that leave also set
 * isCanceled. Each timer tick checks both flags and cancels its own timer, and onFinish returns
 * early while either is set, so Continue can rebuild the timer from timeRemaining. An interstitial
 * ad is requested at the end of onCreate, requested again whenever one is closed, and shown from
 * the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {


    // Create and configure ads
    private InterstitialAd mInterstitialAd;

    /**
     * Only the boolean keys pito and voz are read from it, each counting as true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager;
    /**
     * Seconds of rest, set from the literal "40"; it is also the divisor that turns milliseconds
     * left into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Added as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * ejercicio0Name is what the back button speaks; the other four describe the upcoming
     * exercise, and the name and description come from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView ;

    /**
     * Raised by every interrupting button and cleared only by Continue; ticks cancel their timer
     * while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by back, skip and the dialog's exit so a running timer cannot open MainActivity5
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Written only on ticks that run unpaused, so after a pause it holds the last value shown; it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the class info dialog pauses the countdown until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(Pause_5.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_07);

        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        /* se añaden los gif en este caso se cargan desde assets  */
        // Cargar y mostrar el GIF en el ImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory first; if it cannot be read, the empty catch
            // leaves the view without a GIF and the screen carries on.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));  // cargar el GIF desde assets
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }




                // cambiado el color de los puntos a rojo
                ImageView dot4 = findViewById(R.id.ejer5);
                dot4.setImageResource(R.drawable.ic_ejercicios);
                // SRC_IN tinting replaces the colour of ic_ejercicios with colorRojo on the ejer5
                // indicator and keeps its shape.
                dot4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

                ImageView imagenClase = findViewById(R.id.image);
                imagenClase.setImageResource(R.drawable.clases_b_06);



                /* se añade las descripcion del ejercicio, y para llamar al gif */
        final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;
                // The final copies above are captured by this listener and hold the field values
                // as they were when the listener was set.
                LinearLayout descripcion = findViewById(R.id.info);
                descripcion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The detail screen gets the title, description, GIF asset name and video
                        // id as string extras.
                        Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                        intent.putExtra("titulo",titulo);
                        intent.putExtra("desc",desc);
                        intent.putExtra("gif",gif);
                        intent.putExtra("video",video);
                        startActivity(intent);
                    }
                });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner loading starts before the timer, together with the rest of the layout setup.
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        // The literal always parses to 40, so the first timer lasts 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(time);
        //show progressbar
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar is drawn flipped as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //init tts
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);


        // run count down timer
// Inicialización del temporizador
        final long timerInterval = 100; // Intervalo para actualizar el temporizador en milisegundos
        // The product is computed as an int and then widened to long; with duration 40 it is
        // 40000.
        final long totalTimerDuration = duration * 1000; // Duración total del temporizador en milisegundos

// Inicializar el temporizador
        countDownTimer = new CountDownTimer(totalTimerDuration, timerInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 12,800 ms left, the text shows 12 and progress is 12800 / 400 =
                // 32; a tick under 400 ms gives 0.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Detener el temporizador si está en pausa o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard also covers a pause or exit that lands after the last tick, so no
                // whistle, speech or navigation follows.
                if (isPaused || isCanceled) return;
                // Cuando termina el temporizador
                if ((sharedPref.getBoolean("pito", true))) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ((sharedPref.getBoolean("voz", true))) {
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, and the zero transition swaps in MainActivity5 without animation.
                finishAffinity();
            }
        }.start();





        //BUTTON CLOSE
        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing it leaves the countdown stopped
                // until Continue.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Share button
        ImageView share= findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the store listing as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                //sharing implementation here
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON CONTINUE
        ImageView continuar = findViewById(R.id.continuar);
        // Continue clears both flags, cancels the earlier timer and starts a fresh CountDownTimer
        // from the saved time. If timeRemaining is still 0, the new timer is created with a zero
        // length.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless something has paused the screen, so a tap during a live countdown
                // never starts a second timer.
                if (!isPaused) return;
                if ((sharedPref.getBoolean("voz", true))) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }


                // Iniciar el GIF
                gifImageView.startAnimation();

                // Marcar el temporizador como no pausado ni cancelado
                isPaused = false;
                isCanceled = false;

                // Calcular el tiempo restante del temporizador
                long timeRemaining = Pause_5.this.timeRemaining;

                // The local timeRemaining above shadows the field, which is why the new tick
                // writes Pause_5.this.timeRemaining; an unqualified assignment would target the
                // captured local and not compile.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Inicializar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, timerInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Progress still divides by the full duration, so the bar resumes where it
                        // stopped: 20,000 ms left restarts at 20000 / 400 = 50.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_5.this.timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // Detener el temporizador si está pausado o cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The same guard and preference checks as the first timer, so a resumed
                        // countdown ends exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Cuando el temporizador termina
                        if ((sharedPref.getBoolean("voz", true))) {
                            String sound = ejercicioName;
                            ttsManager.initQueue(sound);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        //BUTTON PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only raises the flag; the timer stops itself on its next 100 ms tick,
                // keeping the last text and progress.
                isPaused = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //BUTTON BACK
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marcar el temporizador como pausado y cancelado
                isPaused = true;
                // Setting isCanceled as well as isPaused means the running timer cancels itself on
                // its next tick instead of finishing and opening MainActivity5 after this screen
                // has closed.
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String sound = ejercicio0Name;
                    ttsManager.initQueue(sound);
                }
                // finish rather than finishAffinity, so only this screen is replaced by
                // MainActivity4, after the previous exercise's name is spoken.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });



        //BUTTON SKIP
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marcar el temporizador como pausado y cancelado
                isPaused = true;
                // Both flags are set so the still-running timer cannot later fire onFinish and
                // start MainActivity5 a second time.
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }
                // finish removes only this screen, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });





        //INTERSTICIAL ADD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();


        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // load the next interstitial.
                requestNewInterstitial();

            }
        });
        // Initiate a request to load an ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, pairing with the stop in
        // onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The superclass back action is never called: back opens the exit dialog and pauses
        // instead of closing the screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called for the first load at the end of onCreate and again from onAdClosed; each call builds
     * a fresh request with the test device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // The listener's callbacks are empty, so loading the banner has no effect on the
        // countdown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override public void onAdClosed() {}

            @Override public void onAdLoaded() {}

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls that could arrive before the banner is found.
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
        // Cancelling here keeps ticks from touching views after the activity is destroyed, for
        // example after the dialog's exit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Its constructor builds and shows the exit-confirmation dialog; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes with finishAffinity, Clase6Nivel2Entreno6 starts, and then
                    // the interstitial is shown. isCanceled is set last; isPaused is already true,
                    // because both paths that open this dialog raise it.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    mInterstitialAd.show();

                    // Marcar el temporizador como cancelado
                    isCanceled = true;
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

}
